/*
 * Carries a player's group request from client to server as an action word, a text value, an index
 * and an entity id. The handler runs on the server's work queue, picks the change by action,
 * applies it through PlayerGroupData or to one villager the sender owns, then sends the sender
 * fresh group state.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.PlayerGroupData;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

public record GroupActionPacket(String action, String value, int index, int entityId) {
    public static void encode(GroupActionPacket packet, FriendlyByteBuf buf) {
        // A null value is written as an empty string, so decode never yields null; the 24 and 256
        // limits must match the ones in decode.
        buf.m_130072_(packet.action, 24); buf.m_130072_(packet.value == null ? "" : packet.value, 256); buf.writeInt(packet.index); buf.writeInt(packet.entityId);
    }
    public static GroupActionPacket decode(FriendlyByteBuf buf) {
        return new GroupActionPacket(buf.m_130136_(24), buf.m_130136_(256), buf.readInt(), buf.readInt());
    }
    public static void handle(GroupActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            switch (packet.action) {
                // value is "name|type"; the type falls back to ALLIANCE when absent
                case "create" -> PlayerGroupData.create(player, packet.value.split("\\|", 2)[0],
                        packet.value.contains("|") ? packet.value.split("\\|", 2)[1] : "ALLIANCE");
                // Splitting "a,b" gives two entries; an empty value gives a one-element list
                // holding an empty string.
                case "training" -> PlayerGroupData.setTraining(player, Arrays.asList(packet.value.split(",")));
                case "rank_name" -> PlayerGroupData.renameRank(player, packet.index, packet.value);
                case "promote" -> {
                    if (player.m_284548_().m_6815_(packet.entityId) instanceof Villager villager
                            && villager.getPersistentData().m_128403_("dmz_army_owner")
                            && player.m_20148_().equals(villager.getPersistentData().m_128342_("dmz_army_owner"))) {
                        // The rank is clamped to 0..49, so index 75 stores 49 and -3 stores 0.
                        villager.getPersistentData().m_128405_("dmz_group_rank", Math.max(0, Math.min(49, packet.index)));
                        NetworkHandler.sync(villager);
                    }
                }
                default -> {}
            }
            // Runs after every action, unknown ones included, so the client's group view is always
            // refreshed.
            PlayerGroupSyncPacket.sendTo(player);
        });
        context.setPacketHandled(true);
    }
}
