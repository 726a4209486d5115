// Stand-in for Minecraft's block type.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);
    private final boolean replaceable;

    public Block(BlockBehaviour.Properties properties) { this(properties, false); }

    Block(BlockBehaviour.Properties properties, boolean replaceable) { this.replaceable = replaceable; }

    public BlockState m_49966_() { return defaultState; }
    public BlockState defaultBlockState() { return m_49966_(); }

    public boolean replaceable() { return replaceable; }
}
