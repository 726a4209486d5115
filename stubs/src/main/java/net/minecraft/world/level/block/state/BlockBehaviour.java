// Stand-in for Minecraft's block settings.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {
        public static Properties of() { return new Properties(); }
    }
}
