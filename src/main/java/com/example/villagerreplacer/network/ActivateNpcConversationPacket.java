/*
 * Carries one entity id from server to client so the client opens a conversation with that NPC.
 * NpcConversationEvents sends it after passing on a chat line that names a nearby villager. encode
 * writes the id as an int, decode reads it back, and handle defers the activation to the client's
 * main thread.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.NpcConversationClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: start a conversation with the NPC. */
public record ActivateNpcConversationPacket(int entityId) {
    public static void encode(ActivateNpcConversationPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
    }

    public static ActivateNpcConversationPacket decode(FriendlyByteBuf buf) {
        return new ActivateNpcConversationPacket(buf.readInt());
    }

    public static void handle(ActivateNpcConversationPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> NpcConversationClient.activate(packet.entityId));
        context.setPacketHandled(true);
    }
}
