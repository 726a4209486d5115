// Stand-in for Minecraft's block list: the blocks the mod's code and its runs use, registered
// under their game ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    /**
     * A plain block; the game's air is an AirBlock.
     */
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block GRASS = register("grass", new Block(Properties.of().noCollission().replaceable()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of()));
    public static final Block f_50091_ = register("crafting_table", new Block(Properties.of()));
    public static final Block FURNACE = register("furnace", new Block(Properties.of()));
    /**
     * The game has no villagePoi setting; bells are points of interest by type.
     */
    public static final Block BELL = register("bell", new Block(Properties.of().villagePoi()));
    public static final Block LADDER = register("ladder", new LadderBlock(Properties.of()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new StructureBlock(Properties.of()));

    private Blocks() {}

    private static Block register(String id, Block block) { return ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block); }

    public static void bootstrap() {}
}
