// Stand-in for Minecraft's server level view used when spawning mobs.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
