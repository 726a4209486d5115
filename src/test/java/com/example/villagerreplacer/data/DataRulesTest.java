/*
 * Checks the per-villager data kept in persistent data and the pure rules behind it. Villagers
 * here are created but not added to the level, so each initializer runs only when a test calls it,
 * and the tests can check the order and repeat safety of those calls. The rules covered are race
 * normalising and breeding, genetic inheritance and heritage text, look sanitizing, stat clamping
 * and rank-based rolls, shared training points, and job and home setup.
 */
package com.example.villagerreplacer.data;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.TestWorld;

import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

class DataRulesTest {
    private final TestWorld world = new TestWorld();

    /** A villager that has not joined the level, so no join handler has set it up. */
    private Villager villager() {
        Villager villager = EntityType.f_20492_.m_20615_(world.level);
        villager.setPos(0, 64, 0);
        return villager;
    }

    /**
     * Only race and gender are chosen; createForRace fills in the rest of the look before it is
     * saved on the villager.
     */
    private static void race(Villager villager, String race, String gender) {
        VillagerCharacterData.save(villager, VillagerCharacterData.createForRace(race, gender));
    }

    @Test
    void newVillagerGetsARaceTypeStatsAndNaturalLoadoutOnce() {
        Villager villager = villager();
        // Race, combat type, stats, then loadout: the loadout depends on the combat type. WARRIOR
        // is written before initializeRandomType, and the check below shows that call keeps a
        // value already set.
        VillagerCharacterData.initializeRandomRace(villager);
        villager.getPersistentData().m_128359_("dmz_combat_type", "WARRIOR");
        VillagerCombatData.initializeRandomType(villager);
        // Returns true only when it actually rolls. The repeat call further down returns false and
        // leaves the stats as they are.
        assertTrue(VillagerStatsData.initializeRandom(villager));
        VillagerTrainingData.initializeNaturalLoadout(villager);

        assertEquals("human", VillagerCharacterData.displayRace(villager));
        assertEquals(VillagerCombatType.WARRIOR, VillagerCombatData.getType(villager));
        VillagerStatsData.Values stats = VillagerStatsData.get(villager);
        // A warrior with no rank rolls each checked stat between 6 and 12.
        for (int value : List.of(stats.strength(), stats.kiDefense(), stats.willpower())) assertTrue(value >= 6 && value <= 12);
        int skills = VillagerTrainingData.skills(villager).size();
        assertTrue(skills >= 2, "a warrior knows at least two techniques");
        assertFalse(VillagerStatsData.initializeRandom(villager));
        // A second loadout call adds no skills, so the count stays the same.
        VillagerTrainingData.initializeNaturalLoadout(villager);
        assertEquals(skills, VillagerTrainingData.skills(villager).size());
    }

    @Test
    void racesNormaliseAndOnlyHumansAndSaiyansBreed() {
        // Input is trimmed and lower-cased, half_saiyan maps to saiyan, arcosian to frostdemon,
        // and the hyphen is removed. A blank name reads as human.
        assertEquals("saiyan", VillagerCharacterData.normalizeRace(" Half_Saiyan "));
        assertEquals("frostdemon", VillagerCharacterData.normalizeRace("arcosian"));
        assertEquals("bioandroid", VillagerCharacterData.normalizeRace("Bio-Android"));
        assertEquals("human", VillagerCharacterData.normalizeRace(" "));
        // A human with a half Saiyan gives a Saiyan child, while a Namekian pairing gives an empty
        // string, meaning no child.
        assertEquals("saiyan", VillagerCharacterData.childRace("human", "half_saiyan"));
        assertEquals("", VillagerCharacterData.childRace("namekian", "human"));
        // The loaded race list has exactly these six, with no custom races in this world.
        assertEquals(Set.of("human", "saiyan", "namekian", "majin", "frostdemon", "bioandroid"), Set.copyOf(VillagerCharacterData.loadedRaces()));

        Villager saiyan = villager(), namekian = villager(), baby = villager();
        race(saiyan, "saiyan", "male");
        race(namekian, "namekian", "male");
        baby.m_6863_(true);
        // Only humans and Saiyans may breed. The Namekian is refused, and so is baby after
        // m_6863_(true).
        assertTrue(VillagerCharacterData.canBreed(saiyan));
        assertFalse(VillagerCharacterData.canBreed(namekian));
        assertFalse(VillagerCharacterData.canBreed(baby));
    }

