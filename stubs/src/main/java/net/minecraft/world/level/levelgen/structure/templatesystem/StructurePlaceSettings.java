// Stand-in for Minecraft's structure placement settings.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Only mirror and rotation; the game's settings also hold processors.
 */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;

    public StructurePlaceSettings setMirror(Mirror mirror) { this.mirror = mirror; return this; }
    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    public Mirror getMirror() { return mirror; }
    public Rotation getRotation() { return rotation; }
}
