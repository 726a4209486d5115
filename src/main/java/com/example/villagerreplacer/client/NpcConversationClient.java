package com.example.villagerreplacer.client;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client's side of a conversation: while one is active, the player's chat lines go to that
 * villager instead of public chat, and its replies are shown in the chat.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcConversationClient {
    /**
     * 8 blocks, squared, the same talking range the server checks.
     */
    private static final double TALK_RANGE_SQR = 64.0D;
    private static int activeEntityId = -1;

    private NpcConversationClient() { }

    public static void activate(int entityId) {
        activeEntityId = entityId;
    }

    public static void show(String speaker, String text) {
        if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(speaker + ": " + text), false);
    }

    /**
     * The conversation ends, and the line goes to public chat, once the villager is gone or out
     * of range.
     */
    @SubscribeEvent
    public static void redirectChat(ClientChatEvent event) {
        if (activeEntityId < 0) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || !(minecraft.f_91073_.m_6815_(activeEntityId) instanceof Villager villager)
                || !villager.m_6084_() || minecraft.f_91074_.m_20280_(villager) > TALK_RANGE_SQR) {
            activeEntityId = -1;
            return;
        }
        NetworkHandler.CHANNEL.sendToServer(new NpcChatRequestPacket(activeEntityId, event.getMessage()));
        event.setCanceled(true);
    }
}
