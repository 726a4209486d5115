/*
 * Carries a client's order for one villager to the server and applies it there. encode and decode
 * must handle the four fields in the same order with the same limits: 32 for command, 64 for form
 * and group. handle queues its work, then drops the packet when the sender is missing, the id is
 * not a Villager, m_20280_ exceeds 64.0, or NetworkHandler.isAnotherParentsChild flags the
 * villager (request_sync excepted). It then dispatches on the command string. Every command that
 * does not return early ends by sending a rebuilt VillagerSyncPayload to clients tracking the
 * villager.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * entityId selects the villager in the sender's level; form and group are only read by force_form
 * and the assign_form_slot commands.
 */
public record VillagerCommandPacket(int entityId, String command, String form, String group) {
    /**
     * A null form or group is written as an empty string, so decode never yields null for them.
     */
    public static void encode(VillagerCommandPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130072_(packet.command, 32);
        buf.m_130072_(packet.form == null ? "" : packet.form, 64);
        buf.m_130072_(packet.group == null ? "" : packet.group, 64);
    }

    /**
     * Reads in exactly the order and with the limits that encode used; changing one side without
     * the other misaligns every later field.
     */
    public static VillagerCommandPacket decode(FriendlyByteBuf buf) {
        return new VillagerCommandPacket(buf.readInt(), buf.m_130136_(32), buf.m_130136_(64), buf.m_130136_(64));
    }

