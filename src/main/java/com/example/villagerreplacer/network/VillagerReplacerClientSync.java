package com.example.villagerreplacer.network;

import com.example.villagerreplacer.client.VillagerClientSyncHandler;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: the villager state built by VillagerSyncPayload.create. */
public record VillagerReplacerClientSync(int entityId, CompoundTag payload) {
    public static void encode(VillagerReplacerClientSync packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130079_(packet.payload);
    }

    public static VillagerReplacerClientSync decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        CompoundTag payload = buf.m_130260_();
        // A null tag on the wire arrives as an empty payload, so apply never sees null.
        return new VillagerReplacerClientSync(entityId, payload == null ? new CompoundTag() : payload);
    }

    public static void handle(VillagerReplacerClientSync packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> VillagerClientSyncHandler.apply(packet.entityId, packet.payload));
        context.setPacketHandled(true);
    }
}
