/*
 * Reads npc_races.json for the name of the custom race folder, then loads one profile JSON per
 * race from that folder. get also creates the folder and writes an example profile. profile,
 * customRaces and playerGenderRule re-read the folder on every call, so profile edits take effect
 * at once, while the folder name stays cached. A profile decides which forms a race may use, their
 * costs, and its gender and breeding rules.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcRaceConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path ROOT = FMLPaths.CONFIGDIR.get().resolve("villager_replacer");
    private static final Path FILE = ROOT.resolve("npc_races.json");
    private static Config cached;

    private NpcRaceConfig() {}

    public static Config get() {
        // Cached after the first call, so later edits to npc_races.json are not re-read.
        if (cached != null) return cached;
        cached = new Config();
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                Config loaded = GSON.fromJson(Files.readString(FILE), Config.class);
                if (loaded != null) cached = loaded;
            } else Files.writeString(FILE, GSON.toJson(cached));
            Path folder = customRaceFolder();
            Files.createDirectories(folder);
            Path example = folder.resolve("example_custom_race.json");
            // The example profile is written only once; it keeps enabled false, so customRaces
            // never returns it.
            if (!Files.exists(example)) Files.writeString(example, GSON.toJson(Profile.example()));
        } catch (Exception ignored) {}
        return cached;
    }

    /**
     * The profile folder that npc_races.json's customRaceFolder names, under the mod's config
     * folder.
     */
    private static Path customRaceFolder() {
        // When called from inside get, this relies on cached being assigned before the try block,
        // so the nested get returns at once instead of recursing.
        return ROOT.resolve(get().customRaceFolder);
    }

    public static Profile profile(String race) {
        // The first enabled profile whose race matches, ignoring case, wins; returns null when
        // none matches.
        for (Profile profile : customRaces()) {
            if (profile != null && profile.dragonMineZRace != null && profile.dragonMineZRace.equalsIgnoreCase(race)) return profile;
        }
        return null;
    }

    /**
     * Unlike profile, this reads every JSON file, disabled ones included, so a disabled profile's
     * gender still applies. Any read error gives "both".
     */
    public static String playerGenderRule(String race) {
        if (race == null || race.isBlank()) return "both";
        get();
        try (var stream = Files.list(customRaceFolder())) {
            for (Path path : stream.filter(candidate -> candidate.getFileName().toString().toLowerCase().endsWith(".json")).toList()) {
                try {
                    Profile profile = GSON.fromJson(Files.readString(path), Profile.class);
                    if (profile != null && profile.dragonMineZRace != null && profile.dragonMineZRace.equalsIgnoreCase(race)) return profile.genderRule();
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return "both";
    }

    public static List<Profile> customRaces() {
        get();
        List<Profile> out = new ArrayList<>();
        // Unreadable or malformed files are skipped one by one, and a missing folder gives an
        // empty list.
        try (var stream = Files.list(customRaceFolder())) {
            stream.filter(path -> path.getFileName().toString().toLowerCase().endsWith(".json")).forEach(path -> {
                try {
                    Profile profile = GSON.fromJson(Files.readString(path), Profile.class);
                    if (profile != null && profile.enabled && profile.dragonMineZRace != null && !profile.dragonMineZRace.isBlank()) out.add(profile);
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
        return out;
    }

    public static class Config {
        public String customRaceFolder = "dragonminez_CUSTOM_races";
    }

    public static class Profile {
        /**
         * The alternate names let camelCase and older keys load into the same fields.
         */
        @SerializedName(value="Race", alternate="dragonMineZRace") public String dragonMineZRace = "your_dmz_race_id";
        @SerializedName(value="Enabled", alternate="enabled") public boolean enabled = false;
        @SerializedName(value="SpawnIn", alternate={"spawnIn","allowNaturalOverworldSpawn"}) public boolean spawnIn = false;
        @SerializedName(value="PlanetSpawn", alternate={"planetSpawn","planet"}) public String planetSpawn = "earth";
        @SerializedName(value="HairOn", alternate="hairOn") public boolean hairOn = false;
        @SerializedName(value="ClothesOn", alternate="clothesOn") public boolean clothesOn = false;
        @SerializedName(value="Gender", alternate="gender") public String gender = "both";
        @SerializedName(value="BreedingMode", alternate={"breedingMode","raceBreeding"}) public String breedingMode = "gender";
        @SerializedName(value="BreedingEnabled", alternate={"breedingEnabled","allowRaceBreeding"}) public boolean breedingEnabled = false;
        @SerializedName(value="MainBodyTextureOnSpawn", alternate="mainBodyTextureOnSpawn") public int mainBodyTextureOnSpawn = 1;
        @SerializedName(value="Forms", alternate="forms") public List<CustomFormRule> forms = new ArrayList<>();
        /**
         * Example: with rules for a/b disabled, a/b is denied, and an unlisted c/d is also denied.
         * The first matching rule's enabled flag decides, and a null or empty list allows every
         * form.
         */
        public boolean allowsForm(String group, String form) {
            if (forms == null || forms.isEmpty()) return true;
            for (CustomFormRule rule : forms) if (rule != null && rule.matches(group, form)) return rule.enabled;
            return false;
        }
        /**
         * Any value other than male or female, null included, becomes "both".
         */
        public String genderRule() {
            if ("male".equalsIgnoreCase(gender)) return "male";
            if ("female".equalsIgnoreCase(gender)) return "female";
            return "both";
        }
        /**
         * Any value other than egg or magical becomes "gender".
         */
        public String breedingMode() {
            if ("egg".equalsIgnoreCase(breedingMode)) return "egg";
            if ("magical".equalsIgnoreCase(breedingMode)) return "magical";
            return "gender";
        }
        public static Profile example() {
            Profile profile = new Profile();
            CustomFormRule form = new CustomFormRule();
            form.group = "example_group";
            form.form = "example_form";
            form.enabled = true;
            form.cost = -1;
            profile.forms.add(form);
            return profile;
        }
    }

    public static class CustomFormRule {
        @SerializedName(value="Group", alternate="group") public String group = "example_group";
        @SerializedName(value="Form", alternate="form") public String form = "example_form";
        @SerializedName(value="Enabled", alternate="enabled") public boolean enabled = true;
        /**
         * A cost of -1, or any negative value, means the price comes from NpcFormConfig instead.
         */
        @SerializedName(value="Cost", alternate="cost") public int cost = -1;
        /**
         * A rule with a null group or form never matches; the comparison ignores case.
         */
        public boolean matches(String targetGroup, String targetForm) {
            return group != null && form != null && group.equalsIgnoreCase(targetGroup) && form.equalsIgnoreCase(targetForm);
        }
    }
}
