package com.example.villagerreplacer.data;

import net.minecraft.world.entity.npc.Villager;

/**
 * The combat type, kept in the villager's persistent data as the enum name, which the sync copies
 * to the client.
 */
public final class VillagerCombatData {
    public static final String KEY = "dmz_combat_type";

    private VillagerCombatData() {
    }

    /**
     * A missing or unknown name reads as NONE. It only reads, so any thread may call it.
     */
    public static VillagerCombatType getType(Villager villager) {
        String name = villager.getPersistentData().m_128461_(KEY);
        for (VillagerCombatType type : VillagerCombatType.values()) {
            if (type.name().equals(name)) return type;
        }
        return VillagerCombatType.NONE;
    }

    /**
     * Rolls a type once per villager: half are non-fighters, then guards 20%, warriors 15%,
     * support 10% and thugs 5%. A villager that already has a type keeps it.
     */
    public static void initializeRandomType(Villager villager) {
        if (villager == null || villager.getPersistentData().m_128441_(KEY)) {
            return;
        }
        int roll = villager.m_217043_().m_188503_(100);
        VillagerCombatType type = roll < 50 ? VillagerCombatType.NONE
                : roll < 70 ? VillagerCombatType.GUARD
                : roll < 85 ? VillagerCombatType.WARRIOR
                : roll < 95 ? VillagerCombatType.SUPPORT
                : VillagerCombatType.THUG;
        villager.getPersistentData().m_128359_(KEY, type.name());
    }

    /**
     * Advances to the next type in declaration order, wrapping from THUG back to NONE.
     */
    public static void cycle(Villager villager) {
        VillagerCombatType[] types = VillagerCombatType.values();
        villager.getPersistentData().m_128359_(KEY, types[(getType(villager).ordinal() + 1) % types.length].name());
    }
}
