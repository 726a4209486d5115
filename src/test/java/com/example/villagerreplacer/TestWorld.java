package com.example.villagerreplacer;

import com.example.villagerreplacer.network.NetworkHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import standin.Host;

/**
 * Each test class runs in its own JVM: this points the config folder at a fresh one, then starts
 * the host with a new server per test.
 */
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

    public Villager villager(double x, double y, double z) {
        return Host.addVillager(level, x, y, z);
    }

    public ServerPlayer player(String name, double x, double y, double z) {
        return Host.addPlayer(level, name, x, y, z);
    }

    /** A player with the client joined as it. */
    public ServerPlayer clientPlayer(String name, double x, double y, double z) {
        ServerPlayer player = player(name, x, y, z);
        Host.connect(player);
        tick(1);
        return player;
    }

    /** Sends the packet from the client and runs one tick, so the server handles it and its replies reach the client. */
    public void send(Object packet) {
        NetworkHandler.CHANNEL.sendToServer(packet);
        tick(1);
    }

    /** The client's copy of a server entity. */
    public static <T extends Entity> T onClient(T entity) {
        @SuppressWarnings("unchecked") T copy = (T) Minecraft.m_91087_().f_91073_.m_6815_(entity.getId());
        return copy;
    }
}
