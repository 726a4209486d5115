package com.example.villagerreplacer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import standin.Host;

/** Each test class runs in its own JVM: this points the config folder at a fresh one, then starts the host. */
public final class TestWorld {
    public static final Path CONFIG;

    static {
        try {
            CONFIG = Files.createTempDirectory("villager-replacer-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("forge.configDir", CONFIG.toString());
    }

    public final MinecraftServer server = Host.startServer();
    public final ServerLevel level = Host.overworld(server);

    public void tick(int ticks) {
        Host.tick(server, ticks);
    }
}
