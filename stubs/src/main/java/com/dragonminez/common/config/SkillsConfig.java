// Stand-in for the other mod's skill config: skill ids by kind.
package com.dragonminez.common.config;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SkillsConfig {
    private final Map<String, Integer> skills;
    private final List<String> kiSkills, strikeSkills;

    public SkillsConfig(Map<String, Integer> skills, List<String> kiSkills, List<String> strikeSkills) {
        this.skills = skills;
        this.kiSkills = kiSkills;
        this.strikeSkills = strikeSkills;
    }

    public Map<String, Integer> getSkills() { return skills; }
    public Collection<String> getKiSkills() { return kiSkills; }
    public Collection<String> getStrikeSkills() { return strikeSkills; }
}
