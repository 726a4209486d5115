// Stand-in for Minecraft's block state: here just its block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }

    /**
     * Only Blocks.AIR is air here; the game also counts cave and void air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public boolean m_247087_() { return block.replaceable(); }
    public boolean canBeReplaced() { return m_247087_(); }

    public boolean m_60713_(Block other) { return block == other; }

    public VoxelShape m_60812_(Level level, BlockPos pos) { return block.shape(); }

    @Override public String toString() { return "BlockState{" + block + "}"; }
}
