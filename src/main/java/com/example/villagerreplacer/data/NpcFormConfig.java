package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Which DragonMineZ forms NPCs may learn and what each costs in training points.
 */
public final class NpcFormConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_forms.json");
    private static NpcFormConfig cached;

    public boolean autoDiscoverDmzForms = true;
    public boolean includeStackForms = true;
    public List<String> disabledRaces = new ArrayList<>();
    /**
     * A form costs baseCost plus costPerUnlockLevel for each unlock level, unless a rule sets its
     * cost.
     */
    public int baseCost = 20;
    public int costPerUnlockLevel = 10;
    public List<FormRule> forms = new ArrayList<>();

    public static class FormRule {
        public String race = "";
        public String group = "";
        public String form = "";
        public boolean enabled = true;
        /**
         * A negative cost means not set.
         */
        public int cost = -1;

        boolean matches(String targetRace, String targetGroup, String targetForm) {
            return race != null && group != null && form != null
                    && race.equalsIgnoreCase(targetRace) && group.equalsIgnoreCase(targetGroup) && form.equalsIgnoreCase(targetForm);
        }
    }

    /**
     * Loads once and caches. A missing file is created with defaults, and read or parse errors
     * keep the defaults. Lists missing from the file read as empty.
     */
    public static NpcFormConfig get() {
        if (cached != null) return cached;
        cached = new NpcFormConfig();
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                NpcFormConfig loaded = GSON.fromJson(Files.readString(FILE), NpcFormConfig.class);
                if (loaded != null) cached = loaded;
            } else Files.writeString(FILE, GSON.toJson(cached));
        } catch (Exception ignored) {}
        if (cached.forms == null) cached.forms = new ArrayList<>();
        if (cached.disabledRaces == null) cached.disabledRaces = new ArrayList<>();
        return cached;
    }

    public boolean raceEnabled(String normalizedRace) {
        return disabledRaces.stream().noneMatch(race -> race.equalsIgnoreCase(normalizedRace));
    }

    /**
     * A form is enabled unless a rule for it says otherwise.
     */
    public boolean formEnabled(String race, String group, String formId) {
        for (FormRule rule : forms) if (rule != null && rule.matches(race, group, formId)) return rule.enabled;
        return true;
    }

    /**
     * The first matching rule with a cost of 0 or more wins; otherwise the price follows the
     * unlock level. Never negative.
     */
    public int cost(String race, String group, String formId, int unlockLevel) {
        for (FormRule rule : forms) if (rule != null && rule.matches(race, group, formId) && rule.cost >= 0) return rule.cost;
        return Math.max(0, baseCost + costPerUnlockLevel * Math.max(0, unlockLevel));
    }
}
