// The stand-in host: loads the mod once, as Forge does at start-up, and starts servers whose
// overworld runs the game loop, with players and villagers placed in it, and the one client,
// which joins as one of the players and ticks after the server.
package standin;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class Host {
    private static boolean loaded;

    private Host() {}

    public static synchronized void loadMod() {
        if (loaded) return;
        try {
            ModLoader.load(Dist.CLIENT);
        } catch (Exception e) {
            throw new IllegalStateException("The mod failed to load", e);
        }
        loaded = true;
    }

    /** A new server with an overworld, after the mod is loaded; the client is not connected yet. */
    public static MinecraftServer startServer() {
        loadMod();
        Minecraft.m_91087_().disconnect();
        MinecraftServer server = new MinecraftServer();
        server.createLevel(Level.f_46428_);
        return server;
    }

    public static ServerLevel overworld(MinecraftServer server) { return server.getLevel(Level.f_46428_); }

    public static ServerPlayer addPlayer(ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        player.setPos(x, y, z);
        level.getServer().getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        return player;
    }

    /** The client joins the server as this player. */
    public static Minecraft connect(ServerPlayer player) {
        Minecraft client = Minecraft.m_91087_();
        client.join(player);
        return client;
    }

    public static Villager addVillager(ServerLevel level, double x, double y, double z) {
        Villager villager = EntityType.f_20492_.m_20615_(level);
        villager.setPos(x, y, z);
        level.addFreshEntity(villager);
        return villager;
    }

    /** Brings a dead player back with full health, as the respawn screen does. */
    public static void respawn(ServerPlayer player) {
        player.m_21153_(player.getMaxHealth());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** Game ticks: each runs the server, then the client. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            Minecraft.m_91087_().tick();
        }
    }
}
