// Stand-in for Minecraft's structure block data: mode, structure name, offset, mirror and rotation,
// and in DATA mode the marker name a structure's code looks for.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;

public class StructureBlockEntity extends BlockEntity {
    private StructureMode mode = StructureMode.LOAD;
    private String structureName;
    private BlockPos structurePos = new BlockPos(0, 1, 0);
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private String metaData = "";

    /**
     * Passes no type, so getType() gives null here, unlike the game, where it is the structure
     * block's registered type.
     */
    public StructureBlockEntity(BlockPos pos, BlockState state) { super(null, pos, state); }

    public StructureMode getMode() { return mode; }
    public void setMode(StructureMode mode) { this.mode = mode; }
    public boolean hasStructureName() { return structureName != null; }
    public String getStructurePath() { return structureName; }
    public String getStructureName() { return structureName == null ? "" : structureName; }
    public void setStructureName(String name) { structureName = name; }
    public BlockPos getStructurePos() { return structurePos; }
    public Mirror getMirror() { return mirror; }
    public Rotation getRotation() { return rotation; }
    public String getMetaData() { return metaData; }
    public void setMetaData(String metaData) { this.metaData = metaData; }
}
