package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.event.VillagerStatEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by ChildStatsScreen on SAVE. The stats follow VillagerStatsData.Values order. race is what
 * the client saw; the server keeps its own race.
 */
public record UpdateChildDataPacket(int entityId, String race,
                                    int strength, int strikePower, int resistance, int vitality,
                                    int kiPower, int energy, int speed, int dexterity,
                                    int accuracy, int evasion, int crit, int critDamage,
                                    int willpower, int flight, int kiControl, int kiDamage,
                                    int kiDefense) {
    public static void encode(UpdateChildDataPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130072_(packet.race == null ? "" : packet.race, 64);
        for (int value : packet.stats()) buf.writeInt(value);
    }

    public static UpdateChildDataPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the ints are read in the order encode wrote them.
        return new UpdateChildDataPacket(buf.readInt(), buf.m_130136_(64),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt());
    }

    private int[] stats() {
        return new int[] {strength, strikePower, resistance, vitality, kiPower, energy, speed, dexterity,
                accuracy, evasion, crit, critDamage, willpower, flight, kiControl, kiDamage, kiDefense};
    }

    public static void handle(UpdateChildDataPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            Villager villager = NetworkHandler.nearbyVillager(sender, packet.entityId);
            if (villager == null || NetworkHandler.isAnotherParentsChild(sender, villager)) {
                return;
            }
            // The screen sends no TP, so the price is the change in the clamped total: each point
            // gained costs 1 TP, paid as spendEffective pays, and each point lost refunds 1 TP to
            // the villager. An update that cannot be paid changes nothing.
            VillagerStatsData.Values requested = new VillagerStatsData.Values(
                    packet.strength, packet.strikePower, packet.resistance, packet.vitality,
                    packet.kiPower, packet.energy, packet.speed, packet.dexterity,
                    packet.accuracy, packet.evasion, packet.crit, packet.critDamage,
                    packet.willpower, packet.flight, packet.kiControl, packet.kiDamage,
                    packet.kiDefense).clamp();
            int change = requested.total() - VillagerStatsData.get(villager).total();
            if (change > 0 && !VillagerTPData.spendEffective(villager, sender, change)) {
                return;
            }
            if (change < 0) {
                VillagerTPData.set(villager, VillagerTPData.get(villager) - change);
            }
            VillagerStatsData.set(villager, requested);
            VillagerStatEvents.refresh(villager);
            NetworkHandler.sync(villager);
        });
        context.setPacketHandled(true);
    }
}
