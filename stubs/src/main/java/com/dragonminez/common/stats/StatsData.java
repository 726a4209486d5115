// Stand-in for the other mod's player stats capability value.
package com.dragonminez.common.stats;

import com.dragonminez.common.stats.character.Character;
import com.dragonminez.common.stats.character.Stats;

public class StatsData {
    private final Character character = new Character();
    private final Stats stats = new Stats();
    private final Resources resources = new Resources();
    private final Skills skills = new Skills();

    public Character getCharacter() { return character; }
    public Stats getStats() { return stats; }
    public Resources getResources() { return resources; }
    public Skills getSkills() { return skills; }

    /** Takes over another copy's values, as the mod's own sync does for the client. */
    public void copyFrom(StatsData other) {
        character.load(other.character.save());
        stats.copyFrom(other.stats);
        resources.setAlignment(other.resources.getAlignment());
        resources.setTrainingPoints(other.resources.getTrainingPoints());
        skills.copyFrom(other.skills);
    }
}
