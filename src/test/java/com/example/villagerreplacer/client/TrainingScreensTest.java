/*
 * Tests stat allocation, forms, the techniques list and the training menu reached from the
 * villager HUD. Each test sets the villager's training data and the player's training points
 * directly, opens the HUD with openHud and clicks a tab with HudTest.tap. Screen actions reach the
 * server on world.tick, after which the stored stats, points, forms and HUD slots are checked.
 * Spending takes the villager's points before the player's. Direct VillagerCommandPackets check
 * that the server refuses forms the villager does not own.
 */
package com.example.villagerreplacer.client;

import static com.example.villagerreplacer.client.HudTest.screen;
import static com.example.villagerreplacer.client.HudTest.tap;
import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.Resources;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.client.gui.ChildEditMenuScreen;
import com.example.villagerreplacer.client.gui.VillagerTrainingScreen;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 22-25: stat allocation, forms, the techniques list and the training menu. */
class TrainingScreensTest {
    private final TestWorld world = new TestWorld();
    private final Villager villager = world.villager(2, 64, 0);
    private final ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
    /**
     * This id names the villager in the VillagerCommandPackets and VillagerTrainingScreens built
     * below.
     */
    private final int id = villager.m_19879_();
    /**
     * The player's training points, which the tests set and read directly, are held in this
     * Resources object.
     */
    private final Resources resources = steve.getCapability(StatsCapability.INSTANCE).orElse(null).getResources();

    /** Only these forms (group:id), in no HUD slot; the upkeep fills empty slots with owned forms. */
    private void ownForms(String... keys) {
        // Removing the forms key and emptying all three HUD slots leaves only the given forms,
        // with no slot still pointing at an older form.
        villager.getPersistentData().m_128473_(VillagerTrainingData.FORMS);
        for (int slot = 1; slot <= 3; slot++) VillagerTrainingData.setHudForm(villager, slot, "", "");
        // Each key splits at the colon into a group and a form id, so "humanforms:fullpower" adds
        // fullpower in the humanforms group.
        for (String key : keys) VillagerTrainingData.addForm(villager, key.split(":")[0], key.split(":")[1]);
    }

    private void ownSkills(String... ids) {
        villager.getPersistentData().m_128473_(VillagerTrainingData.SKILLS);
        // Each skill is added with 10, 5 and 20, which the techniques tab shows as "POWER 10   KI
        // 5   CD 20".
        for (String s : ids) VillagerTrainingData.addSkill(villager, new VillagerTrainingData.Skill(s, s, "about " + s, 10, 5, 20));
    }

    /** The player's right-click on the villager; the HUD's state arrives in the tick after it. */
    private void openHud() {
        // Closing any open screen first means the right-click opens a fresh HUD and not a screen
        // already showing.
        Minecraft.m_91087_().m_91152_(null);
        Host.rightClick(villager);
        world.tick(1);
    }

    private static List<String> shown() { return Host.render().texts(); }

    /** Presses the n-th (from 0) widget of the open screen showing this text. */
    private static void press(String label, int n) {
        // Only widgets whose label matches exactly are counted, and n of them are skipped.
        // orElseThrow fails the test when fewer than n + 1 widgets match.
        AbstractWidget w = screen().m_6702_().stream().filter(c -> c instanceof AbstractWidget a && a.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).skip(n).findFirst().orElseThrow();
        Host.click(w.m_252754_() + 1, w.m_252907_() + 1);
    }

    private int strength() { return VillagerStatsData.get(villager).strength(); }

    @Test
    void statsTabSpendsTheVillagersPointsThenThePlayersOnSave() {
        // The villager's 2 points plus the player's 3 make up the "TP: 5" shown.
        VillagerTPData.set(villager, 2);
        resources.setTrainingPoints(3);
        int before = strength(), bp = VillagerStatsData.battlePower(VillagerStatsData.get(villager));
        openHud();
        tap(660, 48, 150, 118);
        assertTrue(shown().contains("TP: 5"));
        for (int i = 0; i < 4; i++) Host.press("+");
        assertTrue(shown().containsAll(List.of("TP: 1", Integer.toString(before + 4))));
        Host.press("SAVE");
        assertInstanceOf(ChildEditMenuScreen.class, screen());
        world.tick(1);
        // The four points came first from the villager's 2 and then from 2 of the player's 3,
        // leaving the villager 0 and the player 1.
        assertEquals(List.of(before + 4, 0, 1), List.of(strength(), VillagerTPData.get(villager), resources.getTrainingPoints()));
        assertTrue(shown().contains("Battle Power: " + (bp + 4)));
    }

    @Test
    void tooFewTrainingPointsChangeNothing() {
        // With 0 points on the villager, all 3 come from the player, so only three of the four
        // presses raise strength.
        VillagerTPData.set(villager, 0);
        resources.setTrainingPoints(3);
        int before = strength();
        openHud();
        tap(660, 48, 150, 118);
        for (int i = 0; i < 4; i++) Host.press("+");
        assertTrue(shown().containsAll(List.of("TP: 0", Integer.toString(before + 3))), "the fourth + finds no point");

        resources.setTrainingPoints(0); // spent elsewhere before SAVE reaches the server
        Host.press("SAVE");
        world.tick(1);
        // The server refuses the whole save, not just the part the player can no longer pay for.
        assertEquals(before, strength());
    }

