// Stand-in for the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /**
     * Action-bar messages go into the same chat list here.
     */
    @Override public void m_5661_(Component message, boolean actionBar) { Minecraft.m_91087_().chat().add(message); }
}
