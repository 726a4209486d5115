package com.example.villagerreplacer.client;

import com.example.villagerreplacer.client.gui.ChildEditMenuScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Right-clicking a villager opens its HUD in front of the normal interaction. The HUD's own
 * interact buttons run that normal interaction while the HUD is still open, so it passes through.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerInteractEvents {
    private VillagerInteractEvents() { }

    @SubscribeEvent
    public static void openHud(PlayerInteractEvent.EntityInteract event) {
        if (!event.getLevel().isClientSide || !(event.getTarget() instanceof Villager villager)) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof ChildEditMenuScreen) return;
        minecraft.m_91152_(new ChildEditMenuScreen(villager.m_19879_()));
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