    @Test
    void loweringAndResetRefundPointsToTheVillager() {
        // All 17 stats start at 10, a total of 170.
        VillagerStatsData.set(villager, new VillagerStatsData.Values(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10));
        VillagerTPData.set(villager, 0);
        openHud();
        tap(660, 48, 150, 118);
        Host.press("−");
        Host.press("−");
        Host.press("▶");
        Host.press("+");
        // The two presses of − lower strength to 8 and refund 2 points, and the + on page 2 raises
        // resistance to 11, leaving 1. With 17 stats at two a page there are 9 pages.
        assertTrue(shown().containsAll(List.of("Page 2 / 9  •  Two stats per page", "TP: 1", "Resistance", "11")));
        Host.press("SAVE");
        world.tick(1);
        VillagerStatsData.Values saved = VillagerStatsData.get(villager);
        assertEquals(List.of(8, 11, 1), List.of(saved.strength(), saved.resistance(), VillagerTPData.get(villager)));

        // RESET: every stat back to 5, and what stood above the 85 baseline becomes points.
        tap(660, 48, 150, 118);
        Host.press("RESET");
        // Seventeen stats at 5 make the 85 baseline. After the earlier save the stats total 169,
        // so 84 points are refunded on top of the 1 left, giving 85.
        assertTrue(shown().contains("TP: " + (1 + 169 - 85)));
        Host.press("SAVE");
        world.tick(1);
        assertEquals(85, VillagerStatsData.get(villager).total());
        assertEquals(List.of(1 + 169 - 85, 0), List.of(VillagerTPData.get(villager), resources.getTrainingPoints()));
    }

    @Test
    void emptyHudSlotBuysAndAssignsAFormThenTransformAndBaseFormSwitchIt() {
        ownForms();
        resources.setTrainingPoints(30);
        openHud();
        // Texture x=1212 is slot S1, which is empty because ownForms() cleared every slot.
        tap(1212, 244, 78, 78);
        Host.press("BUY + S1  20 TP");
        world.tick(1);
        assertTrue(VillagerTrainingData.hasForm(villager, "humanforms", "fullpower"));
        assertEquals("fullpower", VillagerTrainingData.hudForm(villager, 1));
        // Buying fullpower took 20 of the player's 30 points, leaving 10.
        assertEquals(10, resources.getTrainingPoints());

        openHud(); // a fresh HUD selects the first configured slot
        assertTrue(shown().contains("Fullpower"), "slot S1 shows its form");
        // TRANSFORM switches into the form in the selected S1, and afterwards its name shows both
        // in the slot and as the live state.
        tap(1100, 390, 190, 54);
        world.tick(1);
        assertEquals("fullpower", VillagerTrainingData.activeForm(villager));
        assertEquals(2, Collections.frequency(shown(), "Fullpower"), "slot and live state");

        // The hotspot at x=1300 returns the villager to its base form.
        tap(1300, 390, 190, 54);
        world.tick(1);
        assertEquals("", VillagerTrainingData.activeForm(villager));
        assertTrue(shown().contains("Base Form"));
    }

    @Test
    void aLockedFormCannotBeAssignedOrTransformedInto() {
        ownForms("humanforms:fullpower");
        resources.setTrainingPoints(30);
        openHud();
        tap(964, 48, 150, 118);
        // Fullpower is owned and the next form costs 100, while the player holds only 30.
        assertTrue(shown().containsAll(List.of("UNLOCKED", "COST  100 TP", "TP 30")));
        press("S2", 1);             // Potential's S2
        Host.press("BUY 100 TP");   // 30 TP are too few
        world.tick(1);
        assertEquals("", VillagerTrainingData.hudForm(villager, 2));
        assertFalse(VillagerTrainingData.hasForm(villager, "humanforms", "potential"));
        assertEquals(30, resources.getTrainingPoints());

        // Nor does the server take it from a client that sends it anyway.
        world.send(new VillagerCommandPacket(id, "assign_form_slot_2", "potential", "humanforms"));
        world.send(new VillagerCommandPacket(id, "force_form", "potential", "humanforms"));
        assertEquals("", VillagerTrainingData.hudForm(villager, 2));
        assertEquals("", VillagerTrainingData.activeForm(villager));

        // The first S3 belongs to Fullpower's row, and assigning an owned form works.
        press("S3", 0);             // Fullpower is owned
        world.tick(1);
        assertEquals("fullpower", VillagerTrainingData.hudForm(villager, 3));
    }

