// Stand-in for the other mod's technique config: technique ids by kind.
package com.dragonminez.common.config;

import java.util.Map;

public class TechniqueConfig {
    private final Map<String, Integer> kiAttacks, strikeAttacks;

    public TechniqueConfig(Map<String, Integer> kiAttacks, Map<String, Integer> strikeAttacks) {
        this.kiAttacks = kiAttacks;
        this.strikeAttacks = strikeAttacks;
    }

    public Map<String, Integer> getKiAttacks() { return kiAttacks; }
    public Map<String, Integer> getStrikeAttacks() { return strikeAttacks; }
}
