/*
 * Tests villager reproduction: paired conception and birth, breeding events with mixed lines and
 * inherited titles, lost pregnancies, and single-parent births for namekians and frost demons.
 * adult gives each villager a race and gender through createForRace and save. childrenOf finds the
 * villagers linked to a parent by dmz_child_parent, and budFrom pushes a parent's f_19797_ forward
 * to reach its checks. Pregnancy and genetic state are read through the statically imported
 * VillagerPregnancyData and VillagerCharacterData helpers.
 */
package com.example.villagerreplacer.event;

import static com.example.villagerreplacer.data.VillagerCharacterData.*;
import static com.example.villagerreplacer.data.VillagerPregnancyData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.*;

import java.util.*;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import org.junit.jupiter.api.Test;

class FamilyTest extends VillageTestBase {
    private Villager adult(String name, double x, String race, String gender) {
        Villager villager = villager(name, x, 0, VillagerJob.CIVILIAN);
        save(villager, createForRace(race, gender));
        return villager;
    }

    private List<Villager> childrenOf(Villager parent) {
        // Searches a box 1000 blocks wide from y 0 to 256; it keeps villagers for which m_6162_
        // holds and whose dmz_child_parent equals the parent's UUID.
        return world.level.m_45976_(Villager.class, new AABB(-500, 0, -500, 500, 256, 500)).stream()
                .filter(v -> v.m_6162_() && parent.m_20148_().equals(v.getPersistentData().m_128342_("dmz_child_parent"))).toList();
    }

    private boolean breed(Villager a, Villager b, Villager child) {
        // Forge's post returns true when the event was cancelled, so true here means the breeding
        // was refused.
        return MinecraftForge.EVENT_BUS.post(new BabyEntitySpawnEvent(a, b, child));
    }

    private static String race(Villager villager) {
        return get(villager).getRaceName();
    }

    @Test
    void womanConceivesWithTheNearestManAndADayLaterBearsAChildWhoFollowsHer() {
        Villager mother = adult("Mia", 0, "human", "female");
        Villager father = adult("Max", 3, "human", "male");
        // Max at 3 blocks is nearer than Ned at 6, so Max becomes the father.
        adult("Ned", 6, "saiyan", "male");
        tickUntil(() -> isPregnant(mother), 48000);
        assertEquals(father.m_20148_(), VillagerPregnancyData.father(mother));
        assertFalse(canConceive(father), "the father rests for a day");

        // The child appears on tick PREGNANCY_TICKS exactly, not one tick sooner.
        world.tick(PREGNANCY_TICKS - 1);
        assertEquals(List.of(), childrenOf(mother));
        world.tick(1);
        Villager child = childrenOf(mother).get(0);
        assertEquals(mother.m_20148_(), child.getPersistentData().m_128342_("dmz_mother_uuid"));
        assertEquals(father.m_20148_(), child.getPersistentData().m_128342_("dmz_father_uuid"));
        assertEquals("human", race(child));
        assertFalse(isPregnant(mother));
        assertFalse(canConceive(mother), "the mother rests for a day");

        // The mother moves 10 blocks on x; within 60 ticks the child is back within 3.2 blocks
        // (squared 10.24).
        mother.teleportTo(mother.m_20185_() + 10, 64, mother.m_20189_());
        world.tick(60);
        assertTrue(child.m_20280_(mother) <= 3.2 * 3.2, "the child walks back to its mother");
    }

    @Test
    void breedingNeedsTwoHumanOrSaiyanAdultsAndTheChildMixesTheirLines() {
        Villager mia = adult("Mia", 0, "human", "female");
        Villager boy = adult("Boy", 4, "human", "male");
        // Both breedings that follow are refused: one partner is namekian, and the other involves
        // Boy after m_6863_(true).
        boy.m_6863_(true);
        Villager kal = adult("Kal", 6, "saiyan", "male");
        assertTrue(breed(mia, adult("Nail", 2, "namekian", "male"), EntityType.f_20492_.m_20615_(world.level)));
        assertTrue(breed(boy, mia, EntityType.f_20492_.m_20615_(world.level)));

        UUID kingdom = UUID.randomUUID();
        // Kal is made king of a fresh kingdom and recorded as his own king, so the child can
        // inherit both.
        VillagerCivilizationData.setJob(kal, VillagerJob.KING);
        VillagerCivilizationData.setKingdom(kal, kingdom);
        VillagerCivilizationData.setKing(kal, kal.m_20148_());
        Villager child = EntityType.f_20492_.m_20615_(world.level);
        assertFalse(breed(mia, kal, child));
        assertEquals("saiyan", race(child));
        assertEquals("half_saiyan", displayRace(child));
        assertEquals(List.of(50, 50), List.of(geneticPercent(child, "human"), geneticPercent(child, "saiyan")));
        assertTrue(VillagerRoyaltyData.isPrince(child), "a king's child is a prince");
        assertEquals(kingdom, VillagerCivilizationData.kingdom(child));
        assertEquals(kal.m_20148_(), VillagerCivilizationData.king(child));
    }

    @Test
    void pregnancyEndsWithoutAChildWhenTheMotherCannotBreedOrTheFatherIsGone() {
        Villager mia = adult("Mia", 0, "human", "female");
        start(mia, adult("Max", 2, "human", "male"));
        // Rewriting the mother as a majin mid-pregnancy ends the pregnancy on the next tick.
        save(mia, createForRace("majin", "female"));
        world.tick(1);
        assertFalse(isPregnant(mia));

        Villager eve = adult("Eve", 40, "saiyan", "female");
        Villager adam = adult("Adam", 42, "human", "male");
        start(eve, adam);
        // With the father removed, a full term passes with no birth, and the mother can conceive
        // again at once.
        adam.discard();
        world.tick(PREGNANCY_TICKS);
        assertFalse(isPregnant(eve));
        assertEquals(List.of(), childrenOf(eve));
        assertTrue(canConceive(eve), "a lost pregnancy leaves no rest");
    }

    /** Ages the parent to each of its checks (one per 12000 ticks), 64 at most, until a new child comes. */
    private List<Villager> budFrom(Villager parent) {
        int before = childrenOf(parent).size();
        // Stops as soon as a new child appears; 64 checks span 768000 ticks.
        for (int check = 1; check <= 64 && childrenOf(parent).size() == before; check++) {
            // The parent's m_19879_ mod 12000 is added to the check-th multiple of 12000, with
            // floorMod keeping it in 0 to 11999; for example, id 5 at check 2 gives 24005.
            parent.f_19797_ = 12000 * check + Math.floorMod(parent.m_19879_(), 12000);
            world.tick(1);
        }
        return childrenOf(parent);
    }

    @Test
    void namekiansAndFrostDemonsBearAChildAloneAndThenWaitTenDays() {
        Villager nail = adult("Nail", 0, "namekian", "male");
        Villager bud = budFrom(nail).get(0);
        assertEquals("namekian", race(bud));
        assertEquals(100, geneticPercent(bud, "namekian"));
        assertTrue(bud.getPersistentData().m_128471_("dmz_namekian_egg_child"));

        Villager heir = budFrom(adult("Cooler", 20, "frostdemon", "male")).get(0);
        assertEquals("frostdemon", race(heir));
        assertFalse(heir.getPersistentData().m_128471_("dmz_namekian_egg_child"));
        // A second pass over all 64 checks leaves Nail with one child.
        assertEquals(1, budFrom(nail).size(), "no second child within 240000 game ticks");
    }
}
