/*
 * Tests the packets behind the player's villager screens: stat edits, training, parental
 * permissions, renaming, appearance and clothing edits, and relationship actions. Each test
 * instance makes bob a male saiyan with every stat at 5, no skills or forms and 0 villager TP,
 * then sends packets as the client player and reads the server villager, the player's training
 * points and the client copy. The tests show stat costs drawn from the villager's TP before the
 * player's, and requests about a baby ignored unless they come from its parent.
 */
package com.example.villagerreplacer.network;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.Resources;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class PlayerScreenPacketsTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
    private final Resources tp = steve.getCapability(StatsCapability.INSTANCE).orElse(null).getResources();
    /** A joined saiyan 3 blocks away with every stat at 5, no skills, forms or training points. */
    private final Villager bob = world.villager(3, 64, 0);
    private final int id = bob.m_19879_();

    PlayerScreenPacketsTest() {
        VillagerCharacterData.save(bob, VillagerCharacterData.createForRace("saiyan", "male"));
        // Seventeen values, one for each stat component.
        VillagerStatsData.set(bob, new VillagerStatsData.Values(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5));
        bob.getPersistentData().m_128473_(VillagerTrainingData.SKILLS);
        bob.getPersistentData().m_128473_(VillagerTrainingData.FORMS);
        VillagerTPData.set(bob, 0);
    }

    private void sendStats(int strength, int speed) {
        // Only strength and speed vary; every other stat is sent as 5, matching bob's starting
        // values, so only those two change the cost.
        world.send(new UpdateChildDataPacket(id, "majin", strength, 5, 5, 5, 5, 5, speed, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5));
    }

    private void train(String type, String group, String form) {
        // The trailing zeros include a price sent by the client, which the server ignores in
        // favour of the catalog price.
        world.send(new TrainVillagerPacket(id, type, group, form, "", "", 0, 0, 0, 0));
    }

    private CompoundTag client() {
        return TestWorld.onClient(bob).getPersistentData();
    }

    @Test
    void statPointsArePaidFromTheVillagerFirstRefundedOnLoweringAndRefusedWhenUnpaid() {
        VillagerTPData.set(bob, 4);
        tp.setTrainingPoints(10);
        // Raising strength from 5 to 15 costs 10: the villager's 4 are spent first, then 6 of
        // Steve's 10, leaving him 4.
        sendStats(15, 5);
        assertEquals(0, VillagerTPData.get(bob));
        assertEquals(4, tp.getTrainingPoints());
        assertEquals(15, client().m_128451_("dmz_stat_strength"));
        // Speed −100 is clamped to 0, so the refund is 5 for strength 15 to 10 plus 5 for speed 5
        // to 0, and both go to the villager's TP.
        sendStats(10, -100);
        assertEquals(10, VillagerTPData.get(bob), "5 + 5 back, counted on the clamped values");
        // Strength 10 to 40 needs 30, but the villager's 10 and Steve's 4 make only 14, so the
        // edit is refused entirely.
        sendStats(40, 0);
        assertEquals(10, VillagerStatsData.get(bob).strength(), "30 points cost more than the 14 available");
        bob.m_6863_(true);
        // A random father UUID means Steve is not the parent, so the baby's stats stay as they
        // are.
        bob.getPersistentData().m_128362_("dmz_father_uuid", UUID.randomUUID());
        sendStats(12, 0);
        assertEquals(10, VillagerStatsData.get(bob).strength(), "another father's child");
    }

    @Test
    void trainingChargesTheCatalogPriceAndFormsGoToSlotsAndActivateOnlyWhenLearned() {
        tp.setTrainingPoints(20);
        train("skill", "", "kamehameha");
        // Training the same skill twice charges only once: 20 − 15 = 5.
        train("skill", "", "kamehameha");
        assertEquals(5, tp.getTrainingPoints(), "the catalog's 15 once, not the client's 0");
        assertEquals("kamehameha", client().m_128437_("dmz_trained_skills", 10).m_128728_(0).m_128461_("id"));

        tp.setTrainingPoints(119);
        train("form", "ssgrades", "ssj2");
        // ssj2 costs 20 plus 10 per unlock level, 120 at level 10, so 119 TP is one short.
        assertFalse(VillagerTrainingData.hasForm(bob, "ssgrades", "ssj2"), "20 + 10 per unlock level 10 = 120");
        tp.setTrainingPoints(120);
        // Assigning an unlearned form to a slot buys it first for 120 TP, and moving it to slot 1
        // afterwards costs nothing more.
        train("form_assign_slot_2", "ssgrades", "ssj2");
        assertEquals("ssj2", client().m_128461_("dmz_hud_form_2"));
        train("form_assign_slot_1", "ssgrades", "ssj2");
        assertEquals("ssj2", client().m_128461_("dmz_hud_form_1"), "a learned form is not paid twice");
        tp.setTrainingPoints(500);
        // kaioken is a stack form, so it is kept off the HUD even with 500 TP on hand.
        train("form_assign_slot_3", "kaioken", "kaioken");
        assertEquals("", VillagerTrainingData.hudForm(bob, 3), "stack forms stay off the HUD");

        // ssj3 was never learned, so nothing becomes active; the learned ssj2 activates with the
        // transf.ssj animation.
        train("activate_form", "ssgrades", "ssj3");
        assertEquals("", bob.getPersistentData().m_128461_("dmz_active_form"));
        train("activate_form", "ssgrades", "ssj2");
        assertEquals("ssj2", client().m_128461_("dmz_active_form"));
        assertEquals("transf.ssj", client().m_128461_("dmz_npc_melee_animation"));
    }

    @Test
    void aMothersBabyTakesOrdersRestatsAndTrainingOnlyFromHer() {
        ServerPlayer alex = world.player("Alex", 1, 64, 1);
        for (ServerPlayer mother : List.of(alex, steve)) mother.getCapability(StatsCapability.INSTANCE).orElse(null).getCharacter().setGender("female");
        tp.setTrainingPoints(20);
        bob.m_6863_(true);
        // Each round records a new mother; while Alex is the mother, Steve's follow, stat and
        // training requests all fail, and once Steve is recorded all three succeed.
        for (ServerPlayer mother : List.of(alex, steve)) {
            VillagerCharacterData.recordPlayerParent(bob, mother);
            world.send(new VillagerCommandPacket(id, "follow", "", ""));
            sendStats(6, 5);
            train("skill", "", "kamehameha");
            boolean hers = mother == steve;
            assertEquals(List.of(hers, hers ? 6 : 5, hers), List.of(bob.getPersistentData().m_128471_("dmz_following"),
                    VillagerStatsData.get(bob).strength(), VillagerTrainingData.hasSkill(bob, "kamehameha")));
        }
    }

    @Test
    void onlyAParentRenamesTheChild() {
        bob.m_6593_(Component.m_237113_("Kid"));
        // Steve is not yet a parent, so this rename is ignored; after he is recorded as mother, a
        // blank name is ignored as well.
        world.send(new RenameChildPacket(id, "Stranger's pick"));
        bob.getPersistentData().m_128362_("dmz_mother_uuid", steve.m_20148_());
        world.send(new RenameChildPacket(id, "   "));
        assertEquals("Kid", bob.m_7755_().getString());
        world.send(new RenameChildPacket(id, "  Gohan the Great and Very Strong Son  "));
        // Leading spaces are dropped and the rest is cut to 32 characters, which keeps the space
        // before "Son".
        assertEquals("Gohan the Great and Very Strong ", bob.m_7755_().getString());
    }

    @Test
    void appearanceAndClothingEditsAreTakenWithinTheirLimits() {
        CompoundTag edit = new CompoundTag();
        // The edit asks for majin and female, but only the body color is taken; the villager keeps
        // its race and gender.
        edit.m_128359_("Race", "majin");
        edit.m_128359_("Gender", "female");
        edit.m_128359_("BodyColor", "#ABCDEF");
        world.send(new UpdateVillagerAppearancePacket(id, edit));
        assertEquals("#ABCDEF", client().m_128469_("dmz_character").m_128461_("BodyColor"));
        assertEquals(List.of("saiyan", "male"), List.of(client().m_128461_("dmz_race"), client().m_128461_("dmz_gender")), "the villager keeps its race and gender");

        world.send(new UpdateVillagerClothingPacket(id, "HEAD", "minecraft:golden_helmet"));
        assertEquals("minecraft:golden_helmet", client().m_128461_("dmz_clothes_head"));
        assertSame(Items.GOLDEN_HELMET, bob.getItemBySlot(EquipmentSlot.HEAD).m_41720_());
        // An unknown item id and an unknown slot name are both ignored, so the helmet stays
        // stored, while an empty id for a valid slot empties it.
        world.send(new UpdateVillagerClothingPacket(id, "HEAD", "minecraft:no_such_hat"));
        world.send(new UpdateVillagerClothingPacket(id, "HAT", ""));
        assertEquals("minecraft:golden_helmet", bob.getPersistentData().m_128461_("dmz_clothes_head"));
        world.send(new UpdateVillagerClothingPacket(id, "HEAD", ""));
        assertTrue(bob.getItemBySlot(EquipmentSlot.HEAD).m_41619_());
    }

    @Test
    void relationshipActionsFollowHeartsAndEachAnswerReachesTheClient() {
        // Every action sends an answer to the client, so RelationshipClientState reflects the
        // server after each send.
        world.send(new RelationshipActionPacket(id, "QUERY", -1));
        assertEquals(new RelationshipClientState.State(0, "stranger"), RelationshipClientState.get(id));
        steve.getInventory().setItem(0, new ItemStack(Items.BREAD, 2));
        // Slot 0 holds bread worth 25 hearts and one bread moves into the villager's inventory;
        // slot 5 is empty and gives nothing.
        world.send(new RelationshipActionPacket(id, "GIFT", 0));
        world.send(new RelationshipActionPacket(id, "GIFT", 5));
        assertEquals(25, RelationshipClientState.get(id).hearts(), "food is worth 25, an empty slot nothing");
        assertEquals(1, TestWorld.onClient(bob).m_35311_().m_18947_(Items.BREAD));

        // At 25 hearts engagement needs 750, and marriage without an engagement fails.
        world.send(new RelationshipActionPacket(id, "ENGAGE", -1));
        world.send(new RelationshipActionPacket(id, "MARRY", -1));
        assertEquals("stranger", RelationshipClientState.get(id).status(), "engagement needs 750 hearts, marriage an engagement");
        // 25 + 800 = 825 hearts; engage then marry succeeds, and the later ENGAGE leaves the
        // married status in place, while RIVAL sets the hearts to −100.
        NpcRelationshipData.add(bob, steve.m_20148_(), 800);
        world.send(new RelationshipActionPacket(id, "ENGAGE", -1));
        world.send(new RelationshipActionPacket(id, "MARRY", -1));
        world.send(new RelationshipActionPacket(id, "ENGAGE", -1));
        assertEquals(new RelationshipClientState.State(825, "married"), RelationshipClientState.get(id));
        world.send(new RelationshipActionPacket(id, "RIVAL", -1));
        assertEquals(new RelationshipClientState.State(-100, "rival"), RelationshipClientState.get(id));
    }
}
