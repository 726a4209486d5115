/*
 * Builds the sorted list of transformation forms an NPC of a given race may use. It merges forms
 * discovered in ConfigManager's race and stack form configs with explicit rules from
 * NpcFormConfig. Each candidate must pass NpcFormConfig's enable switches and any custom race
 * profile from NpcRaceConfig. Discovered forms are priced first by a profile rule, then by
 * NpcFormConfig. find and exists rebuild the whole list on every call, and getData and animation
 * read ConfigManager directly, so results follow the current configs.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.FormConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class DmzFormCatalog {

    /**
     * One usable form; stack is true for forms taken from stack-form groups, and key builds the
     * training key from group and id through VillagerTrainingData.formKey.
     */
    public record Entry(String race, String group, String id, String name, int unlockLevel, int cost, boolean stack) {
        public String key() { return VillagerTrainingData.formKey(group, id); }
    }

    private DmzFormCatalog() {}

    /**
     * The race is normalized once and stored in every entry; when discovery is off and no rule
     * matches, the result is an empty list.
     */
    public static List<Entry> forRace(String race) {
        String normalized = VillagerCharacterData.normalizeRace(race);
        NpcFormConfig config = NpcFormConfig.get();
        List<Entry> out = new ArrayList<>();
        if (config.raceEnabled(normalized) && config.autoDiscoverDmzForms) {
            for (Map.Entry<String, FormConfig> entry : ConfigManager.getAllFormsForRace(normalized).entrySet()) {
                FormConfig formConfig = entry.getValue();
                if (formConfig == null) continue;
                // A blank group name falls back to the map key the config is stored under.
                String group = formConfig.getGroupName().isBlank() ? entry.getKey() : formConfig.getGroupName();
                for (FormConfig.FormData form : formConfig.getForms().values()) {
                    // Forms without a usable name are skipped, because the name doubles as the id.
                    if (form == null || form.getName() == null || form.getName().isBlank()) continue;
                    String id = form.getName();
                    if (!config.formEnabled(normalized, group, id)) continue;
                    if (!customRaceAllows(normalized, group, id)) continue;
                    // A missing unlock level counts as 0, and formCost lets a custom profile's
                    // cost win over NpcFormConfig's.
                    int unlock = form.getUnlockOnSkillLevel() == null ? 0 : form.getUnlockOnSkillLevel(); out.add(new Entry(normalized, group, id, pretty(id), unlock, formCost(normalized, group, id, unlock), false));
                }
            }
        }
        // Stack forms need both includeStackForms and autoDiscoverDmzForms; unlike the race loop,
        // this loop does not check raceEnabled.
        if (config.includeStackForms && config.autoDiscoverDmzForms) {
            for (Map.Entry<String, FormConfig> entry : ConfigManager.getAllStackForms().entrySet()) {
                FormConfig formConfig = entry.getValue();
                if (formConfig == null) continue;
                String group = formConfig.getGroupName().isBlank() ? entry.getKey() : formConfig.getGroupName();
                for (FormConfig.FormData form : formConfig.getForms().values()) {
                    if (form == null || form.getName() == null || form.getName().isBlank()) continue;
                    String id = form.getName();
                    if (!config.formEnabled(normalized, group, id)) continue;
                    if (!customRaceAllows(normalized, group, id)) continue;
                    int unlock = form.getUnlockOnSkillLevel() == null ? 0 : form.getUnlockOnSkillLevel();
                    out.add(new Entry(normalized, group, id, pretty(id), unlock, formCost(normalized, group, id, unlock), true));
                }
            }
        }
        // Explicit rules add forms that discovery skipped or was turned off for. A form already
        // listed (ignoring case) keeps its discovered entry and cost, and a rule is used only if
        // the form exists in the config data.
        for (NpcFormConfig.FormRule rule : config.forms) {
            if (!normalized.equalsIgnoreCase(rule.race) || !rule.enabled) continue;
            if (!customRaceAllows(normalized, rule.group, rule.form)) continue;
            if (contains(out, rule.group, rule.form)) continue;
            if (!existsInDmz(normalized, rule.group, rule.form)) continue;
            FormConfig.FormData data = getData(normalized, rule.group, rule.form);
            int unlock = data == null || data.getUnlockOnSkillLevel() == null ? 0 : data.getUnlockOnSkillLevel();
            // A rule cost below 0 defers to NpcFormConfig.cost, not to the profile's cost, and the
            // stack flag comes from whether a stack group of that name exists.
            out.add(new Entry(normalized, rule.group, rule.form, pretty(rule.form), unlock,
                    rule.cost >= 0 ? rule.cost : config.cost(normalized, rule.group, rule.form, unlock),
                    isStack(rule.group)));
        }
        // Ordered by group, then by id, both ignoring case.
        out.sort(Comparator.comparing(Entry::group, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(Entry::id, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    public static Entry find(String race, String group, String id) {
        // Matching ignores case; returns null when nothing matches.
        for (Entry entry : forRace(race)) if (entry.group.equalsIgnoreCase(group) && entry.id.equalsIgnoreCase(id)) return entry;
        return null;
    }

    public static boolean exists(String race, String group, String id) {
        return find(race, group, id) != null;
    }

    public static FormConfig.FormData getData(String race, String group, String id) {
        // The race's own group is tried first; a stack group with the same name is the fallback
        // when the race group is missing or lacks the form.
        FormConfig raceConfig = ConfigManager.getFormGroup(race, group);
        if (raceConfig != null) { FormConfig.FormData data = raceConfig.getForm(id); if (data != null) return data; }
        FormConfig stackConfig = ConfigManager.getStackFormGroup(group);
        return stackConfig == null ? null : stackConfig.getForm(id);
    }

    public static String animation(String race, String group, String id) {
        FormConfig.FormData data = getData(race, group, id);
        // A missing form or a blank animation gives "transf.generic".
        return data == null || data.getTransformationAnimation().isBlank() ? "transf.generic" : data.getTransformationAnimation();
    }

    private static boolean existsInDmz(String race, String group, String id) {
        return getData(race, group, id) != null;
    }

    private static boolean customRaceAllows(String race, String group, String id) {
        NpcRaceConfig.Profile profile = NpcRaceConfig.profile(race);
        return profile == null || profile.allowsForm(group, id);
    }

    private static int formCost(String race, String group, String id, int unlock) {
        NpcRaceConfig.Profile profile = NpcRaceConfig.profile(race);
        if (profile != null && profile.forms != null) {
            for (NpcRaceConfig.CustomFormRule rule : profile.forms) {
                // The first matching profile rule with a cost of 0 or more wins; a negative rule
                // cost falls through to NpcFormConfig.
                if (rule != null && rule.matches(group, id) && rule.cost >= 0) return rule.cost;
            }
        }
        return NpcFormConfig.get().cost(race, group, id, unlock);
    }

    private static boolean isStack(String group) { return ConfigManager.getStackFormGroup(group) != null; }
    private static boolean contains(List<Entry> entries, String group, String id) {
        return entries.stream().anyMatch(entry -> entry.group.equalsIgnoreCase(group) && entry.id.equalsIgnoreCase(id));
    }
    /**
     * Example: "super_saiyan-2" becomes "Super saiyan 2"; only the first character is uppercased,
     * and a name made only of separators, such as "__", trims to empty and comes back unchanged.
     */
    private static String pretty(String value) {
        String pretty = value.replace('_', ' ').replace('-', ' ').trim();
        return pretty.isEmpty() ? value : Character.toUpperCase(pretty.charAt(0)) + pretty.substring(1);
    }
}
