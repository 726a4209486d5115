/*
 * Keeps a villager's character model, race, gender, squad membership, parentage and genetic mix in
 * the villager's persistent data compound, under the string keys declared below. get reads the
 * stored character and builds and saves a default one when none exists. save writes it back along
 * with plain RACE and GENDER strings, and sanitize runs on both paths so the race-specific feature
 * ranges hold. initializeRandomRace picks a race for a new villager from loadedRaces, filtered by
 * dimension or by spawn profile, then randomizes its appearance before saving. Breeding helpers
 * merge the parents' genetics into percentage maps that geneticPercent and heritageSummary read
 * back.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.hair.HairManager;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.character.Character;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public final class VillagerCharacterData {
    /**
     * Compound holding the serialized Character; RACE and GENDER below repeat its race and gender
     * as plain strings, so they can be read without loading the character.
     */
    public static final String KEY = "dmz_character";
    /**
     * Set to true by every call to save.
     */
    public static final String CUSTOMIZED = "dmz_customized";
    public static final String RACE = "dmz_race";
    public static final String GENDER = "dmz_gender";
    public static final String MODEL = "dmz_model";
    public static final String ACTIVE_FORM = "dmz_active_form";
    public static final String ACTIVE_FORM_GROUP = "dmz_active_form_group";
    public static final String FOLLOWING = "dmz_following";
    public static final String FOLLOW_OWNER = "dmz_follow_owner";
    public static final String SQUAD_MEMBER = "dmz_squad_member";
    public static final String SQUAD_OWNER = "dmz_squad_owner";
    public static final String HALF_SAIYAN = "dmz_half_saiyan";
    /**
     * Once true, get stops forcing the tail on; save sets it as well.
     */
    public static final String TAIL_PREFERENCE_SET = "dmz_tail_preference_set";
    /**
     * Marks that the appearance pass has run, so initializeRandomRace randomizes an existing
     * villager's looks at most once.
     */
    public static final String AUTO_APPEARANCE_V2 = "dmz_auto_appearance_v2";
    /**
     * When true, initializeRandomRace leaves an existing villager's appearance as it is.
     */
    public static final String PLAYER_APPEARANCE_EDITED = "dmz_player_appearance_edited";
    public static final String FATHER_UUID = "dmz_father_uuid";
    public static final String FATHER_NAME = "dmz_father_name";
    public static final String MOTHER_UUID = "dmz_mother_uuid";
    public static final String MOTHER_NAME = "dmz_mother_name";
    public static final String EGG_CHILD_NAKED = "dmz_egg_child_naked";
    public static final String PLAYER_SEX = "dmz_player_sex";
    /**
     * Compound mapping normalized race names to integer percentages, written by recordParents and
     * recordPlayerParent.
     */
    public static final String GENETICS = "dmz_race_genetics";
    /**
     * Used by loadedRaces only when the config yields no race names at all.
     */
    private static final List<String> FALLBACK_RACES = List.of("human", "saiyan", "namekian", "majin", "frostdemon", "bioandroid");

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private VillagerCharacterData() {
    }

    /**
     * True only when the member flag is set and the owner key also passes the m_128403_ check;
     * isSquadMemberOf relies on this before it compares the owner UUID.
     */
    public static boolean isSquadMember(Villager villager) {
        return villager != null
                && villager.getPersistentData().m_128471_(SQUAD_MEMBER)
                && villager.getPersistentData().m_128403_(SQUAD_OWNER);
    }

    public static boolean isSquadMemberOf(Villager villager, UUID playerId) {
        return isSquadMember(villager) && playerId != null && playerId.equals(villager.getPersistentData().m_128342_(SQUAD_OWNER));
    }

    /**
     * Joining also sets the follow flag and the follow owner to the same player, so a squad member
     * follows its owner; leaveSquad resets all four entries.
     */
    public static void joinSquad(Villager villager, UUID playerId) {
        CompoundTag data = villager.getPersistentData();
        data.m_128379_(SQUAD_MEMBER, true);
        data.m_128362_(SQUAD_OWNER, playerId);
        data.m_128379_(FOLLOWING, true);
        data.m_128362_(FOLLOW_OWNER, playerId);
    }

    public static void leaveSquad(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        data.m_128379_(SQUAD_MEMBER, false);
        data.m_128473_(SQUAD_OWNER);
        data.m_128379_(FOLLOWING, false);
        data.m_128473_(FOLLOW_OWNER);
    }

    /**
     * HALF_SAIYAN is checked first because normalizeRace maps "half_saiyan" to "saiyan", so the
     * stored race alone cannot show a half-Saiyan.
     */
    public static String displayRace(Villager villager) {
        if (villager != null && villager.getPersistentData().m_128471_(HALF_SAIYAN)) {
            return "half_saiyan";
        }
        return normalizeRace(get(villager).getRaceName());
    }

    public static void markHalfSaiyan(Villager villager, boolean halfSaiyan) {
        if (villager != null) {
            villager.getPersistentData().m_128379_(HALF_SAIYAN, halfSaiyan);
        }
    }

    /**
     * Only human and saiyan parents give a result. Two humans give "human", and any pair that
     * includes a saiyan gives "saiyan": "human" and "half_saiyan" normalize to human and saiyan,
     * which gives "saiyan". Every other pair yields an empty string.
     */
    public static String childRace(String a, String b) {
        String first = normalizeRace(a);
        String second = normalizeRace(b);
        if ("human".equals(first) && "human".equals(second)) {
            return "human";
        }
        if ("saiyan".equals(first) && "saiyan".equals(second)) {
            return "saiyan";
        }
        if (("human".equals(first) && "saiyan".equals(second)) || ("saiyan".equals(first) && "human".equals(second))) {
            return "saiyan";
        }
        return "";
    }

    /**
     * Each non-null parent is filed under the mother or the father keys by its character gender,
     * so if both parents share a gender, b's entries overwrite a's. Genetics are written
     * afterwards even when both parents are null; in that case the child gets its own race at 100.
     */
    public static void recordParents(Villager child, Villager a, Villager b) {
        if (child == null) {
            return;
        }
        for (Villager parent : new Villager[]{a, b}) {
            if (parent == null) {
                continue;
            }
            boolean maternal = "female".equals(get(parent).getGender());
            child.getPersistentData().m_128362_(maternal ? MOTHER_UUID : FATHER_UUID, parent.m_20148_());
            child.getPersistentData().m_128359_(maternal ? MOTHER_NAME : FATHER_NAME, parent.m_7755_().getString());
        }
        writeInheritedGenetics(child, a, b);
    }

    /**
     * Gender comes from the stats capability when present, otherwise from the PLAYER_SEX string
     * compared case-insensitively. The father or mother name is stored with a "Player: " prefix.
     */
    public static void recordPlayerParent(Villager child, ServerPlayer player) {
        if (child == null || player == null) {
            return;
        }
        boolean maternal = player.getCapability(StatsCapability.INSTANCE).map(data -> "female".equals(data.getCharacter().getGender()))
                .orElse("female".equalsIgnoreCase(player.getPersistentData().m_128461_(PLAYER_SEX)));
        child.getPersistentData().m_128362_(maternal ? MOTHER_UUID : FATHER_UUID, player.m_20148_());
        child.getPersistentData().m_128359_(maternal ? MOTHER_NAME : FATHER_NAME, "Player: " + player.m_36316_().getName());
        // A player carries no genetics compound here, so the child only gets its own race at 100,
        // and only if it has no genetics yet.
        ensureGenetics(child);
    }

    /**
     * Leaves an existing genetics compound untouched; otherwise it records the child's own
     * normalized race at 100 percent.
     */
    private static void ensureGenetics(Villager child) {
        if (child.getPersistentData().m_128425_(GENETICS, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag out = new CompoundTag();
        out.m_128405_(normalizeRace(get(child).getRaceName()), 100);
        child.getPersistentData().m_128365_(GENETICS, out);
    }

    /**
     * Each parent contributes 50 points, or 100 when the other parent is null. The merged values
     * total 100 because mergeGenes hands out exactly its importance.
     */
    private static void writeInheritedGenetics(Villager child, Villager a, Villager b) {
        if (a == null && b == null) {
            ensureGenetics(child);
            return;
        }
        CompoundTag out = new CompoundTag();
        // mergeGenes adds onto existing entries, so a race carried by both parents sums into one
        // key.
        mergeGenes(out, a, b == null ? 100 : 50);
        mergeGenes(out, b, a == null ? 100 : 50);
        child.getPersistentData().m_128365_(GENETICS, out);
    }

    /**
     * A parent whose genetics compound is empty counts as 100 percent of its character race.
     * Otherwise every key but the last gets its rounded share, and the last key takes the
     * remainder, so rounding never changes the total. With {saiyan:60, human:40} in that key order
     * and importance 50, saiyan gets round(30.0) = 30 and human gets 50 - 30 = 20. The key order
     * follows the compound's key set.
     */
    private static void mergeGenes(CompoundTag out, Villager parent, int importance) {
        if (parent == null) {
            return;
        }
        CompoundTag genes = parent.getPersistentData().m_128469_(GENETICS);
        if (genes.m_128456_()) {
            String race = normalizeRace(get(parent).getRaceName());
            out.m_128405_(race, out.m_128451_(race) + importance);
            return;
        }
        int assigned = 0;
        List<String> keys = new ArrayList<>(genes.m_128431_());
        for (int index = 0; index < keys.size(); index++) {
            String race = keys.get(index);
            // Dividing by 100.0F keeps the fraction before rounding. For 33 percent at importance
            // 50, 1650 / 100.0F = 16.5 rounds to 17, where integer division would give 16.
            int value = index == keys.size() - 1 ? importance - assigned : Math.round(genes.m_128451_(race) * importance / 100.0F);
            assigned += value;
            out.m_128405_(race, out.m_128451_(race) + value);
        }
    }

    /**
     * Without genetics the answer is all or nothing by display race; a half-Saiyan villager yields
     * 100 for "saiyan", since both sides normalize to saiyan. Stored values are clamped to 0..100.
     */
    public static int geneticPercent(Villager villager, String race) {
        CompoundTag genes = villager.getPersistentData().m_128469_(GENETICS);
        if (genes.m_128456_()) {
            return normalizeRace(displayRace(villager)).equals(normalizeRace(race)) ? 100 : 0;
        }
        return Math.max(0, Math.min(100, genes.m_128451_(normalizeRace(race))));
    }

    /**
     * Lists the races with a positive percentage. Two or more read as "They are a genetic mix: 60%
     * saiyan, 40% human.", a single entry as "Their heritage is 100% human.", and "unknown" when
     * none is positive. Underscores in race names become spaces.
     */
    public static String heritageSummary(Villager villager) {
        CompoundTag genes = villager.getPersistentData().m_128469_(GENETICS);
        if (genes.m_128456_()) {
            return "Their heritage is 100% " + displayRace(villager).replace('_', ' ') + ".";
        }
        List<String> parts = new ArrayList<>();
        for (String race : genes.m_128431_()) {
            if (genes.m_128451_(race) > 0) {
                parts.add(genes.m_128451_(race) + "% " + race.replace('_', ' '));
            }
        }
        return parts.size() > 1 ? "They are a genetic mix: " + String.join(", ", parts) + "." : "Their heritage is " + (parts.isEmpty() ? "unknown" : parts.get(0)) + ".";
    }

    /**
     * A uniform pick over loadedRaces, which always holds at least one entry, so the bound passed
     * to m_188503_ is never zero.
     */
    public static String randomRace(RandomSource random) {
        List<String> races = loadedRaces();
        return races.get(random.m_188503_(races.size()));
    }

    /**
     * Gathers names from the config manager's loaded races that have a race character config, then
     * from every race character config key. It normalizes and deduplicates them in insertion
     * order. Any Throwable from the config is swallowed, which keeps whatever was collected before
     * it.
     */
    public static List<String> loadedRaces() {
        LinkedHashSet<String> races = new LinkedHashSet<>();
        try {
            for (String name : ConfigManager.getLoadedRaces()) {
                String normalized = normalizeRace(name);
                if (!normalized.isBlank() && ConfigManager.getRaceCharacter(name) != null) {
                    races.add(normalized);
                }
            }
            for (String name : ConfigManager.getAllRaceCharacters().keySet()) {
                String normalized = normalizeRace(name);
                if (!normalized.isBlank()) {
                    races.add(normalized);
                }
            }
        } catch (Throwable ignored) {
        }
        if (races.isEmpty()) {
            races.addAll(FALLBACK_RACES);
        }
        // Keep only the built-in races and races backed by a custom NPC race profile.
        Set<String> allowed = Set.of("human", "saiyan", "namekian", "majin", "frostdemon", "bioandroid");
        java.util.List<NpcRaceConfig.Profile> custom = NpcRaceConfig.customRaces();
        // A race stays only if it is one of the six built-in names or equals the normalized
        // dragonMineZRace of some custom profile.
        races.removeIf(race -> !allowed.contains(race) && custom.stream().noneMatch(profile -> race.equals(normalizeRace(profile.dragonMineZRace))));
        // The filter empties the set when no configured race is built in or matches a custom
        // profile, so "human" is added and callers can always index into a non-empty list.
        if (races.isEmpty()) {
            races.add("human");
        }
        // The returned list is unmodifiable.
        return List.copyOf(races);
    }

    /**
     * Rejects null villagers and those for which m_6162_ returns true. The RACE string is
     * preferred; when it is blank, the race is read through get, which can write a default
     * character. Only human and saiyan pass, the same pairs childRace accepts.
     */
    public static boolean canBreed(Villager villager) {
        if (villager == null || villager.m_6162_()) {
            return false;
        }
        String race = normalizeRace(villager.getPersistentData().m_128461_(RACE));
        if (race.isBlank()) {
            race = normalizeRace(get(villager).getRaceName());
        }
        return "human".equals(race) || "saiyan".equals(race);
    }

    /**
     * True only if RACE is stored as a string and is not blank; save always writes it, so any
     * villager that has been saved passes.
     */
    public static boolean hasRaceData(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        return data.m_128425_(RACE, Tag.TAG_STRING) && !data.m_128461_(RACE).isBlank();
    }

    /**
     * Uses the natural-spawn rules rather than the full race list.
     */
    public static void initializeRandomRace(Villager villager) {
        initializeRandomRace(villager, false);
    }

    /**
     * Villagers that already have a race keep it. They get a one-time appearance reroll, skipped
     * if a player edited them, and AUTO_APPEARANCE_V2 is set either way so the reroll never
     * repeats.
     */
    public static void initializeRandomRace(Villager villager, boolean allowConfiguredSpecialRaces) {
        if (villager == null) {
            return;
        }

        CompoundTag data = villager.getPersistentData();
        if (hasRaceData(villager)) {
            if (!data.m_128471_(AUTO_APPEARANCE_V2) && !data.m_128471_(PLAYER_APPEARANCE_EDITED)) {
                Character character = get(villager);
                randomizeAppearance(character, normalizeRace(character.getRaceName()), villager.m_217043_());
                save(villager, character);
            }
            data.m_128379_(AUTO_APPEARANCE_V2, true);
            return;
        }
        // A stored gender wins; otherwise it is a coin flip. applyRaceDefaults can still turn
        // female into male for races whose config turns gender off.
        String gender = data.m_128461_(GENDER);
        if (gender.isBlank()) {
            gender = villager.m_217043_().m_188499_() ? "male" : "female";
        }

        // In the level whose key equals Level.f_46428_, the pick is either any loaded race or only
        // the naturally spawning ones. In any other level, the dimension id steers the pick.
        String race = villager.m_9236_().m_46472_() == Level.f_46428_
                ? (allowConfiguredSpecialRaces ? randomRace(villager.m_217043_()) : naturalOverworldRace(villager.m_217043_()))
                : randomRaceForDimension(villager);
        Character character = createForRace(race, gender);
        randomizeAppearance(character, race, villager.m_217043_());
        save(villager, character);
        // When the race's spawn profile has clothes off, all four clothing slots are set to empty
        // strings.
        NpcRaceConfig.Profile npcProfile = NpcRaceConfig.profile(race);
        if (npcProfile != null && !npcProfile.clothesOn) {
            VillagerClothingData.setAll(villager, "", "", "", "");
        }
        data.m_128379_(AUTO_APPEARANCE_V2, true);
    }

    /**
     * Candidates come from custom profiles whose planetSpawn, lowercased with spaces turned into
     * underscores, appears in the dimension id. Built-in races whose keyword appears there are
     * added too, so an id containing "namek" adds "namekian". A race added twice gets twice the
     * chance. Candidates missing from loadedRaces are dropped, and with none left the pick falls
     * back to randomRace.
     */
    private static String randomRaceForDimension(Villager villager) {
        String dimension = villager.m_9236_().m_46472_().m_135782_().toString().toLowerCase(Locale.ROOT);
        List<String> candidates = new ArrayList<>();

        for (NpcRaceConfig.Profile profile : NpcRaceConfig.customRaces()) {
            if (profile.planetSpawn != null && !profile.planetSpawn.isBlank()
                    && dimension.contains(profile.planetSpawn.toLowerCase(Locale.ROOT).replace(" ", "_"))) {
                candidates.add(normalizeRace(profile.dragonMineZRace));
            }
        }
        if (dimension.contains("vegeta")) candidates.add("saiyan");
        if (dimension.contains("namek")) candidates.add("namekian");
        if (dimension.contains("frost")) candidates.add("frostdemon");
        if (dimension.contains("majin") || dimension.contains("buu")) candidates.add("majin");
        if (dimension.contains("bioandroid") || dimension.contains("cell")) candidates.add("bioandroid");

        candidates.removeIf(race -> !loadedRaces().contains(race));
        return candidates.isEmpty() ? randomRace(villager.m_217043_()) : candidates.get(villager.m_217043_().m_188503_(candidates.size()));
    }

    /**
     * "human" qualifies whenever it is loaded; any other loaded race needs a profile that is
     * enabled and has spawnIn set.
     */
    private static String naturalOverworldRace(RandomSource random) {
        List<String> candidates = new ArrayList<>();
        for (String race : loadedRaces()) {
            NpcRaceConfig.Profile profile = NpcRaceConfig.profile(race);
            if ("human".equals(race) || (profile != null && profile.enabled && profile.spawnIn)) {
                candidates.add(race);
            }
        }
        return candidates.get(random.m_188503_(candidates.size()));
    }

    /**
     * Rolls a hair preset, hair and eye colours, and one body colour used for all three body
     * colour slots. It then rolls race-specific feature indices within the ranges that sanitize
     * enforces. A spawn profile can remove the hair (-1) and force a body type clamped to 0..4.
     * The save that follows runs sanitize, which narrows body type to 1..2 for human and saiyan
     * and to 0..2 for the other built-in races.
     */
    private static void randomizeAppearance(Character character, String raceKey, RandomSource random) {
        String race = normalizeRace(raceKey);
        NpcRaceConfig.Profile profile = NpcRaceConfig.profile(race);
        // Math.max keeps the bound at least 1, so a preset count of zero yields hair id 0 instead
        // of an invalid bound.
        character.setHairId(random.m_188503_(Math.max(1, HairManager.getPresetCount())));
        character.setHairColor(randomHex(random));
        character.setEye1Color(randomHex(random));
        character.setEye2Color(randomHex(random));

        String skin = randomBodyColor(race, random);
        character.setBodyColor(skin);
        character.setBodyColor2(skin);
        character.setBodyColor3(skin);

        if ("human".equals(race) || "saiyan".equals(race)) {
            character.setEyesType(random.m_188503_(13));
            character.setNoseType(random.m_188503_(6));
            character.setMouthType(random.m_188503_(9));
            // Gives 1 or 2, the only body types sanitize keeps for human and saiyan.
            character.setBodyType(1 + random.m_188503_(2));
            character.setTattooType(random.m_188503_(4));
        } else if ("namekian".equals(race)) {
            character.setEyesType(random.m_188503_(5));
            character.setNoseType(random.m_188503_(2));
            character.setMouthType(random.m_188503_(2));
            character.setBodyType(random.m_188503_(3));
        } else if ("majin".equals(race)) {
            character.setEyesType(random.m_188503_(3));
            character.setNoseType(random.m_188503_(2));
            character.setMouthType(random.m_188503_(2));
            character.setBodyType(random.m_188503_(3));
        } else if ("frostdemon".equals(race)) {
            character.setEyesType(random.m_188503_(7));
            character.setNoseType(random.m_188503_(2));
            character.setMouthType(random.m_188503_(2));
            character.setBodyType(random.m_188503_(3));
        } else if ("bioandroid".equals(race)) {
            character.setEyesType(random.m_188503_(3));
            character.setNoseType(0);
            character.setMouthType(0);
            character.setBodyType(random.m_188503_(3));
        }
        if (profile != null) {
            if (!profile.hairOn) character.setHairId(-1);
            character.setBodyType(Math.max(0, Math.min(4, profile.mainBodyTextureOnSpawn)));
        }
        // The tail is forced on for every race, as in applyRaceDefaults.
        character.setHasSaiyanTail(true);
    }

    /**
     * Three random bytes formatted as an uppercase six-digit hex colour with a leading '#'; 255, 0
     * and 16 give "#FF0010".
     */
    private static String randomHex(RandomSource random) {
        return String.format("#%02X%02X%02X", random.m_188503_(256), random.m_188503_(256), random.m_188503_(256));
    }

    /**
     * Race-specific skin palettes; human, saiyan and any custom race fall through to the last
     * palette.
     */
    private static String randomBodyColor(String race, RandomSource random) {
        if ("namekian".equals(race)) {
            String[] palette = {"#72C96B", "#4FAF58", "#8AD66F", "#5BC46B", "#9BE57C"};
            return palette[random.m_188503_(palette.length)];
        }
        if ("majin".equals(race)) {
            String[] palette = {"#F2A2C7", "#D77BAA", "#C96E9C", "#F5B4D0"};
            return palette[random.m_188503_(palette.length)];
        }
        if ("frostdemon".equals(race)) {
            String[] palette = {"#F4F7FF", "#D9E8FF", "#E7D5FF", "#BFD9FF"};
            return palette[random.m_188503_(palette.length)];
        }
        if ("bioandroid".equals(race)) {
            String[] palette = {"#9FD46D", "#7CC65C", "#B2E07E", "#5FAF55"};
            return palette[random.m_188503_(palette.length)];
        }
        String[] palette = {"#F1C7A5", "#D9A477", "#B9794F", "#8D5A3A", "#F0B58D", "#C98B68"};
        return palette[random.m_188503_(palette.length)];
    }

    /**
     * Loads the character from the result of m_6426_ on the KEY compound. If loading throws, a
     * default is rebuilt from RACE and GENDER and is not saved. With no KEY compound, a default
     * built from RACE and GENDER (human and male when empty) is saved at once, so reading can
     * write to the tag.
     */
    public static Character get(Villager villager) {
        CompoundTag tag = villager.getPersistentData();
        Character character = new Character();
        if (tag.m_128425_(KEY, Tag.TAG_COMPOUND)) {
            try {
                character.load(tag.m_128469_(KEY).m_6426_());
            } catch (Throwable ignored) {
                character = createForRace(tag.m_128461_(RACE), tag.m_128461_(GENDER));
            }
        } else {
            String race = tag.m_128461_(RACE);
            if (race.isEmpty()) {
                race = "human";
            }
            String gender = tag.m_128461_(GENDER);
            if (gender.isEmpty()) {
                gender = "male";
            }
            character = createForRace(race, gender);
            save(villager, character);
        }
        sanitize(character);
        // On the first read the tail is forced on and the flag is set. The tail change lives only
        // in the returned character until the caller saves it.
        if (!tag.m_128471_(TAIL_PREFERENCE_SET)) {
            character.setHasSaiyanTail(true);
            tag.m_128379_(TAIL_PREFERENCE_SET, true);
        }
        // The form strings are applied on every read, so the active form follows ACTIVE_FORM_GROUP
        // and ACTIVE_FORM rather than the serialized character; blank strings clear it.
        applyStoredForm(character, tag.m_128461_(ACTIVE_FORM_GROUP), tag.m_128461_(ACTIVE_FORM));
        return character;
    }

    /**
     * Sanitizes the passed character in place before serializing, then repeats race and gender as
     * strings so hasRaceData and canBreed can read them without loading.
     */
    public static void save(Villager villager, Character character) {
        sanitize(character);
        villager.getPersistentData().m_128365_(KEY, character.save());
        villager.getPersistentData().m_128359_(RACE, character.getRaceName());
        villager.getPersistentData().m_128359_(GENDER, character.getGender());
        villager.getPersistentData().m_128379_(CUSTOMIZED, true);
        villager.getPersistentData().m_128379_(TAIL_PREFERENCE_SET, true);
    }

    public static Character createForRace(String race, String gender) {
        Character character = new Character();
        applyRaceDefaults(character, normalizeRace(race), gender);
        sanitize(character);
        return character;
    }

    /**
     * Null or blank becomes "human". Otherwise the name is lowercased and trimmed, and known
     * aliases collapse onto one key: "Bio-Android " becomes "bioandroid" and "half_saiyan" becomes
     * "saiyan". Unknown names pass through lowercased.
     */
    public static String normalizeRace(String race) {
        if (race == null || race.isBlank()) {
            return "human";
        }
        String normalized = race.toLowerCase().trim();
        return switch (normalized) {
            case "human_saiyan", "half_saiyan", "saiyan" -> "saiyan";
            case "frost_demon", "frostdemon", "arcosian" -> "frostdemon";
            case "bio_android", "bio-android", "bioandroid" -> "bioandroid";
            default -> normalized;
        };
    }

    /**
     * Gender is female only when the passed gender is "female" in any case and the race config is
     * absent or its getHasGender is not FALSE. Every non-null config default is copied over, then
     * the tail is forced on and the body type is bounded. For human and saiyan, a value outside
     * 1..2 becomes 1; other races clamp to 0..2.
     */
    public static void applyRaceDefaults(Character character, String race, String gender) {
        String normalizedRace = normalizeRace(race);
        character.setRace(normalizedRace);

        RaceCharacterConfig defaults = ConfigManager.getRaceCharacter(normalizedRace);
        boolean allowsGender = defaults == null || !Boolean.FALSE.equals(defaults.getHasGender());
        character.setGender(allowsGender && "female".equalsIgnoreCase(gender) ? "female" : "male");
        character.setCharacterClass("warrior");

        if (defaults != null) {
            if (defaults.getDefaultBodyType() != null) character.setBodyType(defaults.getDefaultBodyType());
            if (defaults.getDefaultHairType() != null) character.setHairId(defaults.getDefaultHairType());
            if (defaults.getDefaultEyesType() != null) character.setEyesType(defaults.getDefaultEyesType());
            if (defaults.getDefaultNoseType() != null) character.setNoseType(defaults.getDefaultNoseType());
            if (defaults.getDefaultMouthType() != null) character.setMouthType(defaults.getDefaultMouthType());
            if (defaults.getDefaultTattooType() != null) character.setTattooType(defaults.getDefaultTattooType());
            if (defaults.getDefaultBodyColor() != null) character.setBodyColor(defaults.getDefaultBodyColor());
            if (defaults.getDefaultBodyColor2() != null) character.setBodyColor2(defaults.getDefaultBodyColor2());
            if (defaults.getDefaultBodyColor3() != null) character.setBodyColor3(defaults.getDefaultBodyColor3());
            if (defaults.getDefaultHairColor() != null) character.setHairColor(defaults.getDefaultHairColor());
            if (defaults.getDefaultEye1Color() != null) character.setEye1Color(defaults.getDefaultEye1Color());
            if (defaults.getDefaultEye2Color() != null) character.setEye2Color(defaults.getDefaultEye2Color());
            if (defaults.getDefaultAuraColor() != null) character.setAuraColor(defaults.getDefaultAuraColor());
            if (defaults.getHasSaiyanTail() != null) character.setHasSaiyanTail(defaults.getHasSaiyanTail());
            // Only the first configured head bone is used.
            if (defaults.getHeadBones() != null && defaults.getHeadBones().length > 0) character.setActiveHeadBone(defaults.getHeadBones()[0]);
        }

        // Villagers always get a tail, whatever the race config says.
        character.setHasSaiyanTail(true);

        if ("human".equals(normalizedRace) || "saiyan".equals(normalizedRace)) {
            if (character.getBodyType() < 1 || character.getBodyType() > 2) character.setBodyType(1);
        } else {
            character.setBodyType(Math.max(0, Math.min(2, character.getBodyType())));
        }
    }

    /**
     * Mutates in place. The ranges per race are: human and saiyan, body 1..2, eyes 0..12, nose
     * 0..5, mouth 0..8; namekian, body 0..2, eyes 0..4, nose and mouth 0..1; majin and bioandroid,
     * eyes 0..2; frostdemon, eyes 0..6. Races outside these branches skip the range checks and
     * only get the blank-field defaults below.
     */
    public static void sanitize(Character character) {
        String race = normalizeRace(character.getRaceName());
        if (!race.equals(character.getRaceName())) {
            character.setRace(race);
        }

        if ("human".equals(race) || "saiyan".equals(race)) {
            if (character.getBodyType() < 1 || character.getBodyType() > 2) character.setBodyType(1);
            character.setEyesType(clamp(character.getEyesType(), 0, 12));
            character.setNoseType(clamp(character.getNoseType(), 0, 5));
            character.setMouthType(clamp(character.getMouthType(), 0, 8));
        } else if ("namekian".equals(race)) {
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 4));
            character.setNoseType(clamp(character.getNoseType(), 0, 1));
            character.setMouthType(clamp(character.getMouthType(), 0, 1));
        } else if ("majin".equals(race)) {
            // Female majins always get a fixed pink hair colour and a hair id of at least 0; male
            // majins lose their hair.
            if ("female".equals(character.getGender())) {
                if (character.getHairId() < 0) character.setHairId(0);
                character.setHairColor("#FF69B4");
            } else {
                character.setHairId(-1);
            }
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 2));
            character.setNoseType(clamp(character.getNoseType(), 0, 1));
            character.setMouthType(clamp(character.getMouthType(), 0, 1));
        } else if ("frostdemon".equals(race)) {
            character.setHairId(-1);
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 6));
            character.setNoseType(clamp(character.getNoseType(), 0, 1));
            character.setMouthType(clamp(character.getMouthType(), 0, 1));
        } else if ("bioandroid".equals(race)) {
            character.setHairId(-1);
            character.setBodyType(clamp(character.getBodyType(), 0, 2));
            character.setEyesType(clamp(character.getEyesType(), 0, 2));
            character.setNoseType(0);
            character.setMouthType(0);
        }

        // The second and third body colours and the second eye colour fall back to the primary
        // colour already filled in above, so the order matters. All-blank body colours therefore
        // all become "#FFFFFF".
        if (character.getGender() == null || character.getGender().isBlank()) character.setGender("male");
        if (character.getBodyColor() == null || character.getBodyColor().isBlank()) character.setBodyColor("#FFFFFF");
        if (character.getBodyColor2() == null || character.getBodyColor2().isBlank()) character.setBodyColor2(character.getBodyColor());
        if (character.getBodyColor3() == null || character.getBodyColor3().isBlank()) character.setBodyColor3(character.getBodyColor());
        if (character.getHairColor() == null || character.getHairColor().isBlank()) character.setHairColor("#222629");
        if (character.getEye1Color() == null || character.getEye1Color().isBlank()) character.setEye1Color("#222629");
        if (character.getEye2Color() == null || character.getEye2Color().isBlank()) character.setEye2Color(character.getEye1Color());
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Clears the form on the character, saves it, then removes both form keys. If the keys stayed,
     * the next get would apply the old form again.
     */
    public static void clearActiveForm(Villager villager) {
        if (villager == null) {
            return;
        }

        CompoundTag data = villager.getPersistentData();
        Character character = get(villager);
        character.clearActiveForm();
        save(villager, character);
        data.m_128473_(ACTIVE_FORM_GROUP);
        data.m_128473_(ACTIVE_FORM);
    }

    /**
     * Null inputs become empty strings, and both values are trimmed. The strings are stored in the
     * character and in the form keys that get applies, so an empty group or form makes the next
     * get clear the form.
     */
    public static void setActiveForm(Villager villager, String formGroup, String activeForm) {
        if (villager == null) {
            return;
        }

        String safeGroup = formGroup == null ? "" : formGroup.trim();
        String safeForm = activeForm == null ? "" : activeForm.trim();
        Character character = get(villager);
        character.setActiveForm(safeGroup, safeForm);
        save(villager, character);
        villager.getPersistentData().m_128359_(ACTIVE_FORM_GROUP, safeGroup);
        villager.getPersistentData().m_128359_(ACTIVE_FORM, safeForm);
    }

    /**
     * A form is set only when both parts are non-blank after trimming; otherwise any active form
     * is cleared.
     */
    public static void applyStoredForm(Character character, String formGroup, String activeForm) {
        if (character == null) {
            return;
        }

        String safeGroup = formGroup == null ? "" : formGroup.trim();
        String safeForm = activeForm == null ? "" : activeForm.trim();
        if (safeGroup.isBlank() || safeForm.isBlank()) {
            character.clearActiveForm();
            return;
        }

        character.setActiveForm(safeGroup, safeForm);
    }
}
