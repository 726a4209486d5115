/*
 * Carries a client's request to dress one armour slot of a villager with an item, or to empty it.
 * encode writes the entity id, slot name and item id in that order, sending null text as empty;
 * decode reads them back in the same order with the same length limits. handle runs on the server
 * thread: it finds the villager near the sender through NetworkHandler.nearbyVillager, maps the
 * slot name, resolves the item in the Forge item registry, stores the id in VillagerClothingData,
 * equips the stack and calls NetworkHandler.sync. An unknown villager, slot or item ends the
 * request with nothing changed.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerClothingData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client to server: dress one armour slot (HEAD, CHEST, LEGS or FEET) with a registered item id,
 * or "" for nothing.
 */
public record UpdateVillagerClothingPacket(int entityId, String slot, String itemId) {
    public static void encode(UpdateVillagerClothingPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.entityId);
        // The slot name has a limit of 8 characters and the item id one of 256; decode must read
        // with the same limits in the same order, or the fields shift.
        buf.m_130072_(packet.slot == null ? "" : packet.slot, 8);
        buf.m_130072_(packet.itemId == null ? "" : packet.itemId, 256);
    }

    public static UpdateVillagerClothingPacket decode(FriendlyByteBuf buf) {
        return new UpdateVillagerClothingPacket(buf.readInt(), buf.m_130136_(8), buf.m_130136_(256));
    }

    public static void handle(UpdateVillagerClothingPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            Villager villager = NetworkHandler.nearbyVillager(sender, packet.entityId);
            if (villager == null) {
                return;
            }
            // Names match case-sensitively, so "head" or "Chest" reach the default branch and the
            // request is dropped.
            EquipmentSlot slot = switch (packet.slot) {
                case "HEAD" -> EquipmentSlot.HEAD;
                case "CHEST" -> EquipmentSlot.CHEST;
                case "LEGS" -> EquipmentSlot.LEGS;
                case "FEET" -> EquipmentSlot.FEET;
                default -> null;
            };
            if (slot == null) {
                return;
            }
            // A blank or whitespace-only itemId keeps these defaults, so the slot is stored as ""
            // and equipped with the default stack, which empties it.
            String id = "";
            ItemStack stack = ItemStack.f_41583_;
            if (!packet.itemId.isBlank()) {
                // The id is trimmed before parsing, so surrounding spaces are accepted. A
                // malformed id gives a null key, and that leads to the early return below.
                ResourceLocation key = ResourceLocation.tryParse(packet.itemId.trim());
                Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
                // An unknown id (or air) is refused rather than read as "nothing".
                stack = item == null ? ItemStack.f_41583_ : new ItemStack(item);
                if (stack.m_41619_()) {
                    return;
                }
                // key is never null here, since a null key returns above. The stored form is the
                // parsed key, so "diamond_helmet" is stored as "minecraft:diamond_helmet".
                id = key.toString();
            }
            // The stored id and the equipped stack are both set before sync, so the state sent to
            // clients holds both.
            VillagerClothingData.set(villager, slot, id);
            villager.m_8061_(slot, stack);
            NetworkHandler.sync(villager);
        });
        context.setPacketHandled(true);
    }
}
