/*
 * Handles chat that a player types to a villager on the server. Each message runs through a fixed
 * chain of special cases: freedom request, threat apology, teaching offer, threats, then spoken
 * commands. If none of them claims the message, it is queued for a delayed language-model reply.
 * The handlers shown here that claim a message record both turns in NpcDialogueMemory and send an
 * NpcChatResponsePacket to the speaker. Unclaimed messages from one player to one entity are
 * joined into a single turn, with PENDING as the shared state between begin and flush.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.NpcDialogueActions;
import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.NpcDialogueMemory;
import com.example.villagerreplacer.data.NpcDialogueService;
import com.example.villagerreplacer.data.NpcPersonalityData;
import com.example.villagerreplacer.data.NpcRelationshipData;
import com.example.villagerreplacer.data.NpcSkillCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcArrestEvents;
import com.example.villagerreplacer.event.NpcCommunityDefenseEvents;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record NpcChatRequestPacket(int entityId, String message) {
    /**
     * Compared with m_20280_ between player and villager before queuing, at flush time and again
     * when the reply arrives, so a player who walks off loses the reply.
     */
    private static final double MAX_TALK_DISTANCE_SQR = 64.0D;
    /**
     * Each message schedules its own flush this long after it is added. A flush scheduled for an
     * older message finds the version has moved on and does nothing, so the bundle goes out this
     * long after the last message.
     */
    private static final long BUNDLE_DELAY_MILLIS = 1100L;
    /**
     * Keyed by player UUID and entity id, so one player's bundles to different villagers stay
     * apart.
     */
    private static final ConcurrentHashMap<ConversationKey, PendingMessages> PENDING = new ConcurrentHashMap<>();
    private record ConversationKey(UUID playerId, int entityId) {}
    // Messages sent in quick succession are bundled; only the latest version gets flushed.
    private static final class PendingMessages {
        private final StringBuilder text = new StringBuilder();
        private int version;
        /**
         * Joins messages with newlines and returns the new version, which the caller passes to
         * flush. Example: three quick messages give versions 1, 2 and 3, and only the flush
         * holding 3 proceeds.
         */
        synchronized int add(String message) { if (!text.isEmpty()) text.append('\n'); text.append(message); return ++version; }
        synchronized boolean isVersion(int expected) { return version == expected; }
        synchronized String combined() { return text.toString(); }
    }

    /**
     * A null message is written as empty text. Encode and decode both pass 512 as the limit, so
     * keep the two in step.
     */
    public static void encode(NpcChatRequestPacket packet, FriendlyByteBuf buf) { buf.writeInt(packet.entityId); buf.m_130072_(packet.message == null ? "" : packet.message, 512); }
    public static NpcChatRequestPacket decode(FriendlyByteBuf buf) { return new NpcChatRequestPacket(buf.readInt(), buf.m_130136_(512)); }
    /**
     * The work is queued rather than run in place, so begin runs later with the sender taken from
     * the context, which can be null when no player sent it.
     */
    public static void handle(NpcChatRequestPacket packet, Supplier<NetworkEvent.Context> contextSupplier) { NetworkEvent.Context context = contextSupplier.get(); context.enqueueWork(() -> begin(context.getSender(), packet)); context.setPacketHandled(true); }

    private static void begin(ServerPlayer player, NpcChatRequestPacket packet) {
        if (player == null || !(player.m_284548_().m_6815_(packet.entityId) instanceof Villager villager)) return;
        String message = packet.message == null ? "" : packet.message.trim();
        if (message.isBlank()) return;
        // Text from receiveServerMessage skips decode's 512 limit, so it is capped again here.
        if (message.length() > 512) message = message.substring(0, 512);
        if (NpcArrestEvents.handleFreedomRequest(player, villager, packet.entityId, message)) return;
        if (player.m_20280_(villager) > MAX_TALK_DISTANCE_SQR) return;
        if (handleThreatApology(player, villager, packet.entityId, message)) return;
        if (handleTeachingOffer(player, villager, packet.entityId, message)) return;
        boolean familyThreat = isFamilyThreat(message);
        if (familyThreat || isDirectThreat(message)) { reactToThreat(player, villager, packet.entityId, message, familyThreat); return; }
        if (handleSpokenCommand(player, villager, packet.entityId, message)) return;
        // Unclaimed text joins the bundle. The flush is handed to player.m_20194_() after the
        // delay and carries the version this message produced.
        ConversationKey key = new ConversationKey(player.m_20148_(), packet.entityId);
        PendingMessages queued = PENDING.computeIfAbsent(key, ignored -> new PendingMessages());
        int version = queued.add(message);
        CompletableFuture.delayedExecutor(BUNDLE_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .execute(() -> player.m_20194_().execute(() -> flush(player, key, queued, version)));
    }

    private static boolean handleSpokenCommand(ServerPlayer player, Villager villager, int entityId, String message) {
        // Apostrophes are dropped so "don't" and "dont" match alike. The first phrase that matches
        // wins in the order listed, so "follow me and protect me" is a follow command. Attack
        // needs whole words because of the \b bounds.
        String text = message.toLowerCase(Locale.ROOT).replace("'", "");
        String command = text.contains("follow me") || text.contains("come with me") ? "follow"
                : text.contains("stay here") || text.contains("wait here") || text.contains("stop following") ? "stay"
                : text.contains("protect me") || text.contains("guard me") ? "protect"
                : text.contains("return to base") || text.contains("base form") || text.contains("form down") ? "base"
                : text.contains("transform") || text.contains("power up") ? "transform"
                : text.matches(".*\\b(attack|fight|get them)\\b.*") ? "attack" : "";
        if (command.isBlank()) return false;
        // Attack and protect count as dangerous for NpcPersonalityData.obeys. A THUG villager
        // refuses every command without that check.
        boolean dangerous = command.equals("attack") || command.equals("protect");
        NpcPersonalityData.Type personality = NpcPersonalityData.get(villager);
        boolean thug = VillagerCombatData.getType(villager) == VillagerCombatType.THUG;
        boolean obeys = !thug && NpcPersonalityData.obeys(villager, player, dangerous);
        // On refusal no command runs and the wording depends only on personality. The exchange is
        // still recorded, played and synced.
        String reply = !obeys ? personality == NpcPersonalityData.Type.STUBBORN ? "Why should I? You could kidnap me."
                : personality == NpcPersonalityData.Type.CAUTIOUS ? "I don't know... that doesn't sound safe."
                : "No. I'm not taking orders from you."
                : executeSpokenCommand(player, villager, command, personality);
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message); NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(villager, reply);
        // Tracking clients get a fresh sync because a command may have changed follow, squad or
        // form state.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, villager.m_7755_().getString(), reply));
        return true;
    }

    private static String executeSpokenCommand(ServerPlayer player, Villager villager, String command, NpcPersonalityData.Type personality) {
        // GULLIBLE villagers agree hesitantly, and every other personality uses the plain prefix.
        String prefix = personality == NpcPersonalityData.Type.GULLIBLE ? "Uhm... okay?" : "All right.";
        return switch (command) {
            // Follow stores the player's UUID as owner and sets the flag, while stay clears both.
            // Both then call m_26573_ on m_21573_.
            case "follow" -> { villager.getPersistentData().m_128362_("dmz_follow_owner", player.m_20148_()); villager.getPersistentData().m_128379_("dmz_following", true); villager.m_21573_().m_26573_(); yield prefix; }
            case "stay" -> { villager.getPersistentData().m_128379_("dmz_following", false); villager.getPersistentData().m_128473_("dmz_follow_owner"); villager.m_21573_().m_26573_(); yield prefix + " I'll stay here."; }
            case "protect" -> { VillagerCharacterData.joinSquad(villager, player.m_20148_()); yield prefix + " I'll protect you."; }
            case "base" -> { VillagerCharacterData.clearActiveForm(villager); yield prefix + " Returning to base form."; }
            case "transform" -> {
                String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
                // Tries HUD slots 1 to 3 in order and uses the first non-blank form the villager
                // actually has in that slot's group. The yield leaves the switch at once, so later
                // slots are not tried.
                for (int line = 1; line <= 3; line++) {
                    String form = VillagerTrainingData.hudForm(villager, line); String group = VillagerTrainingData.hudGroup(villager, line);
                    if (!form.isBlank() && VillagerTrainingData.hasForm(villager, group, form)) {
                        VillagerCharacterData.setActiveForm(villager, group, form); TrainVillagerPacket.playTransformation(villager, DmzFormCatalog.animation(race, group, form)); yield "*powers up* " + prefix;
                    }
                }
                yield "I can't transform. I don't have a usable form yet.";
            }
            case "attack" -> {
                // Takes Monsters in a box grown by 18 around the villager's block position and
                // keeps those passing m_6084_ and the villager's m_21574_().m_148306_ check. Of
                // these it picks the one with the smallest m_20280_ to the villager.
                Monster target = player.m_284548_().m_6443_(Monster.class, new AABB(villager.m_20183_()).m_82400_(18.0), monster -> monster.m_6084_() && villager.m_21574_().m_148306_(monster)).stream().min(Comparator.comparingDouble(villager::m_20280_)).orElse(null);
                if (target == null) yield "Attack what? I don't see a threat nearby.";
                villager.m_6710_(target); yield "*gets into a defensive pose* I'm on it!";
            }
            default -> prefix;
        };
    }

    /**
     * Lets server code inject a message as if the player had sent the packet. It takes the same
     * checks and bundling path and uses the villager's current id.
     */
    public static void receiveServerMessage(ServerPlayer player, Villager villager, String message) {
        if (player == null || villager == null) return;
        begin(player, new NpcChatRequestPacket(villager.m_19879_(), message));
    }


    private static boolean handleTeachingOffer(ServerPlayer player, Villager villager, int entityId, String message) {
        // Claims the message whenever it reads as a teaching offer, even if no skill is named or
        // the villager declines. The tests run in order: unnamed skill, m_6162_ villager, skill
        // already known, too few effective TP, then the spend itself. TP is therefore spent only
        // when every earlier test passes.
        if (!NpcSkillCatalog.isTeachingOffer(message)) return false;
        NpcSkillCatalog.Entry skill = NpcSkillCatalog.mentioned(message);
        String reply;
        if (skill == null) reply = "Which Ki technique did you want to teach me?";
        else if (villager.m_6162_()) reply = "I don't think I'm ready to learn " + skill.name() + " yet.";
        else if (VillagerTrainingData.hasSkill(villager, skill.id())) reply = "I already know " + skill.name() + ", but we can practice it together.";
        else if (VillagerTPData.getEffective(villager, player) < skill.cost()) reply = "...I don't want to learn it yet. I need more training first.";
        else if (!VillagerTPData.spendEffective(villager, player, skill.cost())) reply = "...I don't want to learn it yet. I need more training first.";
        else {
            // Copies the catalog entry's fields into a new Skill stored on the villager.
            VillagerTrainingData.addSkill(villager, new VillagerTrainingData.Skill(skill.id(), skill.name(), skill.description(), skill.power(), skill.ki(), skill.cooldown()));
            reply = "I mean... sure! Teach me " + skill.name() + ". I'll start practicing it!";
            // Only a learned skill changes villager state, so only this branch syncs tracking
            // clients.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
        }
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message); NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(villager, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, villager.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isFamilyThreat(String raw) {
        String text = raw.toLowerCase(Locale.ROOT).replace("'", "").replaceAll("\\s+", " ").trim();
        boolean child = text.matches(".*\\b(kid|kids|child|children|son|daughter|baby|family)\\b.*");
        boolean harm = text.matches(".*\\b(harm|hurt|kill|attack|murder|destroy|beat|slay)\\b.*") || text.contains("gonna get") || text.contains("coming for");
        boolean disclaimer = text.contains("dont want to") || text.contains("do not want to") || text.contains("would never") || text.contains("wont harm") || text.contains("wont hurt") || text.contains("not going to");
        return child && harm && !disclaimer;
    }

    /**
     * Counts as an apology only if the text has "sorry" or "my bad" plus a joke or "didnt mean"
     * phrase. The villager's last dialogue event must also name this player, and at most 1200 must
     * separate m_46467_ from that event's stored time.
     */
    private static boolean handleThreatApology(ServerPlayer player, Villager villager, int entityId, String message) {
        String normalized = message.toLowerCase(Locale.ROOT).replace("'", "");
        boolean apology = (normalized.contains("sorry") || normalized.contains("my bad")) && (normalized.contains("joking") || normalized.contains("joke") || normalized.contains("didnt mean"));
        long lastEvent = villager.getPersistentData().m_128454_("dmz_last_dialogue_event_time");
        String eventCause = villager.getPersistentData().m_128461_("dmz_last_dialogue_event");
        if (!apology || !eventCause.contains(player.m_36316_().getName()) || villager.m_9236_().m_46467_() - lastEvent > 1200L) return false;
        // The wording is chosen by m_20310_(2), and NpcArrestEvents.beginSubdual is called either
        // way.
        String reply = player.m_20310_(2) ? "I know you were joking, but don't threaten people like that."
                : "A threat isn't a joke. You're under arrest for thirty seconds.";
        NpcArrestEvents.beginSubdual(player, villager);
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message); NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, villager.m_7755_().getString(), reply));
        return true;
    }

    private static boolean isDirectThreat(String raw) {
        String text = raw.toLowerCase(Locale.ROOT).replace("'", "").replaceAll("\\s+", " ").trim();
        boolean threat = text.matches(".*\\b(kill|hurt|harm|attack|beat|murder|destroy) you\\b.*") || text.contains("coming for you") || text.contains("youre dead");
        boolean disclaimer = text.contains("wont ") || text.contains("will not ") || text.contains("dont want to") || text.contains("would never");
        return threat && !disclaimer;
    }

    private static void reactToThreat(ServerPlayer player, Villager villager, int entityId, String raw, boolean familyThreat) {
        // Removing the pending bundle means messages typed just before the threat get no model
        // reply, because their flush then fails its remove and stops.
        ConversationKey key = new ConversationKey(player.m_20148_(), entityId); PENDING.remove(key);
        // m_6162_ villagers get the fearful line whichever kind of threat it was.
        String reply = villager.m_6162_() ? "Stay away from me!"
                : familyThreat ? "*gets into a defensive pose* Don't threaten my child. I will defend my family!"
                : "*gets into a defensive pose* Back off. That's your only warning.";
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", raw); NpcDialogueMemory.add(villager, player.m_20148_(), "assistant", reply);
        NpcDialogueActions.play(villager, reply);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(entityId, villager.m_7755_().getString(), reply));
        // The chat reply is sent before combat and community defense react.
        VillagerCombatAI.reactToThreat(villager, player, familyThreat);
        NpcCommunityDefenseEvents.reactToSpokenThreat(player.m_284548_(), villager, player);
    }

    private static void flush(ServerPlayer player, ConversationKey key, PendingMessages pending, int version) {
        // Both tests must pass. The version rules out older flushes, and the two-argument remove
        // fails if a threat removed this bundle or a newer bundle replaced it.
        if (!pending.isVersion(version) || !PENDING.remove(key, pending)) return;
        if (!(player.m_284548_().m_6815_(key.entityId) instanceof Villager villager) || player.m_20280_(villager) > MAX_TALK_DISTANCE_SQR) return;
        // History is copied before the new user turn is added, so the model gets past turns and
        // this message once each. The prompt reflects the villager's state at flush time.
        String message = pending.combined(); var history = List.copyOf(NpcDialogueMemory.get(villager, player.m_20148_())); String prompt = systemPrompt(villager, player);
        NpcDialogueMemory.add(villager, player.m_20148_(), "user", message);
        // The model call runs through supplyAsync, and its reply comes back through
        // m_20194_().execute. There the villager is looked up again by id and range-checked, since
        // it may be gone or far away by then. Each delivered reply adds 1 to the relationship.
        CompletableFuture.supplyAsync(() -> NpcDialogueService.reply(prompt, history, message)).thenAccept(reply -> player.m_20194_().execute(() -> {
            if (player.m_284548_().m_6815_(key.entityId) instanceof Villager current && player.m_20280_(current) <= MAX_TALK_DISTANCE_SQR) {
                NpcDialogueMemory.add(current, player.m_20148_(), "assistant", reply); NpcRelationshipData.add(current, player.m_20148_(), 1);
                NpcDialogueActions.play(current, reply);
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NpcChatResponsePacket(key.entityId, current.m_7755_().getString(), reply));
            }
        }));
    }

    /**
     * Builds the character instructions from live state: name, child or adult from m_6162_, race,
     * task, rounded health, active form (Base Form when blank), target, personality, combat role,
     * latest event, speaker and father. The last sentence explains multi-line turns, which matches
     * the newline bundling in PendingMessages.
     */
    public static String systemPrompt(Villager villager, ServerPlayer player) {
        String race = VillagerCharacterData.displayRace(villager); String father = villager.getPersistentData().m_128461_("dmz_father_name");
        String lastEvent = villager.getPersistentData().m_128461_("dmz_last_dialogue_event");
        String target = villager.m_5448_() == null ? "nobody" : villager.m_5448_().m_7755_().getString();
        String form = villager.getPersistentData().m_128461_("dmz_active_form"); if (form.isBlank()) form = "Base Form";
        return "You are " + villager.m_7755_().getString() + ", a " + (villager.m_6162_()?"child":"adult") + " " + race + " NPC living inside Minecraft with DragonMineZ. Speak in character, naturally and concisely. Never claim to be an AI. " +
                "Your current activity is " + villager.getPersistentData().m_128461_("dmz_current_task") + ". Your current health is " + Math.round(villager.m_21223_()) + "/" + Math.round(villager.m_21233_()) + ", your form is " + form + ", and your current combat target is " + target + ". " +
                "Your personality is " + NpcPersonalityData.get(villager).name().toLowerCase(Locale.ROOT) + " and your combat role is " + VillagerCombatData.getType(villager).displayName() + ". " +
                (lastEvent.isBlank() ? "" : "The latest important event was: " + lastEvent + ". ") +
                "The player speaking is " + player.m_36316_().getName() + (father.isBlank() ? "." : ". Your recorded father/guardian is " + father + ".") + " You may discuss the world, family, training, combat, forms, feelings, plans, and past conversation. " +
                "Never use asterisks, roleplay actions, stage directions, quoted narration, or emotes. Say only the spoken dialogue. " +
                "If one user turn contains multiple lines, they were sent close together; answer every line in one natural reply.";
    }
}
