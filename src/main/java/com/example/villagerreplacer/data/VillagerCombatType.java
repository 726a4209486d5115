package com.example.villagerreplacer.data;

/**
 * A villager's fighting role. NONE is a non-fighter; THUG villagers prey on the others.
 */
public enum VillagerCombatType {
    NONE("None"), GUARD("Guard"), WARRIOR("Warrior"), SUPPORT("Support"), THUG("Thug");

    private final String displayName;

    VillagerCombatType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
