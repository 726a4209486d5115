/*
 * Copies a player's group tag from the server's PlayerGroupData to that player's client. sendTo
 * builds the packet from the server copy and sends it only to that player. The tag is written
 * whole, and handle passes it to VillagerClientSyncHandler.applyGroup on the client's main thread.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;
import com.example.villagerreplacer.data.PlayerGroupData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Server to client: the receiving player's own group, as PlayerGroupData keeps it on the server. */
public record PlayerGroupSyncPacket(CompoundTag group) {
    public static void sendTo(ServerPlayer player) {
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PlayerGroupSyncPacket(PlayerGroupData.get(player)));
    }

    public static void encode(PlayerGroupSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130079_(packet.group);
    }

    public static PlayerGroupSyncPacket decode(FriendlyByteBuf buf) {
        CompoundTag group = buf.m_130260_();
        // A missing tag becomes an empty CompoundTag, so applyGroup is never handed null.
        return new PlayerGroupSyncPacket(group == null ? new CompoundTag() : group);
    }

    public static void handle(PlayerGroupSyncPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> VillagerClientSyncHandler.applyGroup(packet.group));
        context.setPacketHandled(true);
    }
}
