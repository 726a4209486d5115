package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.VillagerCharacterData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: a villager's edited character; only its appearance is taken. */
public record UpdateVillagerAppearancePacket(int entityId, CompoundTag character) {
    public static void encode(UpdateVillagerAppearancePacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        buf.m_130079_(packet.character);
    }

    public static UpdateVillagerAppearancePacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        CompoundTag character = buf.m_130260_();
        return new UpdateVillagerAppearancePacket(entityId, character == null ? new CompoundTag() : character);
    }

    public static void handle(UpdateVillagerAppearancePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            Villager villager = NetworkHandler.nearbyVillager(sender, packet.entityId);
            if (villager == null) {
                return;
            }
            // The edit is loaded over the current character, so fields it lacks keep their values.
            // A tag that fails to load changes nothing.
            Character character = VillagerCharacterData.get(villager);
            String race = character.getRaceName();
            String gender = character.getGender();
            try {
                character.load(packet.character.m_6426_());
            } catch (Throwable ignored) {
                return;
            }
            // Appearance only: the villager keeps its own race and gender.
            character.setRace(race);
            character.setGender(gender);
            VillagerCharacterData.save(villager, character);
            villager.getPersistentData().m_128379_(VillagerCharacterData.PLAYER_APPEARANCE_EDITED, true);
            NetworkHandler.sync(villager);
        });
        context.setPacketHandled(true);
    }
}