    @Test
    void techniquesTabListsTheSyncedSkillsAndFormsFourAPage() {
        // Four skills and the two forms below make six entries, so at four a page there are two
        // pages.
        ownSkills("kamehameha", "dragon_fist", "ki_sense", "custom_spin");
        ownForms("humanforms:fullpower", "humanforms:potential");
        VillagerTrainingData.setHudForm(villager, 1, "humanforms", "potential");
        VillagerTrainingData.setHudForm(villager, 3, "humanforms", "potential");
        // Potential in S1 and S3 appears as "ASSIGNED S1, S3", and fullpower is set as the active
        // form.
        VillagerTrainingData.setActiveForm(villager, "humanforms", "fullpower");
        openHud();
        tap(812, 48, 150, 118);
        List<String> page = shown();
        assertTrue(page.containsAll(List.of("PAGE 1 / 2", "KI ATTACK", "kamehameha", "POWER 10   KI 5   CD 20",
                "FIGHTING TECHNIQUE", "SUPPORT SKILL", "CUSTOM TECHNIQUE")));
        assertFalse(page.contains("UNLOCKED FORM"));
        Host.press(">");
        // The second > still leaves page 2 of 2 showing, so this list stops at its last page.
        Host.press(">");
        assertTrue(shown().containsAll(List.of("PAGE 2 / 2", "UNLOCKED FORM", "Fullpower", "ACTIVE FORM", "Potential",
                "ASSIGNED S1, S3", "Form group: Humanforms")));
        Host.press("<");
        assertTrue(shown().contains("PAGE 1 / 2"));
    }

    @Test
    void trainingMenuUsesAssignsAndFormsDownOwnedForms() {
        ownSkills("kamehameha");
        ownForms("humanforms:fullpower", "kaioken:kaioken");
        resources.setTrainingPoints(100);
        openHud();
        // The HUD visit has already synced the villager, so this screen opened directly shows its
        // data at once.
        Minecraft.m_91087_().m_91152_(new VillagerTrainingScreen(null, id));
        assertTrue(shown().containsAll(List.of("Techniques • Training Points", "kamehameha", "UNLOCKED")));
        Host.press("FORMS");
        List<String> forms = shown();
        assertTrue(forms.containsAll(List.of("Fullpower", "humanforms • Race form", "Kaioken", "kaioken • Stack")));
        assertTrue(forms.contains("Potential"), "forms not yet owned are listed to be bought");
        // Potential costs all 100 points, and after the tick the player has 0.
        Host.press("Buy • 100 TP");
        world.tick(1);
        assertTrue(VillagerTrainingData.hasForm(villager, "humanforms", "potential"));
        assertEquals(0, resources.getTrainingPoints());
        // This count casts every child to AbstractWidget and counts those labelled USE, one for
        // each owned form.
        assertEquals(3, Collections.frequency(screen().m_6702_().stream().map(c -> ((AbstractWidget) c).getMessage().getString()).toList(), "USE"), "all three now owned");

        // The first USE belongs to fullpower.
        Host.press("USE");
        world.tick(1);
        assertEquals("fullpower", VillagerTrainingData.activeForm(villager));
        assertTrue(shown().contains("ACTIVE"));
        press("S2", 0);
        // The slot assignment, FORM DOWN and FOLLOW ME are all sent before one tick, and each
        // takes effect.
        Host.press("FORM DOWN");
        Host.press("FOLLOW ME");
        world.tick(1);
        assertEquals("fullpower", VillagerTrainingData.hudForm(villager, 2));
        assertEquals("", VillagerTrainingData.activeForm(villager));
        assertTrue(villager.getPersistentData().m_128471_("dmz_following"));

        // FORCE puts the villager back into fullpower.
        Host.press("FORCE");
        world.tick(1);
        assertEquals("fullpower", VillagerTrainingData.activeForm(villager));
    }

    @Test
    void emptyListsSayNothingIsUnlockedAndTheMenuPagesSkillsInThrees() {
        ownSkills();
        ownForms();
        openHud();
        tap(812, 48, 150, 118);
        // With no skills or forms, the techniques tab still counts one page.
        assertTrue(shown().containsAll(List.of("NOTHING UNLOCKED", "PAGE 1 / 1")));
        Minecraft.m_91087_().m_91152_(new VillagerTrainingScreen(null, id));
        assertTrue(shown().contains("NO SKILLS UNLOCKED"));

        ownSkills("ki_blast", "ki_wave", "masenko", "guard");
        // This screen is opened without going through the HUD, so it requests the villager's
        // state, which arrives on the tick.
        Minecraft.m_91087_().m_91152_(new VillagerTrainingScreen(null, id)); // on its own, it asks for the villager's state
        world.tick(1);
        assertTrue(shown().containsAll(List.of("ki_blast", "ki_wave", "masenko")));
        // Three UNLOCKED labels show that the menu lists skills three to a page.
        assertEquals(3, Collections.frequency(shown(), "UNLOCKED"));
        Host.press("▶");
        Host.press("▶");
        List<String> second = shown();
        assertTrue(second.contains("guard") && !second.contains("ki_blast"));
        // Two presses of ▶ with four skills leave the second page showing, with only guard on it.
        assertEquals(1, Collections.frequency(second, "UNLOCKED"));
    }
}
