// Stand-in for Minecraft's server-side player. System and action-bar messages sent to the player
// are kept in the order they arrive; the connection, when a client is attached, carries packets
// to it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.Connection;

public class ServerPlayer extends Player {
    private final List<Component> messages = new ArrayList<>();
    public Connection connection;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    public ServerLevel m_284548_() { return (ServerLevel) level(); }
    public ServerLevel serverLevel() { return m_284548_(); }

    public void m_213846_(Component message) { messages.add(message); }
    public void sendSystemMessage(Component message) { m_213846_(message); }

    @Override public void m_5661_(Component message, boolean actionBar) { messages.add(message); }

    /** What the player has been told, oldest first. */
    public List<Component> messages() { return messages; }
}
