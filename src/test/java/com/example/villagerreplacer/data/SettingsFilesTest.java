/*
 * Checks that each settings file under villager_replacer is read back when edited and written with
 * defaults when missing. Two files are written before anything calls get(), so the first load must
 * read them. The other two files are created by their first get() call and then read as JSON to
 * check what was written.
 */
package com.example.villagerreplacer.data;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SettingsFilesTest {
    /**
     * The same config folder TestWorld uses, so files written here are the ones the loaders read.
     */
    private static final Path DIR = TestWorld.CONFIG.resolve("villager_replacer");

    private static JsonObject json(String file) throws Exception {
        return JsonParser.parseString(Files.readString(DIR.resolve(file))).getAsJsonObject();
    }

    @Test
    void missingFilesAreWrittenWithDefaultsAndEditedFilesAreReadBack() throws Exception {
        Files.createDirectories(DIR);
        // Both files exist before the first get(), so their values replace the defaults.
        Files.writeString(DIR.resolve("npc_gameplay.json"), "{\"allowNpcGriefing\": true, \"notorietyDurationTicks\": 40}");
        Files.writeString(DIR.resolve("npc_forms.json"), "{\"forms\": [{\"race\": \"saiyan\", \"group\": \"ssgrades\", \"form\": \"ssj2\", \"cost\": 3}]}");

        assertTrue(NpcGameplayConfig.get().allowNpcGriefing);
        assertEquals(40, NpcGameplayConfig.get().notorietyDurationTicks);
        NpcFormConfig forms = NpcFormConfig.get();
        // The race matches regardless of case and the configured 3 is returned rather than the 10
        // passed in. Discovery of DMZ forms stays on because the file does not mention it.
        assertEquals(3, forms.cost("SAIYAN", "ssgrades", "ssj2", 10));
        assertTrue(forms.autoDiscoverDmzForms);

        // The races file and an example profile are written on first load. The example is
        // disabled, so no custom race loads.
        assertEquals("dragonminez_CUSTOM_races", NpcRaceConfig.get().customRaceFolder);
        assertEquals("dragonminez_CUSTOM_races", json("npc_races.json").get("customRaceFolder").getAsString());
        JsonObject example = json("dragonminez_CUSTOM_races/example_custom_race.json");
        assertFalse(example.get("Enabled").getAsBoolean());
        assertTrue(NpcRaceConfig.customRaces().isEmpty());

        // A missing dialogue file is written with dialogue off and a localhost endpoint.
        NpcDialogueConfig dialogue = NpcDialogueConfig.get();
        assertFalse(dialogue.enabled);
        JsonObject written = json("npc_dialogue.json");
        assertFalse(written.get("enabled").getAsBoolean());
        assertTrue(written.get("endpoint").getAsString().startsWith("http://localhost:"));
    }
}
