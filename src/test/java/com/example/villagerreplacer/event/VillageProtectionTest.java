/*
 * Checks how ki attacks and explosions treat entities around villagers, and when villagers may
 * hurt each other. Villagers come from QuietVillager.add as civilians with a given combat type;
 * fire turns a villager to a yaw, launches a KiBlastEntity from it and ticks 8 times, and hurtBy
 * reports whether an entity's health dropped while an action ran. The range tests add a villager
 * at 0.5, tick once, then fire or explode at set distances from that spot, so the 256-block limit
 * is measured from where the villager was added. The duel and notoriety tests land hits directly
 * through hits and then read NpcFriendlyFireEvents.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiExplosionEntity;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class VillageProtectionTest {
    private final TestWorld world = new TestWorld();

    private Villager villager(double x, double z, String combatType) {
        return QuietVillager.add(world, x, z, combatType, VillagerJob.CIVILIAN);
    }

    private Monster zombie(double x, double z) {
        Monster zombie = EntityType.ZOMBIE.m_20615_(world.level);
        zombie.setPos(x, 64, z);
        world.level.addFreshEntity(zombie);
        return zombie;
    }

    /** Fires a ki blast the way the shooter faces (yaw 0 is +z, 180 is -z, -90 is +x, 90 is -x). */
    private KiBlastEntity fire(Villager shooter, float yaw) {
        shooter.m_146922_(yaw);
        KiBlastEntity blast = new KiBlastEntity(MainEntities.KI_BLAST.get(), world.level);
        blast.setupKiBlastPlayer(shooter, 6, 1, 0, 0, 0, 0.72F);
        blast.fireHability(20);
        // Eight ticks give the blast time to reach targets four blocks away before health is
        // compared.
        world.tick(8);
        return blast;
    }

    /**
     * Returns true only when health strictly fell; no change or a gain gives false.
     */
    private static boolean hurtBy(LivingEntity entity, Runnable action) {
        float before = entity.getHealth();
        action.run();
        return entity.getHealth() < before;
    }

    // Job 8: ki fired by a villager at home hurts players and thugs but spares everyone else.
    @Test
    void kiFiredAtHomeHurtsOnlyPlayersAndThugs() {
        // Targets sit four blocks off in three directions: the zombie at +z (yaw 0), the thug at
        // +x (yaw -90) and the player at -x (yaw 90).
        Villager shooter = villager(0.5, 0.5, "NONE");
        Monster zombie = zombie(0.5, 4.5);
        Villager thug = villager(4.5, 0.5, "THUG");
        ServerPlayer player = world.player("Target", -3.5, 64, 0.5);
        world.tick(1);
        assertTrue(hurtBy(thug, () -> fire(shooter, -90)));
        assertTrue(hurtBy(player, () -> fire(shooter, 90)));
        // Aimed at the zombie, the blast is gone after 8 ticks without hurting it, and it reports
        // that it breaks no blocks.
        assertFalse(hurtBy(zombie, () -> {
            KiBlastEntity blast = fire(shooter, 0);
            assertFalse(blast.isAlive());
            assertFalse(blast.blockDestruction());
        }));
    }

    @Test
    void kiProtectionEndsBeyondTwoHundredFiftySixBlocksFromHome() {
        Villager shooter = villager(0.5, 0.5, "NONE");
        world.tick(1);
        // At 256.5 the shooter is 256 blocks from where it was added, still inside the limit; at
        // 257.5 it is 257 blocks out, and there the zombie behind it at yaw 180 is hurt and the
        // blast may break blocks.
        shooter.setPos(256.5, 64, 0.5);
        assertFalse(hurtBy(zombie(256.5, 4.5), () -> fire(shooter, 0)));
        shooter.setPos(257.5, 64, 0.5);
        assertTrue(hurtBy(zombie(257.5, -3.5), () -> assertTrue(fire(shooter, 180).blockDestruction())));
    }

    private boolean blownUp(BlockPos pos, KiBlastEntity source) {
        // Places stone at pos and sets off a small explosion at its centre, optionally attributed
        // to a ki blast, then reports whether the stone became air.
        world.level.m_7731_(pos, Blocks.STONE.m_49966_(), 3);
        world.level.explode(source, null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 0.5F, 0, true);
        return world.level.m_8055_(pos).isAir();
    }

    @Test
    void explosionsSpareBlocksWithinAnyVillagersHomeRangeAndProtectedKiBreaksNone() {
        Villager shooter = villager(0.5, 0.5, "NONE");
        world.tick(1);
        // With no source, stone 256 blocks from the villager is spared and stone 257 or 1000
        // blocks away is not, so 256 counts as inside the range.
        assertFalse(blownUp(new BlockPos(256, 64, 0), null));
        assertTrue(blownUp(new BlockPos(257, 64, 0), null));
        assertTrue(blownUp(new BlockPos(1000, 64, 0), null));
        // fire runs first, so the blast has already flown for 8 ticks when it becomes the source;
        // even at x 1000, outside any villager's range, it breaks nothing.
        assertFalse(blownUp(new BlockPos(1000, 64, 3), fire(shooter, 180)));

        Monster zombie = zombie(2.5, 0.5);
        Villager thug = villager(-1.5, 0.5, "THUG");
        ServerPlayer player = world.player("Bystander", 0.5, 64, 2.5);
        float thugHealth = thug.getHealth();
        // A KiExplosionEntity set up by the shooter spares the zombie but hurts the thug and the
        // nearby player, the same target rule the ki blasts follow.
        assertFalse(hurtBy(zombie, () -> {
            KiExplosionEntity burst = new KiExplosionEntity(world.level, shooter);
            burst.setupExplosionPlayer(shooter, 5, 4, 0, 0, 0);
            burst.fireHability(30);
        }));
        assertTrue(thug.getHealth() < thugHealth);
        assertTrue(player.getHealth() < player.getMaxHealth());
    }

    private boolean hits(LivingEntity attacker, Villager victim) {
        return hurtBy(victim, () -> {
            // f_19802_ is zeroed before each 2-point mob attack so that back-to-back hits in one
            // test are each measured, which the notoriety timing depends on.
            victim.f_19802_ = 0;
            victim.m_6469_(world.level.m_269111_().mobAttack(attacker), 2);
        });
    }

    // Job 10: villagers cannot hurt each other unless a thug is on either side or two princes duel.
    @Test
    void villagersHurtEachOtherOnlyWhenAThugOrASuccessionDuelIsInvolved() {
        Villager first = villager(0, 0, "NONE"), second = villager(1, 0, "GUARD"), thug = villager(2, 0, "THUG");
        // 200 ticks pass before the first hit, matching the 200-tick gap the notoriety test shows
        // between scored hits.
        world.tick(200);
        assertFalse(hits(first, second));
        // A thug hitting a plain villager succeeds and scores one point, and the guard may then
        // hit the thug back.
        assertTrue(hits(thug, first));
        assertEquals(1, NpcFriendlyFireEvents.notoriety(thug));
        assertTrue(hits(second, thug));
        assertTrue(hits(zombie(5, 5), first));

        VillagerRoyaltyData.markPrince(first, true);
        VillagerRoyaltyData.markPrince(second, true);
        // Both villagers must be princes and both must carry dmz_succession_duel: one flag alone,
        // or either villager no longer marked as a prince, blocks the hit.
        first.getPersistentData().putBoolean("dmz_succession_duel", true);
        assertFalse(hits(first, second));
        second.getPersistentData().putBoolean("dmz_succession_duel", true);
        assertTrue(hits(first, second));
        VillagerRoyaltyData.markPrince(second, false);
        assertFalse(hits(first, second));
    }

    @Test
    void thugNotorietyScoresOneHitPerTenSecondsAndTwoPerKillUpToSix() {
        Villager thug = villager(0, 0, "THUG"), rival = villager(1, 0, "THUG"), victim = villager(2, 0, "NONE");
        world.tick(200);
        // A thug hitting another thug does damage but scores nothing.
        hits(thug, rival);
        assertEquals(0, NpcFriendlyFireEvents.notoriety(thug));
        hits(thug, victim);
        // Hits 199 ticks apart score one point together; one more tick, 200 in all or ten seconds
        // at 20 ticks a second, lets the next hit score again.
        world.tick(199);
        hits(thug, victim);
        assertEquals(1, NpcFriendlyFireEvents.notoriety(thug));
        world.tick(1);
        hits(thug, victim);
        assertEquals(2, NpcFriendlyFireEvents.notoriety(thug));

        // Three killing blows follow the two scored hits, and the raw THUG_NOTORIETY tag ends at
        // 6, the cap the test name gives.
        for (Villager dead : new Villager[] {rival, villager(3, 0, "NONE"), villager(4, 0, "NONE")}) {
            dead.m_6469_(world.level.m_269111_().mobAttack(thug), 1.0E6F);
        }
        assertEquals(6, thug.getPersistentData().getInt(NpcFriendlyFireEvents.THUG_NOTORIETY));
    }
}
