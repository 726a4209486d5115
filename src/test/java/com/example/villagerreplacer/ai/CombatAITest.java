/*
 * Drives villager combat on a running server. Each test builds GUARD villagers through fighter,
 * which sets fixed stats, wipes learned skills, forms and HUD form slots and adds only the named
 * catalog skills. It then spawns zombies and ticks the world. Assertions read zombie health, the
 * villager's target and persistent data keys, and the client copy's animation and form keys when a
 * client player is joined. awayFromHome moves the recorded home 5000 blocks off on every axis so
 * that ki may be used.
 */
package com.example.villagerreplacer.ai;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Stats;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CombatAITest {
    private final TestWorld world = new TestWorld();

    /** A joined GUARD with strength 30 and strike power 10 (a 4.0 punch), only these skills and no forms. */
    private Villager fighter(double x, int kiControl, String... skills) {
        Villager villager = world.villager(x, 64, 0);
        villager.getPersistentData().m_128359_("dmz_combat_type", "GUARD");
        // The fifteenth value is the kiControl argument and the sixteenth, 50, is the ki damage
        // used in the ki blast's expected damage. The other values stay fixed so the same damage
        // numbers hold in every test.
        VillagerStatsData.set(villager, new VillagerStatsData.Values(30, 10, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, kiControl, 50, 5));
        // Removing these keys first means only the skills and forms the test adds afterwards are
        // present.
        for (String key : List.of(VillagerTrainingData.SKILLS, VillagerTrainingData.FORMS, "dmz_hud_form_1", "dmz_hud_form_2", "dmz_hud_form_3")) villager.getPersistentData().m_128473_(key);
        // Each catalog entry whose id was passed is copied in as a learned skill. Ids that are not
        // in the catalog are skipped without error.
        for (NpcSkillCatalog.Entry e : NpcSkillCatalog.all()) {
            if (List.of(skills).contains(e.id())) VillagerTrainingData.addSkill(villager, new VillagerTrainingData.Skill(e.id(), e.name(), e.description(), e.power(), e.ki(), e.cooldown()));
        }
        return villager;
    }

    /** Its home is far away: at home a villager keeps ki (and ki techniques) for players and thugs. */
    private static Villager awayFromHome(Villager villager) {
        for (String axis : List.of("x", "y", "z")) villager.getPersistentData().m_128405_("dmz_home_" + axis, 5000);
        return villager;
    }

    private Monster zombie(double x) {
        Monster zombie = new Monster(EntityType.ZOMBIE, world.level);
        zombie.setPos(x, 64, 0);
        world.level.m_7967_(zombie);
        return zombie;
    }

    private static String onClient(Villager villager, String key) {
        return TestWorld.onClient(villager).getPersistentData().m_128461_(key);
    }

    private static int kiCooldown(Villager villager) {
        return villager.getPersistentData().m_128451_("dmz_ai_ki_cooldown");
    }

    @Test
    void guardTargetsANearbyMonsterAndPunchesItWithAlternatingHands() {
        world.clientPlayer("Watcher", 0, 64, 8);
        Villager guard = fighter(0, 0);
        Monster zombie = zombie(2);
        // One tick is enough to target the zombie 2 blocks away and land the first punch: 20 - 4.0
        // = 16.
        world.tick(1);
        assertSame(zombie, guard.m_5448_());
        assertEquals(16.0f, zombie.m_21223_(), 1e-4);
        assertEquals("combat.one_handed_punch_left", onClient(guard, "dmz_npc_melee_animation"));
        // The next punch lands 14 ticks later with the other hand: 16 - 4.0 = 12.
        world.tick(14);
        assertEquals(12.0f, zombie.m_21223_(), 1e-4);
        assertEquals("combat.one_handed_punch_right", onClient(guard, "dmz_npc_melee_animation"));
    }

    @Test
    void chargedKiBlastFliesAndHurtsATargetAtRange() {
        world.clientPlayer("Watcher", 0, 64, 8);
        Villager guard = awayFromHome(fighter(0, 60, "ki_blast"));
        Monster zombie = zombie(10);
        world.tick(12);
        assertEquals("ki.barrage_cast", onClient(guard, "dmz_npc_ki_animation"));
        assertEquals(20.0f, zombie.m_21223_(), "still charging");
        // 18 more ticks, 30 in all, cover the charge, the release and the flight over 10 blocks:
        // 20 - 7.0 = 13.
        world.tick(18);
        assertEquals(13.0f, zombie.m_21223_(), 1e-4, "4.0 x (1.25 + kiDamage 50 / 100)");
        assertEquals("ki.barrage_fire", onClient(guard, "dmz_npc_ki_animation"));
    }

    @Test
    void kiIsHeldBackAtHomeWithoutControlBelowTheSkillsRangeAndWhenTheTargetIsGone() {
        // Each holder shows one reason to keep ki back. The first is at home, the second has
        // kiControl 0, and the third knows only spirit_bomb, whose range a zombie 10 blocks away
        // falls below. They stand 1000 blocks apart so none sees another's zombie.
        List<Villager> holders = List.of(fighter(0, 60, "ki_blast"), awayFromHome(fighter(1000, 0, "ki_blast")), awayFromHome(fighter(2000, 60, "spirit_bomb")));
        // The villagers get one tick before any zombie exists.
        world.tick(1);
        List<Monster> zombies = List.of(zombie(10), zombie(1010), zombie(2010));
        world.tick(5);
        // A cooldown still at 0 after 5 ticks means none of them began a charge.
        for (Villager villager : holders) assertEquals(0, kiCooldown(villager), "no charge started");
        for (Monster zombie : zombies) assertEquals(20.0f, zombie.m_21223_());

        Villager charger = awayFromHome(fighter(3000, 60, "ki_blast"));
        Monster fleeing = zombie(3010);
        world.tick(5);
        assertTrue(kiCooldown(charger) > 0, "charging");
        // Removing the target mid-charge must cancel it: no blast entity appears within 40 blocks,
        // and no skill cooldown is set.
        fleeing.discard();
        world.tick(20);
        assertTrue(world.level.m_45976_(KiBlastEntity.class, new AABB(new BlockPos(3000, 64, 0)).m_82400_(40)).isEmpty());
        assertEquals(0, kiCooldown(charger), "no skill cooldown without a release");
    }

    @Test
    void someSwingsAreTheFirstLearnedFightingTechniqueInsteadOfAPunch() {
        awayFromHome(fighter(0, 0, "super_god_fist", "dragon_fist"));
        Monster zombie = zombie(2);
        List<Float> hits = new ArrayList<>();
        // Each tick's damage is recorded, and then the zombie is healed back to 20 so it never
        // dies. The loop ends at the first 10.0 hit or after 400 ticks.
        for (int tick = 0; tick < 400 && !hits.contains(10.0f); tick++) {
            world.tick(1);
            if (zombie.m_21223_() < 20.0f) hits.add(20.0f - zombie.m_21223_());
            zombie.m_21153_(20.0f);
        }
        // a 4.0 punch, or the dragon fist at 2.5 times it; never the super god fist's double
        assertTrue(hits.contains(10.0f) && hits.stream().allMatch(hit -> hit == 4.0f || hit == 10.0f), hits.toString());
    }

    @Test
    void squadMemberDefendsItsOwnerWithTheOwnersStrengthAndFollowsOnFootInFlightOrByTeleport() {
        ServerPlayer owner = world.player("Owner", 0, 64, 0);
        Stats stats = owner.getCapability(StatsCapability.INSTANCE).orElse(null).getStats();
        stats.setStrength(20);
        stats.setStrikePower(20);
        stats.setKiPower(40);
        Villager member = fighter(1, 0);
        VillagerCharacterData.joinSquad(member, owner.m_20148_());
        Monster attacker = zombie(3);
        // Hurting the owner with the zombie as the source makes that zombie the attacker the
        // member defends. The member's own strength of 30 is not what sets the hit.
        owner.m_6469_(world.level.m_269111_().m_269333_(attacker), 1.0f);
        world.tick(3);
        assertEquals(15.3f, attacker.m_21223_(), 1e-4, "2 + (20 + 20 + 40 x 0.35) / 20 = 4.7");

        attacker.discard();
        // 40 blocks is past the 12-block flight distance but under the 64-block teleport distance.
        owner.setPos(40, 64, 0);
        world.tick(1);
        assertTrue(member.getPersistentData().m_128471_("dmz_flying"), "flies beyond 12 blocks");
        owner.setPos(500, 70, 0);
        world.tick(1);
        // Past 64 blocks the member lands at 501, one block beside the owner at 500.
        assertEquals(501.0, member.m_20185_(), 1e-9, "teleports beyond 64 blocks");
    }

    @Test
    void battleFormIsTakenForAFightAndDroppedAfterFiveIdleSeconds() {
        world.clientPlayer("Watcher", 0, 64, 8);
        Villager saiyan = fighter(0, 0);
        VillagerCharacterData.save(saiyan, VillagerCharacterData.createForRace("saiyan", "male"));
        VillagerTrainingData.addForm(saiyan, "ssgrades", "ssj1");
        VillagerTrainingData.setHudForm(saiyan, 1, "ssgrades", "ssj1");
        VillagerTrainingData.setHudForm(saiyan, 2, "ssgrades", "ssj3");
        Monster zombie = zombie(2);
        // In 20 ticks the saiyan sees the zombie and transforms into the form in HUD slot 1.
        world.tick(20);
        assertEquals("ssj1", onClient(saiyan, "dmz_active_form"), "ssj3 sits in a slot but is not learned");
        assertEquals("transf.ssj", onClient(saiyan, "dmz_npc_melee_animation"));
        zombie.discard();
        // After 80 idle ticks, 4 seconds, the server still has the form. The next 20 reach 100
        // ticks, five seconds, and the client sees it dropped.
        world.tick(80);
        assertEquals("ssj1", saiyan.getPersistentData().m_128461_("dmz_active_form"));
        world.tick(20);
        assertEquals("", onClient(saiyan, "dmz_active_form"));
    }

    @Test
    void anUnseenTargetIsForgottenAfterTwoChecks() {
        Villager watcher = fighter(0, 0);
        zombie(10);
        world.tick(1);
        assertNotNull(watcher.m_5448_());
        // A stone wall at x = 5, 4 blocks high and 5 wide, stands between the villager at 0 and
        // the zombie at 10 and blocks its sight.
        for (int y = 64; y <= 67; y++) for (int z = -2; z <= 2; z++) world.level.m_7731_(new BlockPos(5, y, z), Blocks.STONE.m_49966_(), 3);
        // Within 40 ticks the target is cleared.
        world.tick(40);
        assertNull(watcher.m_5448_());
    }
}
