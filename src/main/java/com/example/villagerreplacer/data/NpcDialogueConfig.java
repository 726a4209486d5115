package com.example.villagerreplacer.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The chat endpoint the dialogue service calls. It is off by default, and the endpoint points at
 * a model served on this machine.
 */
public final class NpcDialogueConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("villager_replacer").resolve("npc_dialogue.json");
    private static NpcDialogueConfig cached;

    public boolean enabled = false;
    /**
     * "ollama" selects Ollama's chat request and reply; any other value means the OpenAI chat
     * completions shape.
     */
    public String provider = "ollama";
    public String endpoint = "http://localhost:11434/api/chat";
    public String model = "llama3";
    public int timeoutSeconds = 20;
    public String apiKey = "";

    /**
     * Loads once and caches. A missing file is created with defaults, and read or parse errors
     * keep the defaults.
     */
    public static NpcDialogueConfig get() {
        if (cached != null) return cached;
        cached = new NpcDialogueConfig();
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                NpcDialogueConfig loaded = GSON.fromJson(Files.readString(FILE), NpcDialogueConfig.class);
                if (loaded != null) cached = loaded;
            } else Files.writeString(FILE, GSON.toJson(cached));
        } catch (Exception ignored) {}
        return cached;
    }
}
