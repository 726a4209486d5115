/*
 * Checks the villager biography and gift screens end to end. Each test spawns a villager at x = 2
 * and a client-joined player, Steve, beside it, opens the bio with a right-click and a HUD tap,
 * and presses buttons by their labels. press ticks the world after each click so the server's
 * reply reaches the client; Host.press alone is used where only the client screen changes.
 * Assertions read NpcRelationshipData, the villager's persistent data, both copies of its
 * inventory, rendered text and Steve's chat messages.
 */
package com.example.villagerreplacer.client;

import static com.example.villagerreplacer.client.HudTest.screen;
import static com.example.villagerreplacer.client.HudTest.tap;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.client.gui.VillagerBioScreen;
import com.example.villagerreplacer.client.gui.VillagerGiftScreen;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.PlayerGroupData;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 26 and 27: the biography's relationship, army buttons and gifts. */
class BioAndGiftTest {
    /**
     * Field initialisers run in order, so the world exists before the villager and the player are
     * added to it.
     */
    private final TestWorld world = new TestWorld();
    private final Villager villager = world.villager(2, 64, 0);
    private final ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
    private final UUID me = steve.m_20148_();

    /** Right-click, the HUD's bio tab, and the reply to the query it sends. */
    private void openBio() {
        Host.rightClick(villager);
        tap(1268, 48, 130, 118);
        assertInstanceOf(VillagerBioScreen.class, screen());
        // The tick lets the server's answer to the bio's query arrive before anything is checked.
        world.tick(1);
    }

    private void press(String button) {
        Host.press(button);
        world.tick(1);
    }

    /**
     * Matches a whole rendered text, not a part of one.
     */
    private static boolean shows(String text) { return Host.render().texts().contains(text); }

    /**
     * Steve's chat messages as plain strings, in the order they arrived.
     */
    private List<String> told() { return steve.messages().stream().map(Component::getString).toList(); }

    @Test
    void bioShowsTheRelationshipAndRivalDropsIt() {
        villager.m_6593_(Component.m_237113_("Krillin"));
        // 40 hearts leave the status at stranger.
        NpcRelationshipData.add(villager, me, 40);
        openBio();
        assertTrue(shows("Krillin"));
        assertTrue(shows("RELATIONSHIP: stranger  40 / 1000 hearts"));
        // RIVAL changes the status and also drops the hearts from 40 to -100, and the bio redraws
        // with both.
        press("RIVAL");
        assertEquals("rival", NpcRelationshipData.status(villager, me));
        assertEquals(-100, NpcRelationshipData.hearts(villager, me));
        assertTrue(shows("RELATIONSHIP: rival  -100 / 1000 hearts"));
    }

    @Test
    void engagementNeedsHeartsAndMarriageNeedsAnEngagement() {
        // 749 is one short here: MARRY without an engagement and ENGAGE at 749 both leave the
        // status at close_friend.
        NpcRelationshipData.add(villager, me, 749);
        openBio();
        press("MARRY");
        press("ENGAGE");
        assertEquals("close_friend", NpcRelationshipData.status(villager, me));
        // The 750th heart lets ENGAGE succeed.
        NpcRelationshipData.add(villager, me, 1);
        press("ENGAGE");
        assertTrue(shows("RELATIONSHIP: engaged  750 / 1000 hearts"));
        press("MARRY");
        // ENGAGE pressed after the marriage does not take the status back to engaged.
        press("ENGAGE");
        assertEquals("married", NpcRelationshipData.status(villager, me));
        press("RIVAL");
        assertEquals("rival", NpcRelationshipData.status(villager, me), "rivalry replaces a marriage");
    }

    @Test
    void recruitNeedsAGroupAndOnlyTheArmyOwnerClaimsAPlanet() {
        openBio();
        // Without a group, CLAIM and RECRUIT set nothing, and only RECRUIT sends a message.
        press("CLAIM");
        press("RECRUIT");
        assertFalse(villager.getPersistentData().m_128471_("dmz_army_claim_order"));
        assertFalse(villager.getPersistentData().m_128471_("dmz_army_recruited"));
        assertEquals(List.of("Create and name a group before recruiting NPCs."), told());

        PlayerGroupData.create(steve, "Z Fighters", "ARMY");
        press("RECRUIT");
        assertEquals(me, villager.getPersistentData().m_128342_("dmz_army_owner"));
        assertEquals("Z Fighters", villager.getPersistentData().m_128461_("dmz_group_name"));
        assertTrue(shows("Orders: Following player"), "synced to the bio");
        press("CLAIM");
        assertTrue(villager.getPersistentData().m_128471_("dmz_army_claim_order"));
        // Message 0 is from the refused RECRUIT, and messages 1 and 2 are from the successful
        // RECRUIT and CLAIM.
        assertEquals("Villager joined your army.", told().get(1));
        assertTrue(told().get(2).startsWith("Planet conquest order given."));
    }

    @Test
    void giftMovesOneOfThePickedItemToTheVillager() {
        // Sixteen single stacks fill the first page, so the bread in slot 20 appears only on the
        // second.
        for (int slot = 0; slot < 16; slot++) steve.getInventory().setItem(slot, new ItemStack(Items.f_42616_, 1));
        steve.getInventory().setItem(20, new ItemStack(Items.BREAD, 3));
        // A tick mirrors the inventory to the client before the gift screen lists it.
        world.tick(1);
        openBio();
        Host.press("GIFT");
        assertTrue(screen() instanceof VillagerGiftScreen && shows("CHOOSE A GIFT") && !shows("bread x3"));
        Host.press("▶"); // 16 stacks fit on a page at this size
        press("bread x3");
        assertInstanceOf(VillagerBioScreen.class, screen());
        // One bread moves: Steve's 3 become 2, and the villager holds 1 on the server and in the
        // client copy.
        assertEquals(2, steve.getInventory().getItem(20).m_41613_());
        assertEquals(1, villager.m_35311_().m_18947_(Items.BREAD));
        assertEquals(1, TestWorld.onClient(villager).m_35311_().m_18947_(Items.BREAD));
        // A food gift raises the hearts from 0 to 25.
        assertTrue(shows("RELATIONSHIP: stranger  25 / 1000 hearts"));
        Host.press("GIFT");
        Host.press("▶");
        // The label now reads "bread x2", since the screen lists Steve's current stack.
        press("bread x2");
        assertEquals(2, TestWorld.onClient(villager).m_35311_().m_18947_(Items.BREAD), "the client's copy mirrors the server's");
    }

    @Test
    void nonFoodRaisesLessAndAFullVillagerTakesNothing() {
        steve.getInventory().setItem(0, new ItemStack(Items.f_42616_, 1));
        steve.getInventory().setItem(1, new ItemStack(Items.BREAD, 1));
        world.tick(1);
        openBio();
        Host.press("GIFT");
        press("emerald x1");
        // A non-food gift adds 10 hearts, against 25 for food, and takes the whole single stack.
        assertEquals(10, NpcRelationshipData.hearts(villager, me));
        assertTrue(steve.getInventory().getItem(0).m_41619_());

        // Full stacks in all 8 slots leave the villager no room.
        for (int slot = 0; slot < 8; slot++) villager.m_35311_().setItem(slot, new ItemStack(Items.f_42420_, 64));
        Host.press("GIFT");
        assertEquals(4, screen().m_6702_().size(), "bread, the page arrows and BACK: empty slots are not offered");
        press("bread x1");
        // The refused gift leaves the bread with Steve and the hearts at 10.
        assertEquals(1, steve.getInventory().getItem(1).m_41613_());
        assertEquals(10, NpcRelationshipData.hearts(villager, me));
    }
}