    @Test
    void childrenInheritHalfOfEachParentsGeneticsAndParentSlotsFollowGender() {
        Villager mother = villager(), father = villager(), child = villager();
        race(mother, "saiyan", "female");
        CompoundTag genes = new CompoundTag();
        // The mother's stored genes of 33 human and 67 Saiyan are used instead of her race. The
        // father has none, so he counts as fully human. Half of each gives 16.5 + 50 = 66.5 human
        // and 33.5 Saiyan, reported as 67 and 33.
        genes.m_128405_("human", 33);
        genes.m_128405_("saiyan", 67);
        mother.getPersistentData().m_128365_(VillagerCharacterData.GENETICS, genes);
        race(father, "human", "male");

        VillagerCharacterData.recordParents(child, mother, father);
        assertEquals(mother.m_20148_(), child.getPersistentData().m_128342_(VillagerCharacterData.MOTHER_UUID));
        assertEquals(father.m_20148_(), child.getPersistentData().m_128342_(VillagerCharacterData.FATHER_UUID));
        assertEquals(67, VillagerCharacterData.geneticPercent(child, "human"));
        // The race name is normalised here too, so half_saiyan reads the Saiyan share.
        assertEquals(33, VillagerCharacterData.geneticPercent(child, "half_saiyan"));
        assertEquals("They are a genetic mix: 67% human, 33% saiyan.", VillagerCharacterData.heritageSummary(child));

        Villager single = villager();
        // With one parent the child takes that parent's heritage whole, here 100% human.
        VillagerCharacterData.recordParents(single, father, null);
        assertEquals("Their heritage is 100% human.", VillagerCharacterData.heritageSummary(single));
        // The half-Saiyan mark changes the displayed race of a villager whose heritage is all
        // human.
        VillagerCharacterData.markHalfSaiyan(single, true);
        assertEquals("half_saiyan", VillagerCharacterData.displayRace(single));
    }

    @Test
    void sanitizingKeepsEachRacesLookInRange() {
        Character majin = VillagerCharacterData.createForRace("majin", "female");
        majin.setHairId(-1);
        majin.setEyesType(9);
        // Out-of-range values are pulled back per race. For the Majin, hair -1 becomes 0, hair
        // colour becomes #FF69B4, and eyes type 9 becomes 2.
        VillagerCharacterData.sanitize(majin);
        assertEquals(0, majin.getHairId());
        assertEquals("#FF69B4", majin.getHairColor());
        assertEquals(2, majin.getEyesType());

        Character human = new Character();
        // The upper-case race name is normalised and body type 0 is raised to 1. The third body
        // colour ends up equal to the body colour, and the second eye colour becomes #222629.
        human.setRace("HUMAN");
        human.setBodyType(0);
        human.setBodyColor("#101010");
        VillagerCharacterData.sanitize(human);
        assertEquals("human", human.getRaceName());
        assertEquals(1, human.getBodyType());
        assertEquals("#101010", human.getBodyColor3());
        assertEquals("#222629", human.getEye2Color());

        Character frost = VillagerCharacterData.createForRace("frostdemon", "female");
        // The frost demon config lists no genders, so the requested female falls back to male, and
        // hair id is -1.
        assertEquals("male", frost.getGender(), "the frost demon config has no genders");
        assertEquals(-1, frost.getHairId());
    }

