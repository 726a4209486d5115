package com.example.villagerreplacer.client;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerCharacterData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** The screen tests' shared steps. */
final class Hands {
    private Hands() {}

    static Villager villager(TestWorld world, String name, String race, double x) {
        Villager villager = world.villager(x, 64, 0);
        villager.m_6593_(Component.m_237113_(name));
        villager.getPersistentData().m_128359_("dmz_combat_type", "NONE");
        VillagerCharacterData.save(villager, VillagerCharacterData.createForRace(race, "male"));
        return villager;
    }

    /**
     * With no screen open and the villager on the client, the player's right-click on it, then a
     * tick, in which the state the HUD asks for arrives.
     */
    static void hud(TestWorld world, Villager villager) {
        open(null);
        world.tick(1);
        Host.rightClick(villager);
        world.tick(1);
    }

    static Screen screen() { return Minecraft.m_91087_().f_91080_; }

    static void open(Screen screen) { Minecraft.m_91087_().m_91152_(screen); }

    static String lastMessage(ServerPlayer player) { return player.messages().get(player.messages().size() - 1).getString(); }

    static List<String> shown() { return Host.render().texts(); }

    /** A click on the HUD at a point of its 1536x1024 texture, drawn 332x221 at 74,24. */
    static void clickHud(int x, int y) { Host.click(74 + x * 332 / 1536.0, 24 + y * 221 / 1024.0); }

    static void retype(String box, String text) {
        Host.press(box);
        for (int i = 0; i < 40; i++) Host.pressOnScreen(GLFW.GLFW_KEY_BACKSPACE);
        Host.type(text);
    }
}
