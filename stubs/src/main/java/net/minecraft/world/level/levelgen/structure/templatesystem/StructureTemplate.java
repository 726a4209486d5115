// Stand-in for Minecraft's structure template: the non-air blocks of a region, relative to its
// corner, placed back mirrored, then rotated about that corner.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    public record StructureBlockInfo(BlockPos pos, BlockState state, net.minecraft.nbt.CompoundTag nbt) {}

    /**
     * withEntities is ignored here.
     */
    public void fillFromWorld(Level level, BlockPos corner, Vec3i size, boolean withEntities, Block ignored) {
        blocks.clear();
        for (BlockPos pos : BlockPos.m_121940_(corner, corner.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1))) {
            BlockState state = level.m_8055_(pos);
            // Air is skipped and nbt left null, where the game keeps air and each block entity's
            // data.
            if (!state.isAir() && state.m_60734_() != ignored) blocks.add(new StructureBlockInfo(new BlockPos(pos.getX() - corner.getX(), pos.getY() - corner.getY(), pos.getZ() - corner.getZ()), state, null));
        }
    }

    /** The blocks of one kind, placed at the origin; a null kind matches none. */
    public List<StructureBlockInfo> filterBlocks(BlockPos origin, StructurePlaceSettings settings, Block only) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().m_60734_() != only) continue;
            out.add(new StructureBlockInfo(origin.offset(transform(info.pos(), settings)), info.state(), info.nbt()));
        }
        return out;
    }

    /**
     * Turns about the corner only; the game uses a settable pivot.
     */
    private static BlockPos transform(BlockPos pos, StructurePlaceSettings settings) {
        int x = pos.getX(), z = pos.getZ();
        switch (settings.getMirror()) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> {}
        }
        return switch (settings.getRotation()) {
            case CLOCKWISE_90 -> new BlockPos(-z, pos.getY(), x);
            case CLOCKWISE_180 -> new BlockPos(-x, pos.getY(), -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, pos.getY(), -x);
            default -> new BlockPos(x, pos.getY(), z);
        };
    }
}