    @Test
    void statsClampAndRollByRankAndBattlePowerNeverDropsBelowOne() {
        // The first two fields are strength and strikePower. clamp keeps every field between 0 and
        // 9999, so -3 becomes 0 and 12000 becomes 9999.
        VillagerStatsData.Values raw = new VillagerStatsData.Values(-3, 12000, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        assertEquals(0, raw.clamp().strength());
        assertEquals(9999, raw.clamp().strikePower());
        // All zero stats still give a battle power of 1.
        assertEquals(1, VillagerStatsData.battlePower(new VillagerStatsData.Values(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)));

        Villager king = villager();
        // A king, here also a GUARD, rolls 12 to 22 in the checked stats, above the 6 to 12 of an
        // unranked warrior.
        VillagerCivilizationData.setJob(king, VillagerJob.KING);
        king.getPersistentData().m_128359_("dmz_combat_type", "GUARD");
        VillagerStatsData.initializeRandom(king);
        VillagerStatsData.Values stats = VillagerStatsData.get(king);
        for (int value : List.of(stats.strength(), stats.energy(), stats.kiDefense())) assertTrue(value >= 12 && value <= 22);

        Villager legacy = villager();
        // A value under the dmz_dexterity key is kept as strikePower instead of a roll, and
        // strength comes out at 5.
        legacy.getPersistentData().m_128405_("dmz_dexterity", 40);
        VillagerStatsData.initializeRandom(legacy);
        assertEquals(40, VillagerStatsData.get(legacy).strikePower());
        assertEquals(5, VillagerStatsData.get(legacy).strength());
    }

    @Test
    void trainingSpendsTheVillagersPointsBeforeThePlayers() {
        Villager villager = villager();
        ServerPlayer player = Host.addPlayer(world.level, "Trainer", 1, 64, 1);
        var resources = player.getCapability(StatsCapability.INSTANCE).orElse(null).getResources();
        resources.setTrainingPoints(10);
        // The villager holds 5 points and the player 10, so 15 are available.
        VillagerTPData.set(villager, 5);

        assertEquals(15, VillagerTPData.getEffective(villager, player));
        // Asking for 16 fails and spends nothing, so 15 remain.
        assertFalse(VillagerTPData.spendEffective(villager, player, 16));
        assertEquals(15, VillagerTPData.getEffective(villager, player));
        // Spending 8 takes the villager's 5 first and then 3 of the player's 10, leaving 0 and 7.
        assertTrue(VillagerTPData.spendEffective(villager, player, 8));
        assertEquals(0, VillagerTPData.get(villager));
        assertEquals(7, resources.getTrainingPoints());
        // With a null player only the villager's own points count, which are now 0.
        assertEquals(0, VillagerTPData.getEffective(villager, null));
    }

    @Test
    void civilizationGivesACommonJobAndHomeOnceAndReadsDethronedKingsAsNone() {
        // Sixty new villagers give rare jobs many chances to show up. KING and ROYAL_GUARD must
        // not appear in any of them.
        for (int i = 0; i < 60; i++) {
            Villager villager = villager();
            VillagerCivilizationData.initialize(villager);
            VillagerJob job = VillagerCivilizationData.getJob(villager);
            assertNotEquals(VillagerJob.KING, job);
            assertNotEquals(VillagerJob.ROYAL_GUARD, job);
            // After a move, initialize runs again but keeps both job and home. The home x stays 0,
            // where the villager was first set up.
            villager.setPos(100, 64, 100);
            VillagerCivilizationData.initialize(villager);
            assertEquals(job, VillagerCivilizationData.getJob(villager));
            assertEquals(0, VillagerCivilizationData.getHome(villager).m_123341_());
        }
        Villager dethroned = villager();
        // dmz_king set to false means no king. An unknown job name such as EMPEROR reads as
        // CIVILIAN.
        dethroned.getPersistentData().m_128379_("dmz_king", false);
        dethroned.getPersistentData().m_128359_("dmz_job", "EMPEROR");
        assertNull(VillagerCivilizationData.king(dethroned));
        assertEquals(VillagerJob.CIVILIAN, VillagerCivilizationData.getJob(dethroned));
        assertEquals("Civilian", VillagerCivilizationData.getJob(dethroned).displayName());
    }
}
