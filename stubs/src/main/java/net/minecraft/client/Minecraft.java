// Stand-in for the game client: its view of the world (a client level of entity copies and the
// local player), its connection to the server, and a task queue run on each client tick after
// the entity copies are brought in step with the server.
package net.minecraft.client;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.Connection;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    private Connection connection;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft m_91087_() { return INSTANCE; }

    public Connection getConnection() { return connection; }

    /** Joins the server as the given player: a client level of its dimension and a local player. */
    public void join(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.serverLevel().m_46472_());
        f_91074_ = new LocalPlayer(f_91073_, player.getGameProfile());
        f_91074_.setId(player.getId());
        connection = new Connection(player, this);
        player.connection = connection;
        f_91073_.mirror(player.serverLevel(), f_91074_);
    }

    /** Leaves the server: no level, no player, nothing queued. */
    public void disconnect() {
        f_91073_ = null;
        f_91074_ = null;
        connection = null;
        tasks.clear();
    }

    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        if (connection == null) return;
        f_91073_.mirror(connection.player().serverLevel(), f_91074_);
        f_91073_.tick();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
