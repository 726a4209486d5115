/*
 * Checks what happens to villagers once they join a TestWorld level and as it ticks: the race,
 * combat type and stat rolls on joining, plain babies against combat children, stored-form
 * reconciliation and client sync, the Cell Junior look swap, cooldown upkeep and office flags,
 * hunger, and conception. Villagers come either from world.villager or from the join helper, which
 * writes race, gender and combat type into persistent data before the villager is added, so the
 * join handling finds them already set. Assertions read the persistent-data tag directly, and read
 * what a watching client received through TestWorld.onClient.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerPregnancyData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class VillagerLifecycleTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own TestWorld and no
     * villagers carry over between tests.
     */
    private final TestWorld world = new TestWorld();

    /** A villager given a race, gender and combat type before it joins the level, as spawners do. */
    private Villager join(double x, String race, String gender, String type, boolean baby) {
        // Every write happens before addFreshEntity, because the join handling runs when the
        // entity is added and must find the preset race and combat type.
        Villager villager = EntityType.f_20492_.m_20615_(world.level);
        villager.setPos(x, 64, 0);
        villager.m_6863_(baby);
        VillagerCharacterData.save(villager, VillagerCharacterData.createForRace(race, gender));
        data(villager).m_128359_("dmz_combat_type", type);
        world.level.addFreshEntity(villager);
        return villager;
    }

    private static CompoundTag data(Villager villager) {
        return villager.getPersistentData();
    }

    private int food(Villager villager) {
        // The hunger need, which the hunger test shows rising toward a ceiling of 100.
        return data(villager).m_128451_("dmz_ai_need_food");
    }

    @Test
    void joiningVillagerGetsRaceTypeStatsLoadoutAndCombatAi() {
        Villager villager = world.villager(0, 64, 0);

        assertTrue(VillagerCharacterData.loadedRaces().contains(data(villager).m_128461_("dmz_race")));
        assertFalse(data(villager).m_128461_("dmz_combat_type").isEmpty());
        assertTrue(data(villager).m_128471_("dmz_stats_randomized"));
        // The health value checked is 20 plus two per vitality point, so a vitality of 7 gives 34.
        assertEquals(20 + 2 * VillagerStatsData.get(villager).vitality(), villager.m_21233_(), 1e-6);
        assertTrue(data(villager).m_128471_("dmz_natural_skills_initialized"));
        assertTrue(data(villager).m_128471_("dmz_combat_ai_installed"));
    }

    // Job 40: a villager's job comes before its stats roll, so leaders and judges roll 12..22.
    @Test
    void joiningVillagersMadeLeadersOrJudgesRollEveryStatIn12To22() throws Exception {
        // Sixty villagers at x 0 to 59 are spawned because only some are given the LEADER or JUDGE
        // job; the final check that at least one officer was seen keeps the loop from passing with
        // nothing tested.
        int officers = 0;
        for (int i = 0; i < 60; i++) {
            Villager villager = world.villager(i, 64, 0);
            VillagerJob job = VillagerCivilizationData.getJob(villager);
            if (job != VillagerJob.LEADER && job != VillagerJob.JUDGE) continue;
            officers++;
            VillagerStatsData.Values stats = VillagerStatsData.get(villager);
            // Reflection walks every record component of Values, so each stat field is
            // range-checked without naming the fields one by one.
            for (var stat : VillagerStatsData.Values.class.getRecordComponents()) {
                int value = (int) stat.getAccessor().invoke(stats);
                assertTrue(value >= 12 && value <= 22, job + " " + stat.getName() + " " + value);
            }
        }
        assertTrue(officers > 0);
    }

    @Test
    void babiesStopAfterStatsUnlessTheyAreCombatChildren() {
        Villager baby = EntityType.f_20492_.m_20615_(world.level);
        baby.m_6863_(true);
        world.level.addFreshEntity(baby);
        assertTrue(VillagerCharacterData.hasRaceData(baby));
        assertFalse(data(baby).m_128461_("dmz_combat_type").isEmpty());
        assertTrue(data(baby).m_128471_("dmz_stats_randomized"));
        // A plain baby keeps the base of 20 in this attribute, unlike the adult in the first test,
        // whose value grows with vitality.
        assertEquals(20, baby.m_21051_(Attributes.f_22276_).m_22135_(), 1e-6);
        assertFalse(data(baby).m_128471_("dmz_natural_skills_initialized"));
        assertFalse(data(baby).m_128471_("dmz_combat_ai_installed"));

        // Setting dmz_combat_child before the baby joins is what earns it the combat AI that the
        // plain baby above never gets.
        Villager fighter = EntityType.f_20492_.m_20615_(world.level);
        fighter.m_6863_(true);
        data(fighter).m_128379_("dmz_combat_child", true);
        world.level.addFreshEntity(fighter);
        assertTrue(data(fighter).m_128471_("dmz_combat_ai_installed"));
    }

    @Test
    void levelTickReconcilesStoredFormsAndSyncsOnlyChangedVillagers() {
        // A client player four blocks away gives the sync packets a receiver, so
        // TestWorld.onClient can show what was sent.
        world.clientPlayer("Watcher", 0, 64, 4);
        Villager stale = join(0, "human", "male", "NONE", false), clean = join(2, "human", "male", "NONE", false);
        ListTag forms = new ListTag();
        // The stack form is held already, so the form replacing the unknown one can fill the HUD.
        for (String form : new String[] {"kaioken:kaioken", "nowhere:no_such_form"}) forms.add(StringTag.m_129297_(form));
        data(stale).m_128365_(VillagerTrainingData.FORMS, forms);

        world.tick(200);
        assertEquals(2, VillagerTrainingData.forms(stale).size());
        String kept = VillagerTrainingData.forms(stale).get(1);
        assertTrue(DmzFormCatalog.forRace("human").stream().anyMatch(entry -> entry.key().equals(kept)));
        assertFalse(VillagerTrainingData.hudForm(stale, 1).isBlank());
        CompoundTag seen = data(TestWorld.onClient(stale));
        assertTrue(seen.m_128471_("dmz_customized"));
        assertEquals(VillagerTrainingData.hudForm(stale, 1), seen.m_128461_("dmz_hud_form_1"));
        // Nothing on clean needed reconciling, so its client copy never gets dmz_customized, which
        // shows that sync goes only to villagers that changed.
        assertFalse(data(TestWorld.onClient(clean)).m_128471_("dmz_customized"), "nothing changed, so nothing was sent");
    }

    @Test
    void cellJuniorTakesItsStoredAdultLookOnceGrownAsABioandroid() {
        Villager junior = EntityType.f_20492_.m_20615_(world.level);
        junior.m_6863_(true);
        data(junior).m_128379_("dmz_combat_child", true);
        VillagerCharacterData.save(junior, VillagerCharacterData.createForRace("bioandroid", "male"));
        Character adult = VillagerCharacterData.createForRace("saiyan", "female");
        adult.setBodyColor("#ABCDEF");
        // The adult look is stored as a saved Character tag on a bioandroid baby; once grown, the
        // junior takes its body color and gender but keeps the bioandroid race, and the stored tag
        // is removed.
        data(junior).m_128365_("dmz_cell_junior_adult_appearance", adult.save());
        world.level.addFreshEntity(junior);

        world.tick(1);
        // One tick while still a baby must leave the stored tag alone; the swap only happens after
        // the baby flag is cleared on the next line.
        assertTrue(data(junior).m_128441_("dmz_cell_junior_adult_appearance"), "kept while still a baby");
        junior.m_6863_(false);
        world.tick(1);
        Character look = VillagerCharacterData.get(junior);
        assertEquals("bioandroid", look.getRaceName());
        assertEquals("#ABCDEF", look.getBodyColor());
        assertEquals("female", look.getGender());
        assertFalse(data(junior).m_128441_("dmz_cell_junior_adult_appearance"));
    }

    @Test
    void upkeepRunsCooldownsAndOfficeFlagsForAdultsAndCombatChildrenOnly() {
        // All three start with attack cooldown 10 and ki cooldown 2; after 4 ticks the adult and
        // the combat child show 10 − 4 = 6 and a ki cooldown held at 0 rather than −2, while the
        // plain baby stays at 10 and never gets the guard flag.
        Villager adult = join(0, "human", "male", "NONE", false), baby = join(3, "human", "male", "NONE", true);
        Villager fighter = join(6, "human", "male", "NONE", true);
        data(fighter).m_128379_("dmz_combat_child", true);
        for (Villager villager : new Villager[] {adult, baby, fighter}) {
            VillagerCivilizationData.setJob(villager, VillagerJob.GUARD);
            data(villager).m_128405_("dmz_ai_attack_cooldown", 10);
            data(villager).m_128405_("dmz_ai_ki_cooldown", 2);
        }
        world.tick(4);
        assertEquals(6, data(adult).m_128451_("dmz_ai_attack_cooldown"));
        assertEquals(0, data(adult).m_128451_("dmz_ai_ki_cooldown"));
        assertTrue(data(adult).m_128471_("dmz_village_guard"));
        assertEquals(6, data(fighter).m_128451_("dmz_ai_attack_cooldown"));
        assertEquals(10, data(baby).m_128451_("dmz_ai_attack_cooldown"));
        assertFalse(data(baby).m_128441_("dmz_village_guard"));
    }

    @Test
    void adultsGetAJobAHomeAndTheOfficeFlagsOfTheirJob() {
        Villager villager = join(5, "human", "male", "NONE", false);
        world.tick(1);
        // A single tick gives an adult a job and sets its home to its current block position.
        assertTrue(data(villager).m_128441_(VillagerCivilizationData.JOB));
        assertEquals(villager.m_20183_(), VillagerCivilizationData.getHome(villager));

        String[] flags = {"dmz_village_guard", "dmz_village_judge", "dmz_village_leader"};
        VillagerJob[] jobs = {VillagerJob.GUARD, VillagerJob.JUDGE, VillagerJob.LEADER, VillagerJob.KING, VillagerJob.CIVILIAN};
        // Row j holds the expected guard, judge and leader flags for jobs[j]: KING sets the leader
        // flag just as LEADER does, and CIVILIAN sets none.
        boolean[][] expected = {{true, false, false}, {false, true, false}, {false, false, true}, {false, false, true}, {false, false, false}};
        for (int j = 0; j < jobs.length; j++) {
            VillagerCivilizationData.setJob(villager, jobs[j]);
            world.tick(1);
            for (int f = 0; f < flags.length; f++) {
                assertEquals(expected[j][f], data(villager).m_128471_(flags[f]), jobs[j] + " " + flags[f]);
                // A flag that should be false must be absent from the tag, not stored as false.
                if (!expected[j][f]) assertFalse(data(villager).m_128441_(flags[f]), "a cleared flag is removed");
            }
        }
    }

    @Test
    void hungerRisesEvery240TicksAndTheVillagerEatsFromFiftyOn() {
        Villager villager = join(0, "human", "male", "NONE", false);
        VillagerCivilizationData.setJob(villager, VillagerJob.CIVILIAN);
        villager.m_35311_().m_19173_(new ItemStack(Items.BREAD, 2));
        data(villager).m_128405_("dmz_ai_need_food", 48);

        // Trace: 48 rises to 49 after 240 ticks, which is under 50, so no bread is eaten; the next
        // 240 ticks reach 50, and one meal worth 40 brings it to 10 and leaves one bread.
        world.tick(240);
        assertEquals(49, food(villager));
        assertEquals(2, villager.m_35311_().m_18947_(Items.BREAD));
        world.tick(240);
        assertEquals(10, food(villager), "50, less one meal of 40");
        assertEquals(1, villager.m_35311_().m_18947_(Items.BREAD));
        // From 99 the need reaches 100, the last bread brings it to 60, and the next rise makes 61
        // within the 480 ticks; with no bread left, a need of 100 stays at 100.
        data(villager).m_128405_("dmz_ai_need_food", 99);
        world.tick(480);
        assertEquals(61, food(villager), "the last bread is eaten at 100, then the need rises again");
        assertEquals(0, villager.m_35311_().m_18947_(Items.BREAD));
        data(villager).m_128405_("dmz_ai_need_food", 100);
        world.tick(240);
        assertEquals(100, food(villager));
    }

    /** Ticks a minute at a time until the mother is pregnant, for at most an hour of game time. */
    private void untilPregnant(Villager mother) {
        // At most 60 rounds of 1200 ticks, stopping as soon as the mother is pregnant.
        for (int i = 0; i < 60 && !VillagerPregnancyData.isPregnant(mother); i++) world.tick(1200);
    }

    @Test
    void aWomanConceivesWithAManNearby() {
        Villager mother = join(0, "human", "female", "NONE", false), father = join(3, "saiyan", "male", "NONE", false);
        untilPregnant(mother);
        assertTrue(VillagerPregnancyData.isPregnant(mother));
        // The father is a saiyan and the mother human, so the pairing crosses races.
        assertEquals(father.m_20148_(), VillagerPregnancyData.father(mother));
        assertTrue(data(father).m_128451_(VillagerPregnancyData.COOLDOWN) > 0, "the father waits a day");
    }

    @Test
    void theFatherIsTheNearestFreeBreedingManWithinEightBlocks() {
        Villager mother = join(0, "human", "female", "NONE", false);
        Villager namekian = join(1, "namekian", "male", "NONE", false);
        Villager resting = join(2, "human", "male", "NONE", false);
        // The namekian at 1 and the resting man at 2 are nearer than the expected father at 5, the
        // villager at −3.7 is female, and the man at −9.5 lies beyond eight blocks, so only the
        // man at 5 is a free breeding man in range.
        Villager woman = join(-3.7, "human", "female", "NONE", false);
        Villager father = join(5, "human", "male", "NONE", false);
        Villager far = join(-9.5, "human", "male", "NONE", false);
        // A cooldown of a million ticks keeps this man unavailable for the whole hour that
        // untilPregnant may run.
        data(resting).m_128405_(VillagerPregnancyData.COOLDOWN, 1_000_000);

        untilPregnant(mother);
        assertEquals(father.m_20148_(), VillagerPregnancyData.father(mother));
        for (Villager man : new Villager[] {namekian, resting, father, far}) assertFalse(VillagerPregnancyData.isPregnant(man));
    }
}
