// Stand-in for the game client: its view of the world (a client level of entity copies and the
// local player), its connection to the server, the open screen with the GUI size it is given,
// what the crosshair points at, its key mappings, the chat it shows, and a task queue. Each client tick posts Forge's client
// tick events around bringing the entity copies in step with the server and running the queued
// tasks (the packets that arrived), then ticking the open screen.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.Connection;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final List<Component> chat = new ArrayList<>();
    private Connection connection;
    private final int guiWidth = 480, guiHeight = 270;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft m_91087_() { return INSTANCE; }

    public Connection getConnection() { return connection; }

    public List<KeyMapping> keyMappings() { return keyMappings; }

    /** The chat and action-bar lines the player was shown, oldest first. */
    public List<Component> chat() { return chat; }

    /** Joins the server as the given player: a client level of its dimension and a local player. */
    public void join(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.serverLevel().m_46472_());
        f_91074_ = new LocalPlayer(f_91073_, player.getGameProfile());
        f_91074_.setId(player.getId());
        f_91072_ = new MultiPlayerGameMode(this);
        connection = new Connection(player, this);
        player.connection = connection;
        f_91073_.mirror(player.serverLevel(), f_91074_);
    }

    /** Leaves the server: no level, no player, no screen, nothing queued or shown. */
    public void disconnect() {
        f_91073_ = null;
        f_91074_ = null;
        f_91080_ = null;
        f_91072_ = null;
        f_91077_ = null;
        connection = null;
        chat.clear();
        tasks.clear();
    }

    /** Opens the screen at the GUI size, running its init; null closes the open one. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    /** Draws the open screen with the mouse at the given point, then posts Forge's post-render event. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91080_ == null) return graphics;
        Screen screen = f_91080_;
        screen.m_88315_(graphics, mouseX, mouseY, 0.0F);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        return graphics;
    }

    /** The player sends a chat line: Forge's client chat event, then, unless cancelled, the server gets it. */
    public void sendChat(String text) {
        if (MinecraftForge.EVENT_BUS.post(new ClientChatEvent(text)) || connection == null) return;
        Connection sender = connection;
        sender.toServer(() -> sender.player().getServer().handleChat(sender.player(), text));
    }

    /**
     * The use key: for each hand, Forge's interaction key event, and, unless a listener cancels
     * it, the game mode's right-click on the entity the crosshair points at.
     */
    public void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) f_91074_.swing(hand);
                return;
            }
            if (f_91077_ instanceof EntityHitResult hit && f_91072_.m_105226_(f_91074_, hit.m_82443_(), hand) == InteractionResult.SUCCESS) return;
        }
    }

    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (connection != null) {
            f_91073_.mirror(connection.player().serverLevel(), f_91074_);
            f_91073_.tick();
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        }
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
