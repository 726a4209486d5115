/*
 * Tests the HUD that a right-click on a villager opens: its overview text, the follow, stay and
 * interact hotspots, the tab hotspots, a forms slot and the close corner. The shared fields put
 * the villager at x=2 and a client player at x=0, so the player stands next to it. tap turns a
 * hotspot rectangle given in texture pixels into a click at its centre on screen. Commands start
 * on the HUD, but the server sees them only after world.tick, and the test then checks both the
 * server and client copies. TrainingScreensTest reuses tap and screen.
 */
package com.example.villagerreplacer.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.client.gui.*;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerStatsData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 21: the villager HUD opened by right-clicking a villager. */
class HudTest {
    private final TestWorld world = new TestWorld();
    private final Villager villager = world.villager(2, 64, 0);
    private final ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);

    /** A click in the middle of a HUD hotspot given in 1536×1024 texture pixels; at 480×270 the HUD is 332×221 at (74, 24). */
    static void tap(int x, int y, int w, int h) {
        // Taking x + w / 2.0 makes the sum a double, so no pixel is lost to integer division. For
        // example, tap(1296, 930, 105, 62) centres on 1348.5, 961 and clicks about 365.5, 231.4.
        Host.click(74 + (x + w / 2.0) * 332 / 1536, 24 + (y + h / 2.0) * 221 / 1024);
    }

    static Screen screen() { return Minecraft.m_91087_().f_91080_; }

    @Test
    void rightClickShowsTheOverviewAndFollowAndStayCommandTheVillager() {
        villager.m_6593_(Component.m_237113_("Gohan"));
        // The test expects a stored food need of 30 to show as "70 / 100".
        villager.getPersistentData().m_128405_("dmz_ai_need_food", 30);
        // A relationship of 250 is expected to show as "250 / 1000" with the label Acquaintance.
        NpcRelationshipData.add(villager, steve.m_20148_(), 250);

        Host.rightClick(villager);
        assertInstanceOf(ChildEditMenuScreen.class, screen());
        world.tick(1);
        assertNull(villager.getTradingPlayer(), "the HUD takes the right-click before it reaches the server");
        List<String> shown = Host.render().texts();
        assertTrue(shown.containsAll(List.of("Gohan", "Human", "Adult", "Base Form", "70 / 100", "250 / 1000", "Acquaintance",
                "Battle Power: " + VillagerStatsData.battlePower(VillagerStatsData.get(villager)))), shown::toString);

        // The FOLLOW hotspot makes the server set the follow flag and store Steve as owner, and
        // the flag is synced to the client copy.
        tap(1296, 930, 105, 62);
        world.tick(1);
        assertTrue(villager.getPersistentData().m_128471_("dmz_following"));
        assertEquals(steve.m_20148_(), villager.getPersistentData().m_128342_("dmz_follow_owner"));
        assertTrue(TestWorld.onClient(villager).getPersistentData().m_128471_("dmz_following"));

        // STAY closes the HUD at once. On the next tick the server clears the flag and removes the
        // owner key.
        tap(1404, 930, 108, 62);
        assertNull(screen(), "STAY closes the HUD");
        world.tick(1);
        assertFalse(villager.getPersistentData().m_128471_("dmz_following"));
        assertFalse(villager.getPersistentData().m_128403_("dmz_follow_owner"));
    }

    @Test
    void interactHotspotRunsTheNormalRightClickWithoutReopeningTheHud() {
        Host.rightClick(villager);
        world.tick(1);
        // The interact hotspot closes the HUD. After the tick Steve is the trading player, and no
        // new HUD has opened.
        tap(1080, 930, 110, 62);
        assertNull(screen());
        world.tick(1);
        assertSame(steve, villager.getTradingPlayer());
        assertNull(screen());
    }

    @Test
    void tabsOpenTheirScreensAndAnEmptyFormSlotOpensTheFormEditor() {
        Host.rightClick(villager);
        Screen hud = screen();
        // Each pair gives a tab's left edge and width. All tabs share the top edge 48 and the
        // height 118, and the last tab is 130 wide.
        int[][] tabs = {{660, 150}, {812, 150}, {964, 150}, {1116, 150}, {1268, 130}};
        List<Class<?>> opened = List.of(ChildStatsScreen.class, VillagerSkillsScreen.class, VillagerFormsScreen.class,
                VillagerInventoryScreen.class, VillagerBioScreen.class);
        for (int i = 0; i < tabs.length; i++) {
            // Each tab replaces the HUD, so the same HUD instance is put back before every tap.
            Minecraft.m_91087_().m_91152_(hud);
            tap(tabs[i][0], 48, tabs[i][1], 118);
            assertInstanceOf(opened.get(i), screen());
        }

        Minecraft.m_91087_().m_91152_(hud);
        tap(22, 28, 620, 180);
        assertInstanceOf(VillagerAppearanceScreen.class, screen());

        // The slots are BASE, S1, S2, S3. S2 is empty: selecting it opens the editor for it, and so does TRANSFORM while it is selected.
        Minecraft.m_91087_().m_91152_(hud);
        // S2, the third slot starting at x=1306, is empty and opens the form editor for that slot.
        tap(1306, 244, 78, 78);
        assertInstanceOf(VillagerFormsScreen.class, screen());
        assertTrue(Host.render().texts().contains("CONFIGURING HUD SLOT S2"));
        Host.press("BACK");
        // BACK returns the same HUD instance, with S2 still selected.
        assertSame(hud, screen());
        tap(1100, 390, 190, 54);
        assertTrue(Host.render().texts().contains("CONFIGURING HUD SLOT S2"));

        Minecraft.m_91087_().m_91152_(hud);
        // The top-right corner hotspot closes the HUD.
        tap(1420, 18, 88, 92);
        assertNull(screen(), "the corner hotspot closes the HUD");
    }
}
