/*
 * Handles villager reproduction in three ways: vanilla breeding through the baby spawn event, mod
 * pregnancies advanced on each living tick, and periodic asexual births for namekian and
 * frostdemon villagers. Every child gets the race produced by childRace, a random gender and a
 * record of its parents. Sexual births also set a half-saiyan flag, and a child of a leader
 * inherits that leader's royal line. The per-tick handler sends babies to followParent, asexual
 * races to tryAsexualBirth, and every other adult through the pregnancy cooldown, pregnancy tick
 * and giveBirth. Children born through this class store their mother's UUID so they can follow
 * her.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="villager_replacer", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerPregnancyEvents {
    /**
     * UUID of the mother, written at birth and read by followParent.
     */
    private static final String CHILD_PARENT = "dmz_child_parent";

    private VillagerPregnancyEvents() {
    }

    /**
     * Vanilla breeding between two villagers: cancelled when either parent cannot breed or their
     * races give no child race, otherwise the child's character data is rewritten.
     */
    @SubscribeEvent
    public static void onBabyEntitySpawn(BabyEntitySpawnEvent event) {
        // Breeding that does not involve two villagers is left untouched.
        if (!(event.getParentA() instanceof Villager parentA)) {
            return;
        }
        if (!(event.getParentB() instanceof Villager parentB)) {
            return;
        }
        if (!VillagerCharacterData.canBreed(parentA) || !VillagerCharacterData.canBreed(parentB)) {
            event.setCanceled(true);
            return;
        }
        // A child that is not a villager keeps vanilla data.
        if (!(event.getChild() instanceof Villager child)) {
            return;
        }
        String childRace = VillagerCharacterData.childRace(VillagerCharacterData.get(parentA).getRaceName(), VillagerCharacterData.get(parentB).getRaceName());
        // A blank result from childRace means the two races cannot have a child, so the birth is
        // cancelled.
        if (childRace.isBlank()) {
            event.setCanceled(true);
            return;
        }
        VillagerCharacterData.save(child, VillagerCharacterData.createForRace(childRace, child.m_217043_().m_188499_() ? "male" : "female"));
        VillagerCharacterData.recordParents(child, parentA, parentB);
        // True for a human and a saiyan in either order; both race names are normalized before
        // comparison.
        boolean halfSaiyan = "human".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(parentA).getRaceName())) && "saiyan".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(parentB).getRaceName())) || "saiyan".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(parentA).getRaceName())) && "human".equals(VillagerCharacterData.normalizeRace(VillagerCharacterData.get(parentB).getRaceName()));
        VillagerCharacterData.markHalfSaiyan(child, halfSaiyan);
        VillagerPregnancyEvents.inheritRoyalLine(child, parentA, parentB);
    }

    /**
     * Runs for every living entity on every tick, on both sides, until the checks below narrow it
     * to villagers on the server.
     */
    @SubscribeEvent
    public static void onVillagerTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager npc)) {
            return;
        }
        if (npc.m_9236_().m_5776_()) {
            return;
        }
        if (npc.m_6162_()) {
            VillagerPregnancyEvents.followParent(npc);
            return;
        }
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.get(npc).getRaceName());
        // Asexual races return here, so they never reach the cancel, cooldown or pregnancy steps
        // below.
        if ("namekian".equals(race) || "frostdemon".equals(race)) {
            VillagerPregnancyEvents.tryAsexualBirth((ServerLevel)npc.m_9236_(), npc, race);
            return;
        }
        // A villager that cannot breed loses any pregnancy it already has.
        if (!VillagerCharacterData.canBreed(npc)) {
            if (VillagerPregnancyData.isPregnant(npc)) {
                VillagerPregnancyData.cancel(npc);
            }
            return;
        }
        VillagerPregnancyData.tickCooldown(npc);
        if (!(npc.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // giveBirth runs only on the tick that tickPregnancy returns true.
        if (!VillagerPregnancyData.tickPregnancy(npc)) {
            return;
        }
        VillagerPregnancyEvents.giveBirth(level, npc);
    }

    /**
     * The father is looked up by UUID in the mother's level. If he cannot be found there, is not a
     * villager, cannot breed or is not male, the pregnancy is cancelled rather than waiting for
     * him.
     */
    private static void giveBirth(ServerLevel level, Villager mother) {
        Villager father = null;
        UUID fatherId = VillagerPregnancyData.father(mother);
        if (fatherId != null && level.m_8791_(fatherId) instanceof Villager found) {
            father = found;
        }
        if (father == null || !VillagerCharacterData.canBreed(father) || !"male".equals(VillagerCharacterData.get(father).getGender())) {
            VillagerPregnancyData.cancel(mother);
            return;
        }
        String motherRace = VillagerCharacterData.normalizeRace(VillagerCharacterData.get(mother).getRaceName());
        String fatherRace = VillagerCharacterData.normalizeRace(VillagerCharacterData.get(father).getRaceName());
        // Races are normalized once here and reused for the half-saiyan test below.
        String childRace = VillagerCharacterData.childRace(motherRace, fatherRace);
        if (childRace.isBlank()) {
            VillagerPregnancyData.cancel(mother);
            return;
        }
        Villager child = EntityType.f_20492_.m_20615_(level);
        // If the entity cannot be created, the pregnancy is neither finished nor cancelled here.
        if (child == null) {
            return;
        }
        // The child is placed at the mother's position and facing, with zero pitch, and is made a
        // baby before spawn finalization.
        child.m_7678_(mother.m_20185_(), mother.m_20186_(), mother.m_20189_(), mother.m_146908_(), 0.0f);
        child.m_6863_(true);
        child.m_6518_(level, level.m_6436_(child.m_20183_()), MobSpawnType.BREEDING, null, null);
        VillagerCharacterData.save(child, VillagerCharacterData.createForRace(childRace, child.m_217043_().m_188499_() ? "male" : "female"));
        VillagerCharacterData.recordParents(child, mother, father);
        boolean halfSaiyan = "human".equals(motherRace) && "saiyan".equals(fatherRace) || "saiyan".equals(motherRace) && "human".equals(fatherRace);
        VillagerCharacterData.markHalfSaiyan(child, halfSaiyan);
        // Unlike the vanilla-breeding path, this child stores its mother so it can follow her.
        child.getPersistentData().m_128362_(CHILD_PARENT, mother.m_20148_());
        VillagerPregnancyEvents.inheritRoyalLine(child, mother, father);
        level.m_7967_(child);
        // The pregnancy is finished only after the child has been added to the level.
        VillagerPregnancyData.finish(mother);
    }

    /**
     * The birth check runs once every 12000 ticks per villager, staggered by entity id. Example:
     * id 25 checks at ticks 25, 12025, 24025 and so on. Each check also needs the stored cooldown
     * to have passed and a 1-in-8 roll to succeed.
     */
    private static void tryAsexualBirth(ServerLevel level, Villager mother, String race) {
        if (mother.f_19797_ % 12000 != Math.floorMod(mother.m_19879_(), 12000)) {
            return;
        }
        // The stored value is a game time; a mother with no stored value reads 0 and passes.
        if (mother.getPersistentData().m_128454_("dmz_asexual_child_next") > level.m_46467_()) {
            return;
        }
        if (mother.m_217043_().m_188503_(8) != 0) {
            return;
        }
        Villager child = EntityType.f_20492_.m_20615_(level);
        if (child == null) {
            return;
        }
        child.m_7678_(mother.m_20185_(), mother.m_20186_(), mother.m_20189_(), mother.m_146908_(), 0.0f);
        child.m_6863_(true);
        child.m_6518_(level, level.m_6436_(child.m_20183_()), MobSpawnType.BREEDING, null, null);
        VillagerCharacterData.save(child, VillagerCharacterData.createForRace(race, child.m_217043_().m_188499_() ? "male" : "female"));
        // Asexual children record only one parent.
        VillagerCharacterData.recordParents(child, mother, null);
        child.getPersistentData().m_128362_(CHILD_PARENT, mother.m_20148_());
        // The egg flag is true only for namekian children; frostdemon children get false.
        child.getPersistentData().m_128379_("dmz_namekian_egg_child", "namekian".equals(race));
        // The cooldown is set only after a successful birth: 240000 ticks, which spans twenty of
        // the 12000-tick checks.
        mother.getPersistentData().m_128356_("dmz_asexual_child_next", level.m_46467_() + 240000L);
        level.m_7967_(child);
    }

    /**
     * Called every tick for babies. It re-issues the path to the parent each tick while the baby
     * is more than 3 blocks away, since the squared distance is compared against 9.
     */
    private static void followParent(Villager child) {
        if (!child.getPersistentData().m_128403_(CHILD_PARENT)) {
            return;
        }
        if (!(child.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Entity parent = level.m_8791_(child.getPersistentData().m_128342_(CHILD_PARENT));
        // A parent that is not loaded in this level, not a villager or not alive is ignored.
        if (!(parent instanceof Villager) || !parent.m_6084_()) {
            return;
        }
        if (child.m_20280_(parent) > 9.0) {
            child.m_21573_().m_5624_(parent, 1.0);
        }
    }

    private static void inheritRoyalLine(Villager child, Villager parentA, Villager parentB) {
        // When both parents are leaders, parentA is used, and the kingdom and king are copied from
        // that parent only.
        Villager source = VillagerPregnancyEvents.isLeader(parentA) ? parentA : (VillagerPregnancyEvents.isLeader(parentB) ? parentB : null);
        if (source == null) {
            return;
        }
        VillagerRoyaltyData.markPrince(child, true);
        UUID kingdom = VillagerCivilizationData.kingdom(source);
        if (kingdom != null) {
            VillagerCivilizationData.setKingdom(child, kingdom);
        }
        UUID king = VillagerCivilizationData.king(source);
        if (king != null) {
            VillagerCivilizationData.setKing(child, king);
        }
    }

    /**
     * A villager counts as a leader through the KING or LEADER job, or through the separate
     * village-leader flag.
     */
    private static boolean isLeader(Villager villager) {
        if (villager == null) {
            return false;
        }
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        return job == VillagerJob.KING || job == VillagerJob.LEADER || villager.getPersistentData().m_128471_("dmz_village_leader");
    }
}