    public static void handle(VillagerCommandPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Entity lookups and data writes run inside the queued task, while setPacketHandled below
        // is called right away.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) {
                return;
            }
            // An id that resolves to nothing, or to anything but a Villager, ends the packet
            // silently.
            if (!(sender.m_284548_().m_6815_(packet.entityId) instanceof Villager villager)) {
                return;
            }
            if (sender.m_20280_(villager) > 64.0D) {
                return;
            }
            // request_sync is exempt so the sender can still refresh the view of a flagged
            // villager; every other command is refused for such a villager.
            if (!packet.command.equals("request_sync") && NetworkHandler.isAnotherParentsChild(sender, villager)) {
                return;
            }
            switch (packet.command) {
                case "recruit" -> {
                    // The group must exist first, because its name and type are copied onto the
                    // villager below.
                    if (!PlayerGroupData.exists(sender)) {
                        sender.m_5661_(Component.m_237113_("Create and name a group before recruiting NPCs."), false);
                        return;
                    }
                    // A recruit of another player's army stays in it.
                    if (villager.getPersistentData().m_128403_("dmz_army_owner") && !sender.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) {
                        return;
                    }
                    // Army ownership, group data (rank starting at 0), following of the sender,
                    // squad membership and combat AI are all set together, so a fresh recruit
                    // follows its owner at once.
                    villager.getPersistentData().m_128379_("dmz_army_recruited", true);
                    villager.getPersistentData().m_128362_("dmz_army_owner", sender.m_20148_());
                    villager.getPersistentData().m_128359_("dmz_group_name", PlayerGroupData.name(sender));
                    villager.getPersistentData().m_128359_("dmz_group_type", PlayerGroupData.type(sender));
                    villager.getPersistentData().m_128405_("dmz_group_rank", 0);
                    villager.getPersistentData().m_128379_("dmz_following", true);
                    villager.getPersistentData().m_128362_("dmz_follow_owner", sender.m_20148_());
                    VillagerCharacterData.joinSquad(villager, sender.m_20148_());
                    VillagerCombatAI.install(villager);
                    sender.m_5661_(Component.m_237113_(villager.m_7755_().getString() + " joined your army."), false);
                }
                case "dismiss_army" -> {
                    // Only the recorded army owner can dismiss; with no owner stored, nothing
                    // happens.
                    if (!villager.getPersistentData().m_128403_("dmz_army_owner") || !sender.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) {
                        return;
                    }
                    villager.getPersistentData().m_128473_("dmz_army_recruited");
                    villager.getPersistentData().m_128473_("dmz_army_owner");
                    VillagerCharacterData.leaveSquad(villager);
                }
                case "claim_planet" -> {
                    if (!villager.getPersistentData().m_128403_("dmz_army_owner") || !sender.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) {
                        return;
                    }
                    // Only the flag is stored here; nothing in this handler carries out the claim.
                    villager.getPersistentData().m_128379_("dmz_army_claim_order", true);
                    sender.m_5661_(Component.m_237113_("Planet conquest order given. Your army will claim the planet after landing."), false);
                }
                case "invite_squad" -> VillagerCharacterData.joinSquad(villager, sender.m_20148_());
                case "leave_squad" -> {
                    // Leaving works only for villagers in the sender's own squad.
                    if (!VillagerCharacterData.isSquadMemberOf(villager, sender.m_20148_())) {
                        return;
                    }
                    VillagerCharacterData.leaveSquad(villager);
                }
                case "follow" -> {
                    // follow and stay differ only in the flag value and whether dmz_follow_owner
                    // is set or removed; both then make the same m_21573_ call.
                    villager.getPersistentData().m_128362_("dmz_follow_owner", sender.m_20148_());
                    villager.getPersistentData().m_128379_("dmz_following", true);
                    villager.m_21573_().m_26573_();
                }
                case "stay" -> {
                    villager.getPersistentData().m_128379_("dmz_following", false);
                    villager.getPersistentData().m_128473_("dmz_follow_owner");
                    villager.m_21573_().m_26573_();
                }
                case "force_form" -> {
                    // Both strings must be non-blank after trimming, and the catalog is searched
                    // under the villager's normalized display race.
                    String requestedId = packet.form == null ? "" : packet.form.trim();
                    String requestedGroup = packet.group == null ? "" : packet.group.trim();
                    if (requestedId.isBlank() || requestedGroup.isBlank()) {
                        return;
                    }
                    String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
                    DmzFormCatalog.Entry entry = DmzFormCatalog.find(race, requestedGroup, requestedId);
                    // The form must be in the catalog and also learned by the villager; the
                    // entry's own group and id, not the raw request strings, are stored and
                    // animated.
                    if (entry == null || !VillagerTrainingData.hasForm(villager, entry.group(), entry.id())) {
                        return;
                    }
                    VillagerCharacterData.setActiveForm(villager, entry.group(), entry.id());
                    String animation = DmzFormCatalog.animation(race, entry.group(), entry.id());
                    // Clients tracking the villager receive the catalog animation for this form,
                    // with 1.0F and 14.
                    NetworkHandler.CHANNEL.send(
                            PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                            new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0F, 14)
                    );
                }
                case "base_form" -> VillagerCharacterData.clearActiveForm(villager);
                case "assign_form_slot_1", "assign_form_slot_2", "assign_form_slot_3" -> {
                    // The slot is the command's last digit: for assign_form_slot_2, '2' - '0' = 2,
                    // so the case labels keep slot within 1 to 3.
                    int slot = packet.command.charAt(packet.command.length() - 1) - '0';
                    String requestedId = packet.form == null ? "" : packet.form.trim();
                    String requestedGroup = packet.group == null ? "" : packet.group.trim();
                    DmzFormCatalog.Entry entry = DmzFormCatalog.find(
                            VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager)),
                            requestedGroup,
                            requestedId
                    );
                    if (entry == null || !VillagerTrainingData.hasForm(villager, entry.group(), entry.id())) {
                        return;
                    }
                    VillagerTrainingData.setHudForm(villager, slot, entry.group(), entry.id());
                }
                case "cycle_combat" -> {
                    VillagerCombatData.cycle(villager);
                    villager.m_6710_(null);
                }
                case "day_off" -> villager.getPersistentData().m_128379_("dmz_day_off", true);
                // Changes nothing and falls through to the sync below.
                case "request_sync" -> {
                }
                // Unknown commands return before the sync, so nothing is sent for them.
                default -> {
                    return;
                }
            }
            // The payload is built after the change, so clients see the updated state.
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                    new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager))
            );
        });
        context.setPacketHandled(true);
    }
}
