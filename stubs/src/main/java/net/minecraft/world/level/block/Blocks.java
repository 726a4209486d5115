// Stand-in for Minecraft's block list: the blocks the mod's code and its runs use, registered
// under their game ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of(), true));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {}

    private static Block register(String id, Block block) { return ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block); }

    public static void bootstrap() {}
}
