/*
 * Drives villager conversations end to end. Lines typed through Host.chat by the client player
 * either go to public chat or to a nearby villager. The villager's replies show up in the client
 * chat list that shown() reads. The first test covers how naming a villager opens a conversation,
 * that the conversation keeps later lines out of public chat, and that distance ends it. The
 * second test points the dialogue settings at a local ChatServer and checks replies for two
 * request formats, then checks the fallback when nothing answers. Replies arrive after a real-time
 * delay, so both tests poll with waitForReply rather than a fixed tick count.
 */
package com.example.villagerreplacer.conversation;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.NpcDialogueConfig;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.ChatServer;
import standin.Host;

class ConversationTest {
    private final TestWorld world = new TestWorld();

    /**
     * Places the villager three blocks from where each test spawns its player, close enough to
     * talk. Its personality and combat type are fixed in persistent data, so every run uses the
     * same villager profile.
     */
    private Villager bob() {
        Villager bob = world.villager(3, 64, 0);
        bob.m_6593_(Component.m_237113_("Bob"));
        bob.getPersistentData().m_128359_("dmz_personality", "GULLIBLE");
        bob.getPersistentData().m_128359_("dmz_combat_type", "NONE");
        return bob;
    }

    /**
     * Returns the client chat history as plain strings in arrival order, so the first reply is at
     * index 0.
     */
    private static List<String> shown() {
        return Minecraft.m_91087_().chat().stream().map(Component::getString).toList();
    }

    /** Waits out the chat pipeline's real-time bundling delay, ticking the game meanwhile. */
    private void waitForReply(int lines) throws InterruptedException {
        // Polls at most 100 times with a 50 ms sleep and one tick each, so it gives up after about
        // five seconds. The caller's next assertion then reports whatever did arrive.
        for (int i = 0; i < 100 && shown().size() < lines; i++) {
            Thread.sleep(50);
            world.tick(1);
        }
    }

    @Test
    void aLineNamingAVillagerStartsAConversationThatCarriesOnPrivately() throws Exception {
        ServerPlayer player = world.clientPlayer("Steve", 0, 64, 0);
        Villager bob = bob();
        ServerPlayer other = world.player("Alex", 1, 64, 1);
        world.tick(1);

        // "bobcat" contains the name only inside a word, so no conversation opens. The check below
        // shows the next line still reached Alex as ordinary public chat.
        Host.chat("the bobcat ran off");
        world.tick(2);
        Host.chat("anyone?");
        world.tick(1);
        assertTrue(other.messages().stream().anyMatch(line -> line.getString().equals("<Steve> anyone?")), "a name inside a word starts no conversation");
        // Naming Bob at the start of the line opens the conversation. The follow request also sets
        // dmz_following and stores Steve's UUID as the follow owner.
        Host.chat("Bob, follow me");
        world.tick(2);
        assertEquals(List.of("Bob: Uhm... okay?"), shown());
        assertTrue(bob.getPersistentData().m_128471_("dmz_following"));
        assertEquals(player.getUUID(), bob.getPersistentData().m_128342_("dmz_follow_owner"));

        // This line names nobody but still goes to Bob because the conversation is open. So a
        // second line must appear, and Alex must not see the text.
        Host.chat("hello there");
        waitForReply(2);
        assertEquals(2, shown().size());
        assertTrue(shown().get(1).startsWith("Bob: "), shown().get(1));
        assertTrue(other.messages().stream().noneMatch(line -> line.getString().contains("hello there")), "the line went to Bob, not to public chat");

        // At x 40 Bob is out of range, so this tick ends the conversation and the next "anyone?"
        // is public again.
        bob.setPos(40, 64, 0);
        world.tick(1);
        Host.chat("anyone?");
        world.tick(1);
        assertTrue(other.messages().stream().anyMatch(line -> line.getString().equals("<Steve> anyone?")), "out of range, the conversation has ended");
    }

    @Test
    void theEnabledDialogueServiceAnswersInBothRequestShapesAndFallsBackWhenUnreachable() throws Exception {
        // The settings folder must exist before the dialogue file can be written into it.
        Files.createDirectories(TestWorld.CONFIG.resolve("villager_replacer"));
        // Port 0 lets the server pick a free port, which chat.port() then feeds into the endpoint.
        // Try-with-resources stops the server when the test ends.
        try (ChatServer chat = ChatServer.start(0)) {
            Files.writeString(TestWorld.CONFIG.resolve("villager_replacer/npc_dialogue.json"), "{\"enabled\": true, \"provider\": \"ollama\", \"model\": \"tiny\","
                    + " \"endpoint\": \"http://localhost:" + chat.port() + "/api/chat\"}");
            world.clientPlayer("Steve", 0, 64, 0);
            bob();
            world.tick(1);
            Host.chat("Bob, how is the harvest?");
            waitForReply(1);
            // The expected text echoes the model name, the message count and the player's line.
            // Here the request carried two messages.
            assertEquals("Bob: tiny heard 2 messages. You said: Bob, how is the harvest?", shown().get(0));

            // The loaded config object is edited in place without rewriting the file. The next
            // request must therefore read provider and endpoint from this same instance when it is
            // sent.
            NpcDialogueConfig config = NpcDialogueConfig.get();
            config.provider = "openai";
            config.endpoint = "http://localhost:" + chat.port() + "/v1/chat/completions";
            Host.chat("and the weather?");
            waitForReply(2);
            // The count rises from 2 to 4, so this request also carries the earlier line and Bob's
            // reply.
            assertEquals("Bob: tiny heard 4 messages. You said: and the weather?", shown().get(1));

            // Nothing listens on port 1, so the request fails and Bob answers with the fixed
            // unavailable line.
            config.endpoint = "http://localhost:1/api/chat";
            Host.chat("are you there?");
            waitForReply(3);
            assertTrue(shown().get(2).startsWith("Bob: I tried to answer, but my AI connection is unavailable."), shown().get(2));
        }
    }
}
