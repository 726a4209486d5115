// Stand-in for the game connection between a server player and the client in the same JVM:
// each side's packets are queued and run on the other side's thread (the server's task queue, or
// the client's at its next tick).
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public final class Connection {
    private final ServerPlayer player;
    private final Minecraft client;

    public Connection(ServerPlayer player, Minecraft client) {
        this.player = player;
        this.client = client;
    }

    public ServerPlayer player() { return player; }

    public void toClient(Runnable receive) { client.execute(receive); }

    public void toServer(Runnable receive) { player.getServer().execute(receive); }
}
