/*
 * Tells one client its hearts and status with one villager. The id and hearts are ints and the
 * status is a string capped at 32, written and read in that order. handle stores them in
 * RelationshipClientState on the client's main thread, keyed by the entity id.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.RelationshipClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: the receiving player's relationship with one villager. */
public record RelationshipStatePacket(int entityId, int hearts, String status) {
    public static void encode(RelationshipStatePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.writeInt(packet.hearts);
        // A null status goes out as an empty string.
        buf.m_130072_(packet.status == null ? "" : packet.status, 32);
    }

    public static RelationshipStatePacket decode(FriendlyByteBuf buf) {
        return new RelationshipStatePacket(buf.readInt(), buf.readInt(), buf.m_130136_(32));
    }

    public static void handle(RelationshipStatePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> RelationshipClientState.set(packet.entityId, packet.hearts, packet.status));
        context.setPacketHandled(true);
    }
}
