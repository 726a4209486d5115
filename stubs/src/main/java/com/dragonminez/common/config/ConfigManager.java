// Stand-in for the other mod's config manager, holding its six built-in races with their default
// looks, form groups and stack forms, and its skill and technique ids, as plain data.
package com.dragonminez.common.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigManager {
    private static final Map<String, RaceCharacterConfig> RACES = new LinkedHashMap<>();
    private static final Map<String, Map<String, FormConfig>> FORMS = new LinkedHashMap<>();
    private static final Map<String, FormConfig> STACK_FORMS = new LinkedHashMap<>();
    private static final SkillsConfig SKILLS = new SkillsConfig(Map.of("kicontrol", 1, "kimanipulation", 1, "ki_infusion", 1), List.of("kicontrol"), List.of());
    private static final TechniqueConfig TECHNIQUES = new TechniqueConfig(Map.of("ki_blast", 1), Map.of("dragon_fist", 1));

    static {
        // Races, forms, stack forms, skills and techniques are fixed here, while the mod's own
        // manager reads them from its config files, so a server's edited or added races never show
        // up in this stub.
        race("human", new RaceCharacterConfig(true, 1, 0, "#F1C7A5", "#222629", "#FFFFFF", false),
                new FormConfig("humanforms", form("fullpower", 0, ""), form("potential", 8, "")));
        race("saiyan", new RaceCharacterConfig(true, 1, 1, "#F1C7A5", "#111111", "#FFE34D", true),
                new FormConfig("ssgrades", form("ssj1", 0, "transf.ssj"), form("ssj2", 10, "transf.ssj"), form("ssj3", 20, "transf.ssj")),
                new FormConfig("oozaru", form("oozaru", 5, "")));
        race("namekian", new RaceCharacterConfig(false, 0, -1, "#72C96B", "#222629", "#FFFFFF", false, "head", "head_alt"),
                new FormConfig("namekforms", form("giant", 0, ""), form("awakened", 8, "")));
        race("majin", new RaceCharacterConfig(true, 0, -1, "#F2A2C7", "#FF69B4", "#FF69B4", false),
                new FormConfig("majinforms", form("evil", 0, ""), form("pure", 6, "")));
        race("frostdemon", new RaceCharacterConfig(false, 0, -1, "#F4F7FF", "#222629", "#A05CFF", true),
                new FormConfig("frostforms", form("second", 0, ""), form("third", 4, ""), form("final", 8, "")));
        race("bioandroid", new RaceCharacterConfig(false, 0, -1, "#9FD46D", "#222629", "#4AA8FF", true),
                new FormConfig("bioforms", form("semiperfect", 0, ""), form("perfect", 6, "")));
        STACK_FORMS.put("kaioken", new FormConfig("kaioken", form("kaioken", 3, "transf.kaioken")));
    }

    private ConfigManager() {}

    private static FormConfig.FormData form(String name, int unlock, String animation) { return new FormConfig.FormData(name, unlock, animation); }

    private static void race(String id, RaceCharacterConfig look, FormConfig... groups) {
        RACES.put(id, look);
        Map<String, FormConfig> forms = new LinkedHashMap<>();
        for (FormConfig group : groups) forms.put(group.getGroupName(), group);
        FORMS.put(id, forms);
    }

    public static List<String> getLoadedRaces() { return List.copyOf(RACES.keySet()); }
    public static RaceCharacterConfig getRaceCharacter(String race) { return RACES.get(race); }
    public static Map<String, RaceCharacterConfig> getAllRaceCharacters() { return RACES; }
    public static Map<String, FormConfig> getAllFormsForRace(String race) { return FORMS.getOrDefault(race, Map.of()); }
    public static Map<String, FormConfig> getAllStackForms() { return STACK_FORMS; }
    public static FormConfig getFormGroup(String race, String group) { return getAllFormsForRace(race).get(group); }
    public static FormConfig getStackFormGroup(String group) { return STACK_FORMS.get(group); }
    public static SkillsConfig getSkillsConfig() { return SKILLS; }
    public static TechniqueConfig getTechniqueConfig() { return TECHNIQUES; }
}
