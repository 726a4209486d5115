// Stand-in for Minecraft's block state: here just its block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }
    public Block getBlock() { return m_60734_(); }

    public boolean isAir() { return block == Blocks.AIR; }

    /** Air and other non-solid blocks can be replaced by placing a block. */
    public boolean m_247087_() { return block.replaceable(); }
    public boolean canBeReplaced() { return m_247087_(); }

    public boolean m_60713_(Block other) { return block == other; }

    @Override public String toString() { return "BlockState{" + block + "}"; }
}
