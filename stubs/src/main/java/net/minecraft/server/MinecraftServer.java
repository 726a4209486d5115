// Stand-in for Minecraft's server: its levels, players and tick loop, a queue of work run on the
// server thread at the start of each tick, and player chat.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }
    public PlayerList getPlayerList() { return m_6846_(); }

    public int getTickCount() { return tickCount; }

    /** Runs the task on the server thread: queued, then run at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** A player's chat line: Forge's chat event, then, unless cancelled, every player sees it. */
    public void handleChat(ServerPlayer player, String text) {
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text))) return;
        Component line = Component.m_237113_("<" + player.getGameProfile().getName() + "> " + text);
        for (ServerPlayer other : playerList.getPlayers()) other.m_213846_(line);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
