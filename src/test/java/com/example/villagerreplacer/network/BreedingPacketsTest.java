/*
 * Sends breeding and gender packets as a client player, then checks the world, the player's stats
 * and the chat the player was sent. The race set on the player's character picks the path: a
 * Namekian egg placed under the player that hatches after 1200 ticks, Cell Juniors paid in
 * training points and capped at ten, a frost-demon child paid in held flesh, and custom races read
 * from JSON profiles written into the test config folder. Most checks read the last chat line
 * through told and the villagers within three blocks of the player through children.
 */
package com.example.villagerreplacer.network;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class BreedingPacketsTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer player = world.clientPlayer("Piccolo", 0, 64, 0);
    private final StatsData stats = player.getCapability(StatsCapability.INSTANCE).orElse(null);

    private void egg(String name, String mode, int amount) {
        world.send(new CreateNamekianEggPacket(name, new CompoundTag(), mode, amount));
    }

    private String told() {
        // The newest message sent to the player; it throws if no message has been sent yet.
        return player.messages().get(player.messages().size() - 1).getString();
    }

    private List<Villager> children() {
        // A box on the player's block, grown by 3 in each direction, so only villagers spawned
        // near the player count.
        return world.level.m_45976_(Villager.class, new AABB(player.m_20183_()).m_82400_(3));
    }

    private void learnBreedingKi() {
        for (String skill : List.of("kicontrol", "kimanipulation", "ki_infusion")) stats.getSkills().learn(skill);
    }

    private static void customRace(String json) throws Exception {
        // Custom-race profiles live as one JSON file per race in this folder under the config
        // path; the file name matches the zetan race the tests set.
        Path folder = Files.createDirectories(TestWorld.CONFIG.resolve("villager_replacer/dragonminez_CUSTOM_races"));
        Files.writeString(folder.resolve("zetan.json"), json);
    }

    @Test
    void namekiansEggIsPlacedBelowThemAndHatchesTheirChildAfterAMinute() {
        stats.getCharacter().setRace("Namekian");
        CompoundTag look = new CompoundTag();
        look.m_128359_("BodyColor", "#123456");
        world.send(new CreateNamekianEggPacket("Nail", look, "", 1));
        // The egg takes the block at the player's feet, y 64, and the player is lifted to stand at
        // y 65 on top of it.
        assertSame(ModBlocks.NAMEKIAN_EGG.get(), world.level.m_8055_(new BlockPos(0, 64, 0)).m_60734_());
        assertEquals(65.0, player.m_20186_(), 1e-9, "lifted onto the egg");
        assertEquals(9, stats.getStats().getStrength(), "the egg costs 5% of each stat");
        assertEquals("A Namekian egg has been created. It will hatch in one minute.", told());

        // 1200 ticks is the minute named in the message; the hatched child takes the egg's name
        // and body color and records the player as its father.
        world.tick(1200);
        Villager child = children().get(0);
        assertEquals("Nail", child.m_7755_().getString());
        assertEquals("#123456", VillagerCharacterData.get(child).getBodyColor());
        assertEquals(player.m_20148_(), child.getPersistentData().m_128342_("dmz_father_uuid"));
    }

    @Test
    void eggIsRefusedToOtherRacesWithoutRoomAndDuringTheCooldown() {
        egg("", "", 1);
        assertTrue(told().startsWith("Only a Namekian player can create this egg."));
        stats.getCharacter().setRace("namekian");
        // Stone in the block at the player's feet leaves no room, so this request is refused.
        world.level.m_7731_(new BlockPos(0, 64, 0), Blocks.STONE.m_49966_(), 3);
        egg("", "", 1);
        assertEquals("There is no room directly beneath you for the egg.", told());
        // The egg at x 10 succeeds, so the request at x 20 hits the cooldown and no block is
        // placed there.
        player.setPos(10, 64, 0);
        egg("", "", 1);
        player.setPos(20, 64, 0);
        egg("", "", 1);
        assertEquals("You must wait before creating another Namekian egg.", told());
        assertTrue(world.level.m_8055_(new BlockPos(20, 64, 0)).isAir());
    }

    @Test
    void bioAndroidPaysTrainingPointsForUpToTenCellJuniorsWhoKeepTheirLook() {
        stats.getCharacter().setRace("bio-android");
        stats.getResources().setTrainingPoints(150);
        // Three requests in turn: refused for lacking the three ki skills, then refused because 2
        // juniors cost 200 and only 150 TP are held, then paid from 250 TP, leaving 50.
        egg("", "", 2);
        assertEquals("Cell Junior creation requires Ki Control, Ki Manipulation, and Ki Infusion.", told());
        learnBreedingKi();
        egg("", "", 2);
        assertEquals("Creating 2 Cell Juniors costs 200 TP.", told());
        stats.getResources().setTrainingPoints(250);
        egg("", "", 2);
        assertEquals("2 Cell Junior(s) created (2/10).", told());
        assertEquals(50, stats.getResources().getTrainingPoints());
        assertEquals(2, children().size());
        for (Villager junior : children()) {
            assertEquals("#3278FF", VillagerCharacterData.get(junior).getBodyColor(), "the join event kept the junior look");
            // Type 10 is the NBT compound type, so the adult look is kept as a full tag for when
            // the junior grows up, while the junior itself keeps the junior body color.
            assertTrue(junior.getPersistentData().m_128425_("dmz_cell_junior_adult_appearance", 10));
        }
        // With the count forced to 9, a request for three makes only one, reaching the cap of 10,
        // and the next request is refused.
        player.getPersistentData().m_128405_("dmz_bioandroid_child_count", 9);
        stats.getResources().setTrainingPoints(1000);
        egg("", "", 3);
        assertEquals("1 Cell Junior(s) created (10/10).", told());
        egg("", "", 1);
        assertEquals("You already created the maximum of 10 Cell Juniors.", told());
    }

    @Test
    void frostDemonTradesHeldFleshForAChild() {
        stats.getCharacter().setRace("Arcosian");
        learnBreedingKi();
        // Bread in the main hand is refused; with two rotten flesh, one is used and one stays in
        // hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 2));
        egg("", "", 1);
        assertEquals("Hold flesh in your main hand to create the child.", told());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ROTTEN_FLESH, 2));
        egg("", "", 1);
        assertEquals("frostdemon", VillagerCharacterData.get(children().get(0)).getRaceName());
        assertEquals("Frost Demon Child", children().get(0).m_7755_().getString());
        assertEquals(1, player.m_21205_().m_41613_());
    }

    @Test
    void customRaceWithBreedingGetsAChildBornTheProfilesWayOrTheRequestedOne() throws Exception {
        stats.getCharacter().setRace("zetan");
        // With the packet's mode empty, the profile's EGG mode decides how the child is born; a
        // later request naming Magical gets a magical birth instead.
        customRace("{\"Race\": \"zetan\", \"Enabled\": true, \"BreedingEnabled\": true, \"BreedingMode\": \"EGG\"}");
        egg("", "", 1);
        assertEquals("Your egg-born custom-race child has arrived.", told());
        assertEquals("zetan", children().get(0).getPersistentData().m_128461_("dmz_race"));
        egg("Zee", "Magical", 1);
        assertEquals("You must wait before creating another child.", told());
        assertEquals(1, children().size());
        // 6000 ticks is enough to clear the cooldown that refused the second request.
        world.tick(6000);
        egg("Zee", "Magical", 1);
        assertEquals("Your magical-born custom-race child has arrived.", told());
    }

    @Test
    void genderPacketSetsThePlayersGenderWithinTheRaceRules() throws Exception {
        // Gender text is taken in any case and stored in lower case, both on the character and
        // under dmz_player_sex.
        world.send(new SetPlayerGenderPacket("FEMALE"));
        assertEquals("female", stats.getCharacter().getGender());
        assertEquals("female", player.getPersistentData().m_128461_("dmz_player_sex"));
        stats.getCharacter().setRace("Namekian");
        world.send(new SetPlayerGenderPacket("female"));
        assertEquals("male", stats.getCharacter().getGender(), "namekians are male");
        // This profile sets only Race and Gender, with no Enabled key, and its Female rule still
        // overrides the requested male.
        customRace("{\"Race\": \"zetan\", \"Gender\": \"Female\"}");
        stats.getCharacter().setRace("Zetan");
        world.send(new SetPlayerGenderPacket("male"));
        assertEquals("female", stats.getCharacter().getGender(), "the profile's rule wins, enabled or not");
    }

    @Test
    void produceVillagerPacketAddsAVillagerAtThePlayerThatTheJoinEventSetsUp() {
        // The villager appears at the player's x of 0 and the join handling gives it race data and
        // the combat AI.
        world.send(new ProduceVillagerPacket());
        Villager made = children().get(0);
        assertEquals(0.0, made.m_20185_(), 1e-9);
        assertTrue(VillagerCharacterData.hasRaceData(made) && made.getPersistentData().m_128471_("dmz_combat_ai_installed"));
    }
}
