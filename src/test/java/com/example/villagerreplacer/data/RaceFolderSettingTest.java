package com.example.villagerreplacer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.villagerreplacer.TestWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Its own class, so its JVM reads an npc_races.json that names another profile folder. */
class RaceFolderSettingTest {
    // Job 39: custom race profiles are read from the folder npc_races.json names.
    @Test
    void aProfileInTheFolderTheSettingNamesSpawnsItsRace() throws Exception {
        Path folder = Files.createDirectories(TestWorld.CONFIG.resolve("villager_replacer/my_races"));
        Files.writeString(folder.resolveSibling("npc_races.json"), "{\"customRaceFolder\": \"my_races\"}");
        Files.writeString(folder.resolve("saiyan.json"), "{\"Race\": \"saiyan\", \"Enabled\": true, \"SpawnIn\": true}");
        TestWorld world = new TestWorld();
        Set<String> races = new HashSet<>();
        for (int i = 0; i < 12; i++) races.add(world.villager(i, 64, 0).getPersistentData().getString("dmz_race"));
        assertEquals(Set.of("human", "saiyan"), races);
    }
}
