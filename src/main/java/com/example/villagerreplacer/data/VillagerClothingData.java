package com.example.villagerreplacer.data;

import java.util.Locale;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;

/**
 * The clothing item id worn in each armour slot, kept as dmz_clothes_head, _chest, _legs and
 * _feet. An empty id means nothing is worn there.
 */
public final class VillagerClothingData {
    private VillagerClothingData() {
    }

    private static String key(EquipmentSlot slot) {
        return "dmz_clothes_" + slot.name().toLowerCase(Locale.ROOT);
    }

    public static void set(Villager villager, EquipmentSlot slot, String itemId) {
        villager.getPersistentData().m_128359_(key(slot), itemId == null ? "" : itemId);
    }

    public static void setAll(Villager villager, String head, String chest, String legs, String feet) {
        set(villager, EquipmentSlot.HEAD, head);
        set(villager, EquipmentSlot.CHEST, chest);
        set(villager, EquipmentSlot.LEGS, legs);
        set(villager, EquipmentSlot.FEET, feet);
    }

    /**
     * Never null: an empty slot reads as "".
     */
    public static String get(Villager villager, EquipmentSlot slot) {
        return villager.getPersistentData().m_128461_(key(slot));
    }
}
