// Stand-in for Minecraft's attribute type.
package net.minecraft.world.entity.ai.attributes;

public final class Attribute {
    private final String name;

    Attribute(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
