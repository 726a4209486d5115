/*
 * Tells clients to play a melee animation on a villager at a given speed for a number of ticks.
 * encode and decode keep the same field order: int id, name limited to 128 characters, float
 * speed, int ticks. handle passes them to VillagerClientSyncHandler.playMelee on the client's main
 * thread.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: plays a melee (or transformation) animation on a villager. */
public record VillagerMeleeAnimationPacket(int entityId, String animation, float speed, int ticks) {
    public static void encode(VillagerMeleeAnimationPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        // A null animation goes out as empty text, so the receiving side never reads a null name.
        buf.m_130072_(packet.animation == null ? "" : packet.animation, 128);
        buf.writeFloat(packet.speed);
        buf.writeInt(packet.ticks);
    }

    public static VillagerMeleeAnimationPacket decode(FriendlyByteBuf buf) {
        return new VillagerMeleeAnimationPacket(buf.readInt(), buf.m_130136_(128), buf.readFloat(), buf.readInt());
    }

    public static void handle(VillagerMeleeAnimationPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The animation runs later on the main thread, while setPacketHandled runs right away.
        context.enqueueWork(() -> VillagerClientSyncHandler.playMelee(packet.entityId, packet.animation, packet.speed, packet.ticks));
        context.setPacketHandled(true);
    }
}
