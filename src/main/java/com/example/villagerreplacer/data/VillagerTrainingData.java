/*
 * Keeps a villager's learned skills, unlocked forms, active form and three HUD form slots in its
 * persistent data. Skills are a list of compounds, forms are a list of lowercase group:id or
 * bare-id strings, and the selections are plain string entries. Skills and forms are appended only
 * when not already present. initializeNaturalLoadout grants a one-time starting set in three
 * flag-guarded passes, each drawing from a Random seeded by the villager's id plus a fixed salt,
 * so the result repeats for that villager. reconcileConfiguredForms checks stored forms against
 * the race's catalog entries, drops unknown or duplicate ones, adds replacements for dropped ones,
 * and repairs the active and HUD selections.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerTrainingData {
    public static final String SKILLS = "dmz_trained_skills";
    public static final String FORMS = "dmz_unlocked_forms";
    public static final String CUSTOM_SKILLS = "dmz_custom_skills";
    public static final String ACTIVE_FORM = "dmz_active_form";
    public static final String ACTIVE_FORM_GROUP = "dmz_active_form_group";
    /**
     * Slot numbers 1..3 are appended to this prefix and the next one; setHudForm rejects any other
     * slot.
     */
    public static final String HUD_FORM_PREFIX = "dmz_hud_form_";
    public static final String HUD_GROUP_PREFIX = "dmz_hud_group_";
    /**
     * This flag and the next two each make one pass of initializeNaturalLoadout run once per
     * villager.
     */
    private static final String NATURAL_SKILLS = "dmz_natural_skills_initialized";
    private static final String LOADOUT_VARIANCE_V2 = "dmz_natural_skill_variance_v2";
    private static final String NATURAL_FORMS = "dmz_natural_forms_initialized";
    /**
     * Number of dropped forms still owed a replacement, carried from one reconcile call to the
     * next when too few unowned catalog entries exist.
     */
    private static final String MISSING_FORM_REPLACEMENTS = "dmz_missing_form_replacements";

    private VillagerTrainingData() {
    }

    /**
     * In the stored compound, kiCost lives under the key "ki".
     */
    public record Skill(String id, String name, String description, int power, int kiCost, int cooldown) {
    }

    /**
     * Builds a new list from the stored compounds on each call, in insertion order. Callers that
     * loop over it, such as hasSkill, rebuild it every time.
     */
    public static List<Skill> skills(Villager villager) {
        List<Skill> result = new ArrayList<>();
        ListTag list = villager.getPersistentData().m_128437_(SKILLS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            result.add(new Skill(tag.m_128461_("id"), tag.m_128461_("name"), tag.m_128461_("description"), tag.m_128451_("power"), tag.m_128451_("ki"), tag.m_128451_("cooldown")));
        }
        return result;
    }

    public static boolean hasSkill(Villager villager, String id) {
        return skills(villager).stream().anyMatch(skill -> skill.id().equals(id));
    }

    /**
     * Does nothing when a skill with the same id exists, which keeps ids unique in the list;
     * otherwise it appends a compound and puts the list back under SKILLS.
     */
    public static void addSkill(Villager villager, Skill skill) {
        if (hasSkill(villager, skill.id())) {
            return;
        }
        ListTag list = villager.getPersistentData().m_128437_(SKILLS, Tag.TAG_COMPOUND);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", skill.id());
        tag.m_128359_("name", skill.name());
        tag.m_128359_("description", skill.description());
        tag.m_128405_("power", skill.power());
        tag.m_128405_("ki", skill.kiCost());
        tag.m_128405_("cooldown", skill.cooldown());
        list.add(tag);
        villager.getPersistentData().m_128365_(SKILLS, list);
    }

    public static List<String> forms(Villager villager) {
        List<String> result = new ArrayList<>();
        ListTag list = villager.getPersistentData().m_128437_(FORMS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /**
     * Trims and lowercases both parts, and a blank or null group yields just the id. Example:
     * ("SSJ ", "Base") gives "ssj:base", and (null, "Base") gives "base".
     */
    public static String formKey(String group, String id) {
        String cleanGroup = group == null ? "" : group.trim().toLowerCase();
        String cleanId = id == null ? "" : id.trim().toLowerCase();
        return cleanGroup.isBlank() ? cleanId : cleanGroup + ":" + cleanId;
    }

    public static boolean hasForm(Villager villager, String id) {
        return hasForm(villager, "", id);
    }

    /**
     * Matches either the full key or the raw id, both ignoring case. A form stored without a group
     * therefore counts as owned under any group with that id.
     */
    public static boolean hasForm(Villager villager, String group, String id) {
        String key = formKey(group, id);
        return forms(villager).stream().anyMatch(existing -> existing.equalsIgnoreCase(key) || existing.equalsIgnoreCase(id));
    }

    public static void addForm(Villager villager, String id) {
        addForm(villager, "", id);
    }

    /**
     * Stores the normalized key, so stored strings are lowercase.
     */
    public static void addForm(Villager villager, String group, String id) {
        if (hasForm(villager, group, id)) {
            return;
        }
        ListTag list = villager.getPersistentData().m_128437_(FORMS, Tag.TAG_STRING);
        list.add(StringTag.m_129297_(formKey(group, id)));
        villager.getPersistentData().m_128365_(FORMS, list);
    }

    /**
     * Acts only while the villager owns no forms. It adds the first race entry whose unlock level
     * is 0 or lower, or nothing if none qualifies. Race comes from the raw "dmz_race" key here,
     * while the other methods use displayRace.
     */
    public static void initializeDefaultForm(Villager villager) {
        if (villager == null || !forms(villager).isEmpty()) {
            return;
        }
        String race = VillagerCharacterData.normalizeRace(villager.getPersistentData().m_128461_("dmz_race"));
        for (var entry : DmzFormCatalog.forRace(race)) {
            if (entry.unlockLevel() <= 0) {
                VillagerTrainingData.addForm(villager, entry.group(), entry.id());
                return;
            }
        }
    }

    /**
     * Three independent passes run in turn: a kit-filtered skill grant, a grant of 0..3 extra
     * skills from the whole catalog, and a form grant. When m_6162_ returns true, nothing runs and
     * no flag is set, so the passes run on a later call.
     */
    public static void initializeNaturalLoadout(Villager villager) {
        if (villager == null || villager.m_6162_()) {
            return;
        }
        if (!villager.getPersistentData().m_128471_(NATURAL_SKILLS)) {
            Random random = new Random(seed(villager, 666689L));
            VillagerCombatType combatType = VillagerCombatData.getType(villager);
            int roll = random.nextInt(100);
            // A roll of 0..61 gives kit 0, 62..87 gives kit 1, and 88..99 gives kit 2. Support and
            // thug then force kits 1 and 0.
            int kit = roll < 62 ? 0 : roll < 88 ? 1 : 2;
            if (combatType == VillagerCombatType.SUPPORT) {
                kit = 1;
            }
            if (combatType == VillagerCombatType.THUG) {
                kit = 0;
            }
            List<NpcSkillCatalog.Entry> options = new ArrayList<>();
            for (NpcSkillCatalog.Entry skill : NpcSkillCatalog.all()) {
                if (naturalSkillFits(skill.id(), kit)) {
                    options.add(skill);
                }
            }
            // The shuffle uses its own salted Random, so it takes no draws from random, which
            // still supplies the target below.
            Collections.shuffle(options, new Random(seed(villager, 334353L)));
            // Targets by type: NONE gets 0..2, GUARD 1..4, WARRIOR 2..6, and any other type 0..3.
            int target;
            if (combatType == VillagerCombatType.NONE) {
                target = random.nextInt(3);
            } else if (combatType == VillagerCombatType.GUARD) {
                target = 1 + random.nextInt(4);
            } else if (combatType == VillagerCombatType.WARRIOR) {
                target = 2 + random.nextInt(5);
            } else {
                target = random.nextInt(4);
            }
            // The target is capped by the option count and reduced by skills already held.
            // Example: target 4, 6 options and 1 skill already held give 3 to add. Once missing
            // reaches 0 the loop skips every remaining entry.
            int missing = Math.max(0, Math.min(target, options.size()) - skills(villager).size());
            for (NpcSkillCatalog.Entry skill : options) {
                if (missing <= 0 || hasSkill(villager, skill.id())) {
                    continue;
                }
                addSkill(villager, new Skill(skill.id(), skill.name(), skill.description(), skill.power(), skill.ki(), skill.cooldown()));
                missing--;
            }
            villager.getPersistentData().m_128379_(NATURAL_SKILLS, true);
        }
        // Adds 0..3 more skills from the whole catalog, whatever the kit or combat type, skipping
        // skills already held.
        if (!villager.getPersistentData().m_128471_(LOADOUT_VARIANCE_V2)) {
            List<NpcSkillCatalog.Entry> allSkills = new ArrayList<>(NpcSkillCatalog.all());
            Random freshRandom = new Random(seed(villager, 723461L));
            Collections.shuffle(allSkills, freshRandom);
            int added = freshRandom.nextInt(4);
            for (NpcSkillCatalog.Entry skill : allSkills) {
                if (added <= 0) break;
                if (hasSkill(villager, skill.id())) continue;
                addSkill(villager, new Skill(skill.id(), skill.name(), skill.description(), skill.power(), skill.ki(), skill.cooldown()));
                added--;
            }
            villager.getPersistentData().m_128379_(LOADOUT_VARIANCE_V2, true);
        }
        // Villagers of type NONE get no forms, but the flag is still set, so this pass never runs
        // for them even if their type later changes.
        if (!villager.getPersistentData().m_128471_(NATURAL_FORMS)) {
            if (VillagerCombatData.getType(villager) == VillagerCombatType.NONE) {
                villager.getPersistentData().m_128379_(NATURAL_FORMS, true);
                return;
            }
            String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
            List<DmzFormCatalog.Entry> options = new ArrayList<>(DmzFormCatalog.forRace(race));
            Collections.shuffle(options, new Random(seed(villager, 984229L)));
            int target = naturalCount(options.size(), new Random(seed(villager, 985621L)));
            // Forms already owned, such as one from initializeDefaultForm, count toward the
            // target.
            int missing = Math.max(0, target - forms(villager).size());
            for (DmzFormCatalog.Entry entry : options) {
                if (missing <= 0) {
                    break;
                }
                if (hasForm(villager, entry.group(), entry.id())) {
                    continue;
                }
                addForm(villager, entry.group(), entry.id());
                missing--;
            }
            // HUD slots follow the same shuffled order, so the first three owned non-stack forms
            // in it take slots 1..3.
            assignNaturalHudForms(villager, options);
            villager.getPersistentData().m_128379_(NATURAL_FORMS, true);
        }
    }

    /**
     * Kit 0 allows the five fist-style ids and the three ki ids, kit 1 adds four ki attacks, and
     * kit 2 allows everything except the fist-style ids. For example, "ki_sense" fits every kit,
     * "kamehameha" fits kits 1 and 2, and "guard" fits kits 0 and 1.
     */
    private static boolean naturalSkillFits(String id, int kit) {
        boolean fists = id.equals("dragon_fist") || id.equals("super_god_fist") || id.equals("oozaru_fist") || id.equals("afterimage") || id.equals("guard");
        boolean ki = id.equals("ki_boost") || id.equals("ki_protection") || id.equals("ki_sense");
        boolean special = !fists && !ki;
        if (kit == 0) {
            return fists || ki;
        }
        if (kit == 1) {
            return fists || ki || id.equals("ki_blast") || id.equals("ki_wave") || id.equals("masenko") || id.equals("kamehameha");
        }
        return special || ki;
    }

    /**
     * Overwrites slots starting at 1 and stops after slot 3, skipping stack entries and forms the
     * villager doesn't own. If fewer entries qualify, the higher slots keep what they held.
     */
    private static void assignNaturalHudForms(Villager villager, List<DmzFormCatalog.Entry> options) {
        int slot = 1;
        for (DmzFormCatalog.Entry entry : options) {
            if (slot > 3) {
                return;
            }
            if (!entry.stack() && hasForm(villager, entry.group(), entry.id())) {
                setHudForm(villager, slot++, entry.group(), entry.id());
            }
        }
    }

    /**
     * Over a roll of 0..99: 18% give 0, 20% give 1, 32% give 2..4, 22% give 5..8, and 8% give
     * every entry, each capped by size. Example: with size 6 and roll 80, low is 5 and high is 6,
     * so the result is 5 or 6.
     */
    private static int naturalCount(int size, Random random) {
        if (size <= 0) {
            return 0;
        }
        int roll = random.nextInt(100);
        if (roll < 18) {
            return 0;
        }
        if (roll < 38) {
            return 1;
        }
        if (roll < 70) {
            return Math.min(size, 2 + random.nextInt(3));
        }
        if (roll < 92) {
            int low = Math.min(size, 5);
            int high = Math.min(size, 8);
            return low >= high ? low : low + random.nextInt(high - low + 1);
        }
        return size;
    }

    /**
     * Rotating by 23 bits and XORing in a caller salt gives each use its own repeatable stream for
     * the same id.
     */
    private static long seed(Villager villager, long salt) {
        return villager.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(villager.m_20148_().getLeastSignificantBits(), 23)
                ^ salt;
    }

    /**
     * Returns true when forms were dropped or deduplicated, replacements were added, or the active
     * or HUD entries were repaired. The owed count is rewritten on every call.
     */
    public static boolean reconcileConfiguredForms(Villager villager) {
        if (villager == null || villager.m_6162_()) {
            return false;
        }
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        List<DmzFormCatalog.Entry> configured = new ArrayList<>(DmzFormCatalog.forRace(race));
        List<String> stored = forms(villager);
        List<String> validated = new ArrayList<>();
        // Starts from the count owed by earlier calls, so a shortfall carries over.
        int removed = villager.getPersistentData().m_128451_(MISSING_FORM_REPLACEMENTS);
        boolean changed = false;
        for (String stored_form : stored) {
            DmzFormCatalog.Entry resolved = resolveStored(configured, stored_form);
            if (resolved == null) {
                removed++;
                changed = true;
            } else if (validated.stream().noneMatch(existing -> existing.equalsIgnoreCase(resolved.key()))) {
                validated.add(resolved.key());
            } else {
                changed = true;
            }
        }
        // The list is rewritten only when something was dropped. Otherwise bare ids stay as stored
        // and are not converted to full keys.
        if (changed) {
            ListTag list = new ListTag();
            for (String form : validated) {
                list.add(StringTag.m_129297_(form));
            }
            villager.getPersistentData().m_128365_(FORMS, list);
        }

        List<DmzFormCatalog.Entry> replacements = new ArrayList<>(configured);
        // The seed also mixes in the number of kept forms, so the replacement order changes as the
        // villager's forms change.
        Collections.shuffle(replacements, new Random(seed(villager, 14598366L) ^ validated.size()));
        for (DmzFormCatalog.Entry replacement : replacements) {
            if (removed <= 0) {
                break;
            }
            if (hasForm(villager, replacement.group(), replacement.id())) {
                continue;
            }
            addForm(villager, replacement.group(), replacement.id());
            removed--;
            changed = true;
        }
        // Whatever could not be replaced stays owed. Example: 2 forms dropped with only 1 unowned
        // entry available leaves 1 for the next call.
        villager.getPersistentData().m_128405_(MISSING_FORM_REPLACEMENTS, Math.max(0, removed));
        // The repair call comes first so that changed being true never skips it by short-circuit.
        return repairActiveAndHudForms(villager, race, configured) || changed;
    }

    /**
     * A full-key match wins. A stored value without a colon then matches the first entry, in
     * catalog order, with the same id. Null, blank or unmatched values give null, which the caller
     * counts as removed.
     */
    private static DmzFormCatalog.Entry resolveStored(List<DmzFormCatalog.Entry> configured, String stored) {
        if (stored == null || stored.isBlank()) {
            return null;
        }
        for (DmzFormCatalog.Entry entry : configured) {
            if (entry.key().equalsIgnoreCase(stored)) {
                return entry;
            }
        }
        if (!stored.contains(":")) {
            for (DmzFormCatalog.Entry entry : configured) {
                if (entry.id().equalsIgnoreCase(stored)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Clears the active form when the catalog lacks it, and empties any HUD slot whose form is
     * missing from the catalog or not owned. Empty slots are then filled in catalog order with
     * owned, non-stack forms not already shown.
     */
    private static boolean repairActiveAndHudForms(Villager villager, String race, List<DmzFormCatalog.Entry> configured) {
        boolean changed = false;
        String active = activeForm(villager);
        String activeGroup = activeFormGroup(villager);
        if (!active.isBlank() && !DmzFormCatalog.exists(race, activeGroup, active)) {
            VillagerCharacterData.clearActiveForm(villager);
            changed = true;
        }
        for (int slot = 1; slot <= 3; slot++) {
            String id = hudForm(villager, slot);
            String group = hudGroup(villager, slot);
            if (!id.isBlank() && (!DmzFormCatalog.exists(race, group, id) || !hasForm(villager, group, id))) {
                setHudForm(villager, slot, "", "");
                changed = true;
            }
        }
        // next is shared across slots, so each catalog entry is tried at most once in total.
        int next = 0;
        for (int slot = 1; slot <= 3; slot++) {
            if (!hudForm(villager, slot).isBlank()) {
                continue;
            }
            while (next < configured.size()) {
                DmzFormCatalog.Entry candidate = configured.get(next++);
                if (candidate.stack() || !hasForm(villager, candidate.group(), candidate.id()) || assignedToHud(villager, candidate)) {
                    continue;
                }
                setHudForm(villager, slot, candidate.group(), candidate.id());
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * Compares both group and id, ignoring case, in each of the three slots.
     */
    private static boolean assignedToHud(Villager villager, DmzFormCatalog.Entry entry) {
        for (int slot = 1; slot <= 3; slot++) {
            if (hudGroup(villager, slot).equalsIgnoreCase(entry.group()) && hudForm(villager, slot).equalsIgnoreCase(entry.id())) {
                return true;
            }
        }
        return false;
    }

    public static String activeForm(Villager villager) {
        return villager.getPersistentData().m_128461_(ACTIVE_FORM);
    }

    public static String activeFormGroup(Villager villager) {
        return villager.getPersistentData().m_128461_(ACTIVE_FORM_GROUP);
    }

    /**
     * Null becomes an empty string in the two local keys, but VillagerCharacterData.setActiveForm
     * receives the arguments as given.
     */
    public static void setActiveForm(Villager villager, String group, String id) {
        villager.getPersistentData().m_128359_(ACTIVE_FORM_GROUP, group == null ? "" : group);
        villager.getPersistentData().m_128359_(ACTIVE_FORM, id == null ? "" : id);
        VillagerCharacterData.setActiveForm(villager, group, id);
    }

    /**
     * Out-of-range slots are ignored, and empty strings clear a slot, which
     * repairActiveAndHudForms treats as free.
     */
    public static void setHudForm(Villager villager, int slot, String group, String id) {
        if (slot < 1 || slot > 3) {
            return;
        }
        villager.getPersistentData().m_128359_(HUD_GROUP_PREFIX + slot, group == null ? "" : group);
        villager.getPersistentData().m_128359_(HUD_FORM_PREFIX + slot, id == null ? "" : id);
    }

    public static String hudForm(Villager villager, int slot) {
        return villager.getPersistentData().m_128461_(HUD_FORM_PREFIX + slot);
    }

    public static String hudGroup(Villager villager, int slot) {
        return villager.getPersistentData().m_128461_(HUD_GROUP_PREFIX + slot);
    }
}
