// Stand-in for Minecraft's block shape: empty, or a box from the block's floor up to a height.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(0);
    public static final VoxelShape BLOCK = new VoxelShape(1);

    private final double height;

    public VoxelShape(double height) { this.height = height; }

    public boolean m_83281_() { return height <= 0; }

    /** The shape placed at a position, or null when empty. */
    public AABB at(BlockPos pos) { return m_83281_() ? null : new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + height, pos.getZ() + 1); }
}
