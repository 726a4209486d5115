// The stand-in host: loads the mod once, as Forge does at start-up, and starts servers whose
// overworld runs the game loop, with players and villagers placed in it, and the one client,
// which joins as one of the players and ticks after the server, and the player's hands on it:
// right-clicks, key presses, clicks and typing on the open screen, and frames of it.
package standin;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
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

    /** The client joins the server as this player, who logs in over that connection. */
    public static Minecraft connect(ServerPlayer player) {
        Minecraft client = Minecraft.m_91087_();
        client.join(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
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

    /** The player's right-click on an entity: the use key with the crosshair on the client's copy of it. */
    public static void rightClick(Entity entity) {
        Minecraft client = Minecraft.m_91087_();
        client.f_91077_ = new EntityHitResult(client.f_91073_.m_6815_(entity.getId()));
        client.startUseItem();
    }

    /** A press of the key, for every key mapping bound to it. */
    public static void pressKey(int key) {
        for (KeyMapping mapping : Minecraft.m_91087_().keyMappings()) if (mapping.key() == key) mapping.click();
    }

    /** A click on the open screen at a point. */
    public static boolean click(double x, double y) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen != null && screen.m_6375_(x, y, 0);
    }

    /** A click in the middle of the open screen's widget showing this text; the mouse stays in the window. */
    public static void press(String label) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(label)) {
                double x = widget.m_252754_() + widget.m_5711_() / 2.0, y = widget.m_252907_() + widget.m_93694_() / 2.0;
                if (x < 0 || y < 0 || x >= screen.f_96543_ || y >= screen.f_96544_) throw new IllegalStateException("'" + label + "' lies outside the window");
                click(x, y);
                return;
            }
        }
        throw new IllegalArgumentException("No widget '" + label + "' on " + screen.getClass().getSimpleName());
    }

    /** A press of the key on the open screen, such as backspace in its focused box. */
    public static void pressOnScreen(int key) { Minecraft.m_91087_().f_91080_.m_7933_(key, 0, 0); }

    /** Typing, character by character, into the open screen's focused box. */
    public static void type(String text) {
        for (char character : text.toCharArray()) Minecraft.m_91087_().f_91080_.m_5534_(character, 0);
    }

    /** The player types a line into the chat and sends it. */
    public static void chat(String text) { Minecraft.m_91087_().sendChat(text); }

    /** One frame of the open screen, with the mouse outside it; what it drew. */
    public static GuiGraphics render() { return Minecraft.m_91087_().render(-1, -1); }

    /** Game ticks: each runs the server, then the client. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            Minecraft.m_91087_().tick();
        }
    }
}
