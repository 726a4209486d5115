package com.example.villagerreplacer.data;

import java.util.Locale;

/**
 * A villager's work in its village. KING and ROYAL_GUARD are royal offices given only by
 * VillagerRoyaltyData.
 */
public enum VillagerJob {
    CIVILIAN, FARMER, BOTANIST, HORTICULTURIST, HERBOLOGIST, LUMBERJACK, MINER,
    BLACKSMITH, WEAPONSMITH, TOOLSMITH, ARMORER, BUTCHER, CHEF, COOK,
    ALCHEMIST, DOCTOR, CLERIC, GUARD, WARRIOR, COMMANDER, JUDGE, LEADER,
    KING, ROYAL_GUARD;

    /**
     * Each word capitalised, so ROYAL_GUARD shows as "Royal Guard" and CIVILIAN as "Civilian".
     */
    public String displayName() {
        StringBuilder out = new StringBuilder();
        for (String word : name().toLowerCase(Locale.ROOT).split("_")) {
            out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
