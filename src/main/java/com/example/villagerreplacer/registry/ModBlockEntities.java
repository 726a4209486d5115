/*
 * Registers the block entity type for the namekian_egg block under the mod's id through a Forge
 * DeferredRegister. The type is built lazily from NamekianEggBlockEntity's constructor and the
 * block held in ModBlocks.NAMEKIAN_EGG.
 */
package com.example.villagerreplacer.registry;

import com.example.villagerreplacer.VillagerReplacerMod;
import com.example.villagerreplacer.block.NamekianEggBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, VillagerReplacerMod.MODID);
    /**
     * The supplier runs only when Forge fills the registry, so ModBlocks.NAMEKIAN_EGG.get()
     * already has its block. build(null) passes no data-fixer type.
     */
    public static final RegistryObject<BlockEntityType<NamekianEggBlockEntity>> NAMEKIAN_EGG = BLOCK_ENTITIES.register("namekian_egg",
            () -> BlockEntityType.Builder.of(NamekianEggBlockEntity::new, ModBlocks.NAMEKIAN_EGG.get()).build(null));

    private ModBlockEntities() {}
}
