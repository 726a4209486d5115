/*
 * Checks how a villager's stored stats and learned skills change the damage it takes, its maximum
 * health and its fall damage, and that an explosion caused by a villager hurts entities but leaves
 * blocks standing. Each test builds villagers through the villager helper, which adds them to the
 * test's own TestWorld, clears their skill entry and writes a full seventeen-value stats record.
 * Damage is then measured with lost, which always applies a single hit of 10 and returns the drop
 * in health.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class StatsAndSafetyTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts from a fresh world
     * with no entities left over.
     */
    private final TestWorld world = new TestWorld();

    /**
     * Only the third, fourth and fourteenth of the seventeen stat values vary, fed from
     * resistance, vitality and flight; every other stat is fixed at 5.
     */
    private Villager villager(boolean baby, int resistance, int vitality, int flight) {
        Villager villager = EntityType.f_20492_.m_20615_(world.level);
        villager.setPos(0, 64, 0);
        villager.m_6863_(baby);
        world.level.addFreshEntity(villager);
        villager.getPersistentData().m_128473_(VillagerTrainingData.SKILLS);
        // Stats are written after the villager joins the level, and the tests later overwrite them
        // on the same villager with another set call.
        VillagerStatsData.set(villager, new VillagerStatsData.Values(5, 5, resistance, vitality, 5, 5, 5, 5, 5, 5, 5, 5, 5, flight, 5, 5, 5));
        return villager;
    }

    private static void learnKiProtection(Villager villager) {
        VillagerTrainingData.addSkill(villager, new VillagerTrainingData.Skill("ki_protection", "Ki Protection", "", 0, 0, 0));
    }

    /** Health lost to one hit of 10 from the given source. */
    private static float lost(Villager villager, DamageSource source) {
        float before = villager.m_21223_();
        // f_19802_ is zeroed before every hit, which the cap test relies on when it hits the same
        // villager twice in a row.
        villager.f_19802_ = 0;
        villager.m_6469_(source, 10);
        return before - villager.m_21223_();
    }

    private DamageSource blast() {
        // Both entity arguments are null, so the blast has no attacker.
        return world.level.m_269111_().explosion(null, null);
    }

    @Test
    void resistanceAndKiProtectionCutAVillagersDamage() {
        Villager villager = villager(false, 25, 5, 0);
        learnKiProtection(villager);
        assertEquals(4.25f, lost(villager, blast()), 1e-4f, "10 x (1 - 25/50) x 0.85");
    }

    @Test
    void damageCutIsCappedAtNinetyPercentAndNeedsResistanceAndAnAdult() {
        // Resistance 225 would give 1 - 225/50, which is below zero, yet the loss is 1 of 10, so
        // the cut stops at 90 percent; raising resistance to 9999 still leaves a loss of 1.
        Villager tough = villager(false, 225, 5, 0);
        assertEquals(1f, lost(tough, blast()), 1e-4f);
        VillagerStatsData.set(tough, new VillagerStatsData.Values(5, 5, 9999, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 5, 5, 5));
        assertEquals(1f, lost(tough, blast()), 1e-4f);

        // Without the skill, resistance 25 halves the hit: 10 x (1 - 25/50) = 5.
        Villager plain = villager(false, 25, 5, 0);
        assertEquals(5f, lost(plain, blast()), 1e-4f, "no ki_protection: resistance alone");
        Villager frail = villager(false, 0, 5, 0);
        learnKiProtection(frail);
        assertEquals(10f, lost(frail, blast()), 1e-4f, "no resistance: the skill does nothing either");
        // A baby with the same resistance and skill as the first case takes the full 10.
        Villager baby = villager(true, 25, 5, 0);
        learnKiProtection(baby);
        assertEquals(10f, lost(baby, blast()), 1e-4f);
    }

    @Test
    void vitalityGivesTwoMaxHealthAPointAndLoweringItClampsHealth() {
        Villager villager = villager(false, 5, 10, 0);
        // Max health is read only after 32 ticks, so the check depends on the world ticking and
        // not on the set call alone.
        world.tick(32);
        // Vitality 10 gives 40 and vitality 0 gives 20, which is 20 plus two per vitality point.
        assertEquals(40f, villager.m_21233_(), 1e-4f);
        // Health is raised to the old maximum first, so the later check shows it pulled down from
        // 40 to the new maximum of 20.
        villager.m_21153_(40);
        VillagerStatsData.set(villager, new VillagerStatsData.Values(5, 5, 5, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 5, 5, 5));
        world.tick(32);
        assertEquals(20f, villager.m_21233_(), 1e-4f);
        assertEquals(20f, villager.m_21223_(), 1e-4f);

        Villager baby = villager(true, 5, 10, 0);
        world.tick(32);
        // The same vitality 10 leaves a baby at 20, so the bonus applies only to adults.
        assertEquals(20f, baby.m_21233_(), 1e-4f);
    }

    @Test
    void fallDamageIsCancelledWhileFlyingOrWithFlightStat() {
        DamageSource fall = world.level.m_269111_().fall();
        assertTrue(lost(villager(false, 0, 5, 0), fall) > 0);
        // A flight stat of 1 is enough to cancel the fall, while flight 0 takes damage.
        assertEquals(0f, lost(villager(false, 0, 5, 1), fall));
        Villager flying = villager(false, 0, 5, 0);
        // The dmz_flying flag alone also cancels the fall, with the flight stat left at 0.
        flying.getPersistentData().m_128379_("dmz_flying", true);
        assertEquals(0f, lost(flying, fall));
    }

    @Test
    void villagerExplosionsHurtButBreakNoBlocksWhileOthersDo() {
        Villager villager = villager(false, 5, 5, 0);
        ServerPlayer player = world.player("Bystander", 1, 64, 0);
        BlockPos stone = new BlockPos(2, 64, 0);
        world.level.m_7731_(stone, Blocks.STONE.m_49966_(), 3);

        // The explosion is set off twice with the same arguments except for the two entity
        // arguments; with the villager as both, the stone at (2, 64, 0) stays while the player one
        // block away is left at 15 health.
        world.level.explode(villager, villager, 0.5, 64, 0.5, 4, 5, true);
        assertSame(Blocks.STONE, world.level.m_8055_(stone).m_60734_());
        assertEquals(15f, player.m_21223_(), 1e-4f);

        // With the player as both entity arguments, the identical blast turns the stone to air.
        world.level.explode(player, player, 0.5, 64, 0.5, 4, 5, true);
        assertTrue(world.level.m_8055_(stone).isAir());
    }
}
