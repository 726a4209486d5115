/*
 * Tells clients to play a ki animation on a villager. encode writes the entity id, animation name,
 * hold flag and tick count, and decode reads them in the same order with the same 128-character
 * limit on the name. handle hands the four values to VillagerClientSyncHandler.playKi on the
 * client's main thread.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: plays a ki animation on a villager; hold is true while charging. */
public record VillagerKiAnimationPacket(int entityId, String animation, boolean hold, int ticks) {
    public static void encode(VillagerKiAnimationPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        // A null animation is sent as empty text, so decode never yields null.
        buf.m_130072_(packet.animation == null ? "" : packet.animation, 128);
        buf.writeBoolean(packet.hold);
        buf.writeInt(packet.ticks);
    }

    public static VillagerKiAnimationPacket decode(FriendlyByteBuf buf) {
        return new VillagerKiAnimationPacket(buf.readInt(), buf.m_130136_(128), buf.readBoolean(), buf.readInt());
    }

    public static void handle(VillagerKiAnimationPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // enqueueWork moves the call off the network thread. The packet is marked handled at once,
        // before the queued work runs.
        context.enqueueWork(() -> VillagerClientSyncHandler.playKi(packet.entityId, packet.animation, packet.hold, packet.ticks));
        context.setPacketHandled(true);
    }
}
