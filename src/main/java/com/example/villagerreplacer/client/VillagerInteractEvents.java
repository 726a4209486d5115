package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.ChildEditMenuScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Right-clicking a villager opens its HUD in place of the normal interaction: the use key is taken
 * on the client, so nothing reaches the server. The HUD's own interact buttons call the game mode
 * directly, so they still reach the villager's normal right-click.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerInteractEvents {
    private VillagerInteractEvents() { }

    @SubscribeEvent
    public static void openHud(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!event.isUseItem() || minecraft.f_91080_ != null
                || !(minecraft.f_91077_ instanceof EntityHitResult hit) || !(hit.m_82443_() instanceof Villager villager)) return;
        minecraft.m_91152_(new ChildEditMenuScreen(villager.m_19879_()));
        event.setSwingHand(false);
        event.setCanceled(true);
    }
}
