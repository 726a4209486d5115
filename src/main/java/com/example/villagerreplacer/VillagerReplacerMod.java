/*
 * Mod entry point that the loader constructs. It attaches the block and block-entity deferred
 * registers to the mod event bus, and it schedules network channel setup for the common setup
 * event.
 */
package com.example.villagerreplacer;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.example.villagerreplacer.registry.ModBlocks;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(VillagerReplacerMod.MODID)
public final class VillagerReplacerMod {
    public static final String MODID = "villager_replacer";

    public VillagerReplacerMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        // enqueueWork defers NetworkHandler.register until common setup has finished and runs it
        // on the main thread, so the channel is not registered from a parallel setup worker.
        modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, event -> event.enqueueWork(NetworkHandler::register));
    }
}
