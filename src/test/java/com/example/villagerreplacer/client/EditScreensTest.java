/*
 * Drives the villager HUD's edit screens through the test host's clicks, presses and typing:
 * appearance, inventory and clothing, and a parent naming a child. Each test places a client
 * player at x=0 and a villager at x=2 built by Hands.villager, then opens the HUD with Hands.hud
 * and clicks a tab by its texture point. world.tick carries the screen's packet to the server, and
 * the test then reads the villager's server data and, where shown, the client copy. Other checks
 * skip the screens and send packets with world.send to show what the server refuses: a sender
 * moved away, an unknown item, a refused slot and a renamer who is not the father.
 */
package com.example.villagerreplacer.client;

import static com.example.villagerreplacer.client.Hands.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.client.gui.*;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.*;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class EditScreensTest {
    private final TestWorld world = new TestWorld();

    @Test
    void appearanceEditorStepsPartsWithinTheRaceAndSavesTypedColours() {
        world.clientPlayer("Steve", 0, 64, 0);
        Villager nail = villager(world, "Nail", "namekian", 2);
        var own = VillagerCharacterData.get(nail);
        // The head bone is changed and saved on the server before the HUD opens, so the screen
        // must show the stored value, and the final assertion shows that SAVE keeps it.
        own.setActiveHeadBone("head_alt");
        VillagerCharacterData.save(nail, own);
        hud(world, nail);
        // Texture point 332,118 maps to about 145.8, 49.5 on screen: 74 + 332*332/1536 and 24 +
        // 118*221/1024.
        clickHud(332, 118);
        assertInstanceOf(VillagerAppearanceScreen.class, screen());
        assertTrue(shown().containsAll(List.of("NAMEKIAN", "Body: 0", "Eyes: 0", "#72C96B", "Head detail: head_alt")));
        // Namekian bodies run 0..2, so the third step wraps to the first.
        for (String part : List.of("Body: 0", "Body: 1", "Body: 2", "Body: 0", "Eyes: 0")) Host.press(part);
        // retype clears up to 40 characters first, so the default colour is fully replaced. The
        // assertion below expects the bare "1a2b3c" to be stored as "#1A2B3C".
        retype("Main colour", "1a2b3c");
        // "#12" is too short to be a colour, and the expected eye colour afterwards is still
        // "#222629".
        retype("Eyes", "#12");
        Host.press("SAVE");
        // SAVE returns to the HUD menu at once, but the change reaches the server only after the
        // next tick.
        assertInstanceOf(ChildEditMenuScreen.class, screen());
        world.tick(1);

        var look = VillagerCharacterData.get(nail);
        // Body 1 and eyes 1 follow from the presses: body goes 0 to 1 to 2, wraps to 0, then to 1,
        // and eyes go from 0 to 1. The race stays namekian.
        assertEquals(List.of("namekian", 1, 1, "#1A2B3C", "#222629", "head_alt"), List.of(look.getRaceName(), look.getBodyType(), look.getEyesType(), look.getBodyColor(), look.getEye1Color(), look.getActiveHeadBone()));
        assertTrue(nail.getPersistentData().m_128471_(VillagerCharacterData.PLAYER_APPEARANCE_EDITED));
        // The saved colour also reaches the client-side villager returned by TestWorld.onClient.
        assertEquals("#1A2B3C", VillagerCharacterData.get(TestWorld.onClient(nail)).getBodyColor());
    }

    @Test
    void appearanceEditsKeepTheRaceAndNeedANearbySender() {
        ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
        Villager goku = villager(world, "Goku", "saiyan", 2);
        // The tag is built for the namekian race, yet the server keeps Goku saiyan and takes only
        // the colour.
        CompoundTag edit = VillagerCharacterData.createForRace("namekian", "male").save();
        edit.m_128359_("BodyColor", "#00FF00");
        // No tick follows a world.send, so the packet takes effect at once.
        world.send(new UpdateVillagerAppearancePacket(goku.getId(), edit));
        assertEquals(List.of("saiyan", "#00FF00"), List.of(VillagerCharacterData.get(goku).getRaceName(), VillagerCharacterData.get(goku).getBodyColor()));
        // At x=20 Steve stands 18 blocks from Goku at x=2, and the blue edit sent from there
        // leaves the colour green.
        steve.setPos(20, 64, 0);
        edit.m_128359_("BodyColor", "#0000FF");
        world.send(new UpdateVillagerAppearancePacket(goku.getId(), edit));
        assertEquals("#00FF00", VillagerCharacterData.get(goku).getBodyColor());
    }

    @Test
    void inventoryTabShowsTheSyncedInventoryAndDressesASlot() {
        world.clientPlayer("Steve", 0, 64, 0);
        Villager bob = villager(world, "Bob", "human", 2);
        // Both stacks go into the villager's own inventory before the HUD opens, so the sync that
        // the HUD asks for carries them to the client.
        bob.m_35311_().m_19173_(new ItemStack(Items.GOLDEN_HELMET));
        bob.m_35311_().m_19173_(new ItemStack(Items.f_42405_, 3));
        hud(world, bob);
        // Texture point 1191,107 (about 331.4, 47.1 on screen) is the inventory tab.
        clickHud(1191, 107);
        assertInstanceOf(VillagerInventoryScreen.class, screen());
        assertTrue(shown().containsAll(List.of("Bob's inventory", "golden_helmet x1", "wheat x3", "HEAD: Nothing")));
        // Pressing the empty HEAD slot steps to the next choice, the first carried item, which is
        // the golden helmet.
        Host.press("HEAD: Nothing");
        world.tick(1);
        // The choice is stored as an item id under dmz_clothes_head, and the villager also wears
        // the item.
        assertEquals("minecraft:golden_helmet", bob.getPersistentData().m_128461_("dmz_clothes_head"));
        assertSame(Items.GOLDEN_HELMET, bob.getItemBySlot(EquipmentSlot.HEAD).m_41720_());
        assertTrue(shown().contains("HEAD: minecraft:golden_helmet"));
    }

    @Test
    void clothingChoicesWrapAndTheServerRefusesUnknownItemsAndSlots() {
        world.clientPlayer("Steve", 0, 64, 0);
        Villager bob = villager(world, "Bob", "human", 2);
        bob.m_35311_().m_19173_(new ItemStack(Items.GOLDEN_HELMET));
        hud(world, bob);
        clickHud(1191, 107);
        // Nothing, each carried item (the helmet, the wallet's emeralds), then nothing again; each
        // frame relabels the slots from the last sync.
        for (String worn : List.of("Nothing", "minecraft:golden_helmet", "minecraft:emerald")) {
            // Host.press fails when no widget shows the label, so the screen is rendered first to
            // pick up the labels from the last sync.
            Host.render();
            Host.press("HEAD: " + worn);
            world.tick(1);
        }
        // Three presses go from Nothing to the helmet, from the helmet to the emerald, and from
        // the emerald back to Nothing. This leaves an empty stored id and an empty head slot.
        assertEquals("", bob.getPersistentData().m_128461_("dmz_clothes_head"));
        assertTrue(bob.getItemBySlot(EquipmentSlot.HEAD).m_41619_());

        // The first request names an item that does not exist, and the second puts the helmet in a
        // slot the server refuses. Neither the stored chest id nor the held item changes.
        world.send(new UpdateVillagerClothingPacket(bob.getId(), "CHEST", "minecraft:no_such_item"));
        world.send(new UpdateVillagerClothingPacket(bob.getId(), "MAINHAND", "minecraft:golden_helmet"));
        assertEquals("", bob.getPersistentData().m_128461_("dmz_clothes_chest"));
        assertTrue(bob.getItemBySlot(EquipmentSlot.MAINHAND).m_41619_());
    }

    @Test
    void aParentNamesTheirChildFromTheBiography() {
        ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
        Villager child = villager(world, "Namekian Child", "namekian", 2);
        child.m_6863_(true);
        // Steve's UUID stored as the father is what makes him a parent of this child.
        child.getPersistentData().m_128362_("dmz_father_uuid", steve.getUUID());
        hud(world, child);
        // Texture point 1333,107 is the biography tab.
        clickHud(1333, 107);
        Host.press("NAME CHILD");
        assertInstanceOf(RenameChildScreen.class, screen());
        // A name made only of spaces counts as blank. SAVE then keeps the rename screen open and
        // sends nothing.
        retype("Child name", "   ");
        Host.press("SAVE");
        assertInstanceOf(RenameChildScreen.class, screen(), "a blank name sends nothing");
        retype("Child name", "Dende");
        Host.press("SAVE");
        // A valid name returns to the biography. The server renames the child on the next tick,
        // and the biography then shows the new name.
        assertInstanceOf(VillagerBioScreen.class, screen());
        world.tick(1);
        assertEquals("Dende", child.m_7755_().getString());
        assertTrue(shown().contains("Dende"));
    }

    @Test
    void onlyAParentMayRename() {
        world.clientPlayer("Steve", 0, 64, 0);
        Villager child = villager(world, "Kid", "namekian", 2);
        child.m_6863_(true);
        // A random father UUID matches no player, so Steve is not a parent.
        child.getPersistentData().m_128362_("dmz_father_uuid", UUID.randomUUID());
        // Steve is not the father: he sees the child as it is, but his biography has no NAME CHILD
        // button and the server refuses him.
        hud(world, child);
        clickHud(1333, 107);
        assertTrue(shown().contains("Race: Namekian"));
        // Host.press throws IllegalArgumentException when no widget carries the label, which
        // proves the button is missing.
        assertThrows(IllegalArgumentException.class, () -> Host.press("NAME CHILD"));
        // The packet sent directly, without the screen, is refused, and the name stays "Kid".
        world.send(new RenameChildPacket(child.getId(), "Stolen"));
        assertEquals("Kid", child.m_7755_().getString());
    }
}
