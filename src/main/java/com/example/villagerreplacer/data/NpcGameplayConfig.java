/*
 * Loads the NPC gameplay switches from npc_gameplay.json in the mod's config folder once and
 * caches them. The first call writes the defaults when the file is absent.
 */
package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class NpcGameplayConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_gameplay.json");
    private static Config cached;
    private NpcGameplayConfig() {}
    public static Config get() {
        // After the first call, edits to the file are not re-read by this class.
        if (cached != null) return cached;
        cached = new Config();
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                Config loaded = GSON.fromJson(Files.readString(FILE), Config.class);
                // A null parse result, such as from an empty file, keeps the defaults; any I/O or
                // parse error is swallowed, and the defaults are returned.
                if (loaded != null) cached = loaded;
            } else Files.writeString(FILE, GSON.toJson(cached));
        } catch (Exception ignored) {}
        return cached;
    }
    public static class Config {
        public boolean allowNpcGriefing = false;
        public boolean allowNpcKiDestruction = false;
        /**
         * 20 * 60 * 30 = 36,000 ticks, which is 30 minutes at 20 ticks per second.
         */
        public int notorietyDurationTicks = 20 * 60 * 30;
    }
}
