/*
 * Spawns a plain villager where the player who sent this empty packet stands. There is nothing to
 * encode or decode, so all the work happens in handle on the server thread.
 */
package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server, with no fields: creates one villager at the sender's position. The level's
 * join event then sets it up like any other villager.
 */
public record ProduceVillagerPacket() {
    public static void encode(ProduceVillagerPacket packet, FriendlyByteBuf buf) {
    }

    public static ProduceVillagerPacket decode(FriendlyByteBuf buf) {
        return new ProduceVillagerPacket();
    }

    public static void handle(ProduceVillagerPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // With no sender, the packet did not come from a player, so there is no level or
            // position to use.
            if (sender == null) {
                return;
            }
            Villager villager = EntityType.f_20492_.m_20615_(sender.m_284548_());
            // Entity creation can return null, and then nothing is spawned.
            if (villager == null) {
                return;
            }
            villager.m_7678_(sender.m_20185_(), sender.m_20186_(), sender.m_20189_(), sender.m_146908_(), 0.0F);
            sender.m_284548_().m_7967_(villager);
        });
        context.setPacketHandled(true);
    }
}
