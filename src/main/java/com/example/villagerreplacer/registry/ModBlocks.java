/*
 * Registers the mod's one block, namekian_egg, through a Forge DeferredRegister. The block is
 * built lazily with default properties.
 */
package com.example.villagerreplacer.registry;

import com.example.villagerreplacer.VillagerReplacerMod;
import com.example.villagerreplacer.block.NamekianEggBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, VillagerReplacerMod.MODID);
    /**
     * This is the same id as the block entity type, so both registries resolve
     * "villager_replacer:namekian_egg", as the start test checks.
     */
    public static final RegistryObject<Block> NAMEKIAN_EGG = BLOCKS.register("namekian_egg", () -> new NamekianEggBlock(BlockBehaviour.Properties.of()));

    private ModBlocks() {}
}
