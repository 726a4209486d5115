/*
 * Drives villager talk and command packets from a client player and checks both the server
 * villager and what the client saw. Spoken lines go through NpcChatRequestPacket and are answered
 * according to personality, parentage, squad membership and relationship, while
 * VillagerCommandPacket covers HUD commands such as recruiting, form slots and combat type.
 * Replies are read from the client chat list and state from the client copy of the villager; the
 * last test also checks that animation packets reach the client and that packets sent from the
 * client to set sync or animation are ignored.
 */
package com.example.villagerreplacer.network;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.Resources;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

class ChatAndCommandsTest {
    private final TestWorld world = new TestWorld();
    private final ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);

    /** A joined adult saiyan non-fighter with this name and personality, and no forms. */
    private Villager villager(String name, String personality, double x) {
        // The race, personality, combat type and removed form keys are written after
        // world.villager has already joined, so they override whatever the join rolled.
        Villager villager = world.villager(x, 64, 0);
        villager.m_6593_(Component.m_237113_(name));
        VillagerCharacterData.save(villager, VillagerCharacterData.createForRace("saiyan", "male"));
        villager.getPersistentData().m_128359_("dmz_personality", personality);
        villager.getPersistentData().m_128359_("dmz_combat_type", "NONE");
        for (String key : List.of(VillagerTrainingData.FORMS, "dmz_hud_form_1", "dmz_hud_form_2", "dmz_hud_form_3")) villager.getPersistentData().m_128473_(key);
        return villager;
    }

    private static List<String> shown() {
        return Minecraft.m_91087_().chat().stream().map(Component::getString).toList();
    }

    /** Says the line to the villager; what the client was shown in reply, or null. */
    private String say(Villager villager, String line) {
        int before = shown().size();
        world.send(new NpcChatRequestPacket(villager.m_19879_(), line));
        // Returns null when the chat list did not grow, which is how tests assert that a line drew
        // no reply.
        return shown().size() > before ? shown().get(shown().size() - 1) : null;
    }

    private void command(Villager villager, String command, String form, String group) {
        world.send(new VillagerCommandPacket(villager.m_19879_(), command, form, group));
    }

    /** The player's right-click on the villager, and the tick in which the state its HUD asks for arrives. */
    private void openHud(Villager villager) {
        Minecraft.m_91087_().m_91152_(null);
        world.tick(1);
        Host.rightClick(villager);
        world.tick(1);
    }

    private static CompoundTag client(Villager villager) {
        return TestWorld.onClient(villager).getPersistentData();
    }

    @Test
    void linesSentCloseTogetherGetOneOfflineReplyThatRaisesTheRelationship() throws InterruptedException {
        Villager bob = villager("Bob", "LOYAL", 3);
        // Two lines are sent back to back, and the expected memory holds them joined by a newline
        // as one user message with a single reply.
        world.send(new NpcChatRequestPacket(bob.m_19879_(), "hello there"));
        world.send(new NpcChatRequestPacket(bob.m_19879_(), "how is training?"));
        // The reply comes in real time rather than on a tick, so the loop sleeps 50 ms and ticks,
        // for up to 100 rounds, until the client shows something.
        for (int i = 0; i < 100 && shown().isEmpty(); i++) {
            Thread.sleep(50);
            world.tick(1);
        }
        List<NpcDialogueMemory.Message> memory = NpcDialogueMemory.get(bob, steve.m_20148_());
        // Memory must hold exactly the merged user line and the reply, and that reply's text is
        // what the client was shown after the name prefix.
        assertEquals(List.of(new NpcDialogueMemory.Message("user", "hello there\nhow is training?"), memory.get(1)), memory);
        assertEquals(List.of("Bob: " + memory.get(1).text()), shown());
        assertTrue(memory.get(1).text().matches("Hello\\..*|Hey there!.*|Oh, hi\\..*|Greetings!.*|Hi! I was.*|Well, look.*"), "a greeting");
        // One exchange raises the hearts from 0 to 1.
        assertEquals(1, NpcRelationshipData.hearts(bob, steve.m_20148_()));
    }

    @Test
    void spokenCommandsAreObeyedByPersonalityAndCarriedOut() {
        Villager stubborn = villager("Stubborn", "STUBBORN", 2);
        // A STUBBORN villager refuses a stranger, yet the refused line is still kept in dialogue
        // memory.
        assertEquals("Stubborn: Why should I? You could kidnap me.", say(stubborn, "Follow me!"));
        assertEquals("Follow me!", NpcDialogueMemory.get(stubborn, steve.m_20148_()).get(0).text(), "refusals are remembered");
        // Recording the player as father makes the same villager obey a differently worded follow
        // request.
        stubborn.getPersistentData().m_128362_("dmz_father_uuid", steve.m_20148_());
        assertEquals("Stubborn: All right.", say(stubborn, "come with me"), "a parent is obeyed");
        assertTrue(client(stubborn).m_128471_("dmz_following"));

        Villager bob = villager("Bob", "GULLIBLE", 4);
        assertEquals("Bob: Uhm... okay? I'll protect you.", say(bob, "Protect me"));
        assertTrue(VillagerCharacterData.isSquadMemberOf(bob, steve.m_20148_()));
        // The form has to be learned and put in a HUD slot before "transform!" can use it; the
        // client then sees ssj1 active with the ki.barrage_cast animation.
        VillagerTrainingData.addForm(bob, "ssgrades", "ssj1");
        VillagerTrainingData.setHudForm(bob, 2, "ssgrades", "ssj1");
        assertEquals("Bob: *powers up* Uhm... okay?", say(bob, "transform!"));
        assertEquals("ssj1", client(bob).m_128461_("dmz_active_form"));
        assertEquals("ki.barrage_cast", client(bob).m_128461_("dmz_npc_ki_animation"));
        assertEquals("Bob: Uhm... okay? Returning to base form.", say(bob, "transform back to base form"));
        // The zombie stands 6 blocks from bob at x 4, and "get them" makes it bob's target.
        Monster zombie = new Monster(EntityType.ZOMBIE, world.level);
        zombie.setPos(10, 64, 0);
        world.level.m_7967_(zombie);
        assertEquals("Bob: *gets into a defensive pose* I'm on it!", say(bob, "get them"));
        assertSame(zombie, bob.m_5448_());
    }

    @Test
    void threatsAreMetWithADefensivePoseAndAJokingApologyEndsInArrest() {
        Villager bob = villager("Bob", "GULLIBLE", 3);
        // A line that denies harm draws no reply at all.
        assertNull(say(bob, "I won't hurt you"), "a disclaimer is no threat");
        // Bob joins the squad first so the test can show that a threat makes it leave.
        VillagerCharacterData.joinSquad(bob, steve.m_20148_());
        assertEquals("Bob: *gets into a defensive pose* Back off. That's your only warning.", say(bob, "I'll kill you!"));
        assertFalse(VillagerCharacterData.isSquadMember(bob), "leaves its owner");
        assertSame(steve, bob.m_5448_());
        // Steve starts at 20 health, so any hit leaves him below it.
        assertTrue(steve.m_21223_() < 20.0f, "and strikes");
        // A threat aimed at children draws a family-defense reply from a different villager.
        assertEquals("Mum: *gets into a defensive pose* Don't threaten my child. I will defend my family!", say(villager("Mum", "GULLIBLE", -3), "I'm gonna hurt your kids"));
        assertNull(say(bob, "sorry"), "sorry alone is no apology");
        // Only an apology that claims a joke leads to the arrest, and the arrest order also goes
        // to the player's own messages.
        assertEquals("Bob: A threat isn't a joke. You're under arrest for thirty seconds.", say(bob, "Sorry, I was just joking"));
        assertTrue(steve.messages().stream().anyMatch(line -> line.getString().equals("Bob: Stop resisting! You are under arrest.")));
    }

    @Test
    void teachingOffersAreTakenWhenAffordable() {
        Resources points = steve.getCapability(StatsCapability.INSTANCE).orElse(null).getResources();
        points.setTrainingPoints(20);
        Villager bob = villager("Bob", "STUBBORN", 3);
        // Removing the skills key means kamehameha becomes the first trained skill, at index 0.
        bob.getPersistentData().m_128473_(VillagerTrainingData.SKILLS);
        assertEquals("Bob: I mean... sure! Teach me Kamehameha. I'll start practicing it!", say(bob, "I want to teach you the Kamehameha"));
        assertEquals(5, points.getTrainingPoints());
        assertEquals("kamehameha", client(bob).m_128437_("dmz_trained_skills", 10).m_128728_(0).m_128461_("id"));
        // 20 TP minus 15 for Kamehameha leaves 5, too little for final flash; once a baby, the
        // villager turns Masenko down as not ready.
        assertEquals("Bob: ...I don't want to learn it yet. I need more training first.", say(bob, "I want to teach you final flash"));
        bob.m_6863_(true);
        assertEquals("Bob: I don't think I'm ready to learn Masenko yet.", say(bob, "I want to teach you masenko"));
    }

    @Test
    void followCommandIsCarriedOutAndSyncedToTheClient() {
        Villager bob = villager("Bob", "STUBBORN", 3);
        command(bob, "follow", "", "");
        assertTrue(client(bob).m_128471_("dmz_following"));
        assertEquals(steve.m_20148_(), client(bob).m_128342_("dmz_follow_owner"));
    }

    @Test
    void villagerCommandsKeepTheirRules() {
        // Alex serves only as another army owner and another father.
        ServerPlayer alex = world.player("Alex", 1, 64, 1);
        Villager bob = villager("Bob", "LOYAL", 3);
        command(bob, "recruit", "", "");
        // Recruiting needs a group, and once Steve creates one the villager becomes a squad
        // member.
        assertEquals("Create and name a group before recruiting NPCs.", steve.messages().get(steve.messages().size() - 1).getString());
        PlayerGroupData.create(steve, "Red Ribbon", "ARMY");
        command(bob, "recruit", "", "");
        assertTrue(client(bob).m_128471_("dmz_squad_member"));
        // Once the villager belongs to Alex's army, Steve can neither order a planet claim nor
        // recruit it away.
        bob.getPersistentData().m_128362_("dmz_army_owner", alex.m_20148_());
        command(bob, "claim_planet", "", "");
        assertFalse(bob.getPersistentData().m_128471_("dmz_army_claim_order"), "only the army's owner orders it");
        command(bob, "recruit", "", "");
        assertEquals(alex.m_20148_(), bob.getPersistentData().m_128342_("dmz_army_owner"), "another army's recruit stays in it");

        // Assigning an unlearned form is ignored; after learning it, SSJ1 and SSGrades match
        // regardless of case and are stored as ssj1.
        command(bob, "assign_form_slot_3", "ssj1", "ssgrades");
        assertEquals("", VillagerTrainingData.hudForm(bob, 3), "not learned");
        VillagerTrainingData.addForm(bob, "ssgrades", "ssj1");
        command(bob, "assign_form_slot_3", "SSJ1", "SSGrades");
        assertEquals("ssj1", client(bob).m_128461_("dmz_hud_form_3"));
        command(bob, "force_form", "ssj1", "ssgrades");
        assertEquals("ssj1", client(bob).m_128461_("dmz_active_form"));
        // Cycling from the NONE type set by the helper gives GUARD.
        command(bob, "cycle_combat", "", "");
        assertEquals("GUARD", client(bob).m_128461_("dmz_combat_type"));

        // A baby whose father is Alex refuses a day-off order from Steve.
        bob.m_6863_(true);
        bob.getPersistentData().m_128362_("dmz_father_uuid", alex.m_20148_());
        command(bob, "day_off", "", "");
        assertFalse(bob.getPersistentData().m_128471_("dmz_day_off"), "another player's child");
    }

    @Test
    void syncAndAnimationsReachTheClientCopyAndAreRefusedFromTheClient() {
        Villager bob = villager("Bob", "LOYAL", 3);
        CompoundTag data = bob.getPersistentData();
        VillagerTrainingData.addForm(bob, "ssgrades", "ssj1");
        // These values exist only on the server until openHud has the client ask for the
        // villager's state.
        data.m_128405_("dmz_group_rank", 3);
        data.m_128405_("dmz_ai_need_food", 42);
        data.m_128362_("dmz_follow_owner", steve.m_20148_());
        openHud(bob);
        assertEquals("ssgrades:ssj1", client(bob).m_128437_("dmz_unlocked_forms", 8).m_128778_(0));
        assertEquals(3, client(bob).m_128451_("dmz_group_rank"));
        assertEquals(42, client(bob).m_128451_("dmz_ai_need_food"));
        // Removing the follow owner and opening the HUD again must also remove it from the client
        // copy, so a sync replaces the stored data rather than merging into it.
        data.m_128473_("dmz_follow_owner");
        openHud(bob);
        assertFalse(client(bob).m_128403_("dmz_follow_owner"), "stale links are dropped");

        // Sent from server to client with speed 0.05 and count 2 for the melee packet and count 1
        // for the ki packet; the expected values fit a factor of three: speed 0.15, melee until
        // now + 6 and ki until now + 3.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> steve), new VillagerMeleeAnimationPacket(bob.m_19879_(), "combat.kick", 0.05f, 2));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> steve), new VillagerKiAnimationPacket(bob.m_19879_(), "ki.kameha_cast", true, 1));
        world.tick(1);
        int now = TestWorld.onClient(bob).f_19797_;
        assertEquals(0.15f, client(bob).getFloat("dmz_npc_melee_speed"));
        assertEquals(now + 6, client(bob).m_128454_("dmz_npc_melee_until"));
        assertEquals(now + 3, client(bob).m_128454_("dmz_npc_ki_until"));

        CompoundTag forged = new CompoundTag();
        forged.m_128359_("Race", "forged");
        // Both packets are sent from the client side and dropped, so the race stays saiyan and the
        // melee animation stays combat.kick.
        world.send(new VillagerReplacerClientSync(bob.m_19879_(), forged));
        world.send(new VillagerMeleeAnimationPacket(bob.m_19879_(), "forged", 1.0f, 10));
        assertEquals("saiyan", client(bob).m_128461_("dmz_race"), "a client cannot send the sync");
        assertEquals("combat.kick", client(bob).m_128461_("dmz_npc_melee_animation"));
    }
}
