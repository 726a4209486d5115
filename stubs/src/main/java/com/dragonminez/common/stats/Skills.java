// Stand-in for the other mod's learned player skills.
package com.dragonminez.common.stats;

import java.util.HashSet;
import java.util.Set;

public class Skills {
    private final Set<String> learned = new HashSet<>();

    public boolean hasSkill(String id) { return learned.contains(id); }

    public void learn(String id) { learned.add(id); }

    public void copyFrom(Skills other) {
        learned.clear();
        learned.addAll(other.learned);
    }
}
