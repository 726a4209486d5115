/*
 * Lets a player act on their relationship with one villager. encode and decode carry the id, an
 * action name capped at 16 characters and an int, in that order. handle applies the action through
 * NpcRelationshipData on the server thread and then answers with a RelationshipStatePacket. The
 * reply holds the hearts and status for this sender only, and it is read after the action so it
 * reflects the change.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.NpcRelationshipData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client to server: "QUERY", "RIVAL", "ENGAGE", "MARRY" (value -1) or "GIFT" (value is the
 * sender's inventory slot). The sender always gets the resulting RelationshipStatePacket back.
 */
public record RelationshipActionPacket(int entityId, String action, int value) {
    public static void encode(RelationshipActionPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130072_(packet.action == null ? "" : packet.action, 16);
        buf.writeInt(packet.value);
    }

    public static RelationshipActionPacket decode(FriendlyByteBuf buf) {
        return new RelationshipActionPacket(buf.readInt(), buf.m_130136_(16), buf.readInt());
    }

    public static void handle(RelationshipActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            Villager villager = NetworkHandler.nearbyVillager(sender, packet.entityId);
            // nearbyVillager gives null when it finds no villager for this sender and id; then no
            // state reply is sent either.
            if (villager == null) {
                return;
            }
            // "QUERY" and any unknown action fall to default and change nothing, so the sender
            // just gets the current state back.
            switch (packet.action) {
                case "RIVAL" -> NpcRelationshipData.rival(villager, sender.m_20148_());
                case "ENGAGE" -> NpcRelationshipData.engage(villager, sender.m_20148_());
                case "MARRY" -> NpcRelationshipData.marry(villager, sender.m_20148_());
                case "GIFT" -> {
                    // The gift lands in the villager's inventory, which the sync carries.
                    if (NpcRelationshipData.gift(villager, sender, packet.value)) {
                        NetworkHandler.sync(villager);
                    }
                }
                default -> {
                }
            }
            // This reply goes out for every action that found the villager, including a gift that
            // failed.
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new RelationshipStatePacket(villager.m_19879_(), NpcRelationshipData.hearts(villager, sender.m_20148_()),
                            NpcRelationshipData.status(villager, sender.m_20148_()))
            );
        });
        context.setPacketHandled(true);
    }
}
