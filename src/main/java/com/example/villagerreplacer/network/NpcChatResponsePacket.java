/*
 * Delivers one NPC line to a single client. The entity id, the speaker's name and the text travel
 * in that order, and handle passes the name and text to NpcConversationClient on the client's main
 * thread. encode turns null strings into empty ones, so decode never yields null for either field.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.NpcConversationClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: one line an NPC says to this player. The text cap is 1200, the longest reply
 * NpcDialogueService.clean returns.
 */
public record NpcChatResponsePacket(int entityId, String speakerName, String text) {
    public static void encode(NpcChatResponsePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130072_(packet.speakerName == null ? "" : packet.speakerName, 256);
        buf.m_130072_(packet.text == null ? "" : packet.text, 1200);
    }

    public static NpcChatResponsePacket decode(FriendlyByteBuf buf) {
        // decode must keep the same order and the same caps as encode: 256 for the name and 1200
        // for the text.
        return new NpcChatResponsePacket(buf.readInt(), buf.m_130136_(256), buf.m_130136_(1200));
    }

    public static void handle(NpcChatResponsePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> NpcConversationClient.show(packet.speakerName, packet.text));
        context.setPacketHandled(true);
    }
}
