package com.example.villagerreplacer.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: a recorded father or mother names their child. */
public record RenameChildPacket(int entityId, String name) {
    public static void encode(RenameChildPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130072_(packet.name == null ? "" : packet.name, 64);
    }

    public static RenameChildPacket decode(FriendlyByteBuf buf) {
        return new RenameChildPacket(buf.readInt(), buf.m_130136_(64));
    }

    public static void handle(RenameChildPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            Villager villager = NetworkHandler.nearbyVillager(sender, packet.entityId);
            if (villager == null) {
                return;
            }
            // Only the recorded father or mother may name the child, as VillagerBioScreen shows
            // the button.
            if (!NetworkHandler.isParent(sender, villager)) {
                return;
            }
            // Trimmed, never blank, and cut to 32 characters like an egg child's name.
            String name = packet.name.trim();
            if (name.isEmpty()) {
                return;
            }
            name = name.substring(0, Math.min(32, name.length()));
            villager.m_6593_(Component.m_237113_(name));
            villager.m_20340_(true);
            NetworkHandler.sync(villager);
        });
        context.setPacketHandled(true);
    }
}
