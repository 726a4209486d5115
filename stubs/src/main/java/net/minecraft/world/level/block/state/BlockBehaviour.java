// Stand-in for Minecraft's block settings: whether a block collides, how tall its collision box
// is, whether placing a block replaces it, and whether it marks a village.
package net.minecraft.world.level.block.state;

import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        VoxelShape shape = VoxelShape.BLOCK;
        boolean replaceable;
        boolean villagePoi;

        public static Properties of() { return new Properties(); }

        public Properties noCollission() { shape = VoxelShape.EMPTY; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties villagePoi() { villagePoi = true; return this; }
    }

    public VoxelShape shape() { return properties.shape; }

    public boolean replaceable() { return properties.replaceable; }

    public boolean villagePoi() { return properties.villagePoi; }
}
