/*
 * Builds a catalog of NPC combat skills by merging a fixed bundled list with the skill and
 * technique ids read from the DragonMineZ config, and matches free chat text against that catalog.
 * all() rebuilds the merged list on every call. mentioned() walks that list in order and returns
 * the first entry whose name or id appears in the text. isTeachingOffer() looks for phrases that
 * offer to teach. Both text checks first lowercase the text and turn hyphens and underscores into
 * spaces.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.dragonminez.common.config.TechniqueConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class NpcSkillCatalog {
    /**
     * Immutable skill record; promoteRoyalGuard copies every field except cost into a trained
     * skill.
     */
    public record Entry(String id, String name, String description, int power, int ki, int cooldown, int cost) {}

    /**
     * Order matters: all() puts these first, and mentioned() returns the first match, so bundled
     * entries win over config ones, and index 0 (Ki Blast) is the generic fallback.
     */
    private static final List<Entry> BUNDLED = List.of(
            new Entry("ki_blast", "Ki Blast", "Basic ranged ki attack", 10, 5, 20, 5),
            new Entry("ki_wave", "Ki Wave", "Focused beam technique", 30, 15, 60, 8),
            new Entry("galick_gun", "Galick Gun", "Heavy purple beam", 42, 22, 75, 12),
            new Entry("masenko", "Masenko", "Fast focused beam", 38, 18, 65, 10),
            new Entry("kamehameha", "Kamehameha", "Signature full-power wave", 55, 28, 95, 15),
            new Entry("final_flash", "Final Flash", "Massive piercing wave", 70, 36, 120, 20),
            new Entry("big_bang_attack", "Big Bang Attack", "Dense explosive blast", 48, 24, 85, 14),
            new Entry("special_beam_cannon", "Special Beam Cannon", "High-power precision shot", 60, 30, 105, 18),
            new Entry("destructo_disc", "Destructo Disc", "Sharp high-speed ki projectile", 45, 22, 80, 13),
            new Entry("spirit_bomb", "Spirit Bomb", "Slow devastating energy attack", 90, 50, 150, 25),
            new Entry("ki_boost", "Ki Boost", "Temporarily increases Ki attack power", 18, 12, 100, 8),
            new Entry("ki_protection", "Ki Protection", "Reinforces defense with Ki", 16, 10, 100, 8),
            new Entry("ki_sense", "Ki Sense", "Improves target detection and awareness", 0, 4, 40, 6),
            new Entry("dragon_fist", "Dragon Fist", "High-power rushing fighting technique", 65, 18, 120, 18),
            new Entry("super_god_fist", "Super God Fist", "Fast divine-impact fighting technique", 58, 14, 95, 16),
            new Entry("oozaru_fist", "Oozaru Fist", "Brutal rising great-ape technique", 72, 22, 135, 20),
            new Entry("afterimage", "Afterimage", "Quick movement technique", 0, 10, 80, 6),
            new Entry("guard", "Ki Guard", "Reinforces the body with ki", 15, 8, 50, 6)
    );

    /**
     * Returns null when neither a catalog entry nor a generic phrase matches. Since normalize
     * turns underscores into spaces, a multi-word id like galick_gun is only found through its
     * name ("galick gun"), while a single-word id like masenko can match either way.
     */
    public static Entry mentioned(String text) {
        String value = normalize(text);
        for (Entry entry : all()) {
            if (value.contains(normalize(entry.name())) || value.contains(entry.id())) return entry;
        }
        // Generic wording falls back to the first bundled entry, e.g. "show me an energy attack"
        // yields Ki Blast.
        return value.contains("ki attack") || value.contains("energy attack") || value.contains("ki move") ? BUNDLED.get(0) : null;
    }

    public static List<Entry> all() {
        List<Entry> entries = new ArrayList<>(BUNDLED);
        // Seeding the set with bundled ids keeps its insertion order: bundled ids first, then
        // config ids in the order read.
        Set<String> loaded = new LinkedHashSet<>();
        for (Entry entry : entries) loaded.add(entry.id());
        try {
            SkillsConfig skills = ConfigManager.getSkillsConfig();
            if (skills != null) {
                loaded.addAll(skills.getSkills().keySet());
                loaded.addAll(skills.getKiSkills());
                loaded.addAll(skills.getStrikeSkills());
            }
            TechniqueConfig techniques = ConfigManager.getTechniqueConfig();
            if (techniques != null) {
                loaded.addAll(techniques.getKiAttacks().keySet());
                loaded.addAll(techniques.getStrikeAttacks().keySet());
            }
        } catch (Throwable ignored) {
            // Falls back to the bundled list when config files are not available.
        }
        for (String rawId : loaded) {
            // Config ids are normalized before the duplicate check, so "Ki-Blast" becomes ki_blast
            // and is skipped as already bundled. Blank ids are dropped.
            String id = normalizeId(rawId);
            if (id.isBlank() || entries.stream().anyMatch(entry -> entry.id().equals(id))) continue;
            // Substring heuristic for stats: "kiai_strike" contains "ki", so it gets 40 power, 20
            // ki and 80 cooldown. An id matching none of the words gets 32, 8 and 55. Cost is 10
            // either way.
            boolean ki = id.contains("ki") || id.contains("beam") || id.contains("blast") || id.contains("wave") || id.contains("bomb") || id.contains("cannon");
            entries.add(new Entry(id, pretty(id), "Loaded from DragonMineZ or an installed addon", ki ? 40 : 32, ki ? 20 : 8, ki ? 80 : 55, 10));
        }
        // Returns an unmodifiable copy.
        return List.copyOf(entries);
    }

    public static boolean isTeachingOffer(String text) {
        String value = normalize(text);
        return value.contains("want to learn") || value.contains("wanna learn")
                || value.contains("teach you") || value.contains("learn a ki");
    }

    private static String normalize(String value) {
        return (value == null ? "" : value).toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ');
    }

    private static String normalizeId(String value) {
        if (value == null) return "";
        // Runs of non-alphanumerics collapse to one underscore, then edge underscores are trimmed,
        // e.g. " Super God-Fist! " becomes "super_god_fist".
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    /**
     * Capitalizes each underscore-separated part and joins the parts with spaces, skipping empty
     * parts, e.g. "super_god_fist" becomes "Super God Fist".
     */
    private static String pretty(String id) {
        StringBuilder out = new StringBuilder();
        for (String part : id.split("_")) {
            if (part.isBlank()) continue;
            out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    private NpcSkillCatalog() {
    }
}
