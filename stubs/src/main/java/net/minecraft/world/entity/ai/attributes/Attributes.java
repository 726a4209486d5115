// Stand-in for Minecraft's attribute list.
package net.minecraft.world.entity.ai.attributes;

/**
 * Only two of Minecraft's attributes.
 */
public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health");
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed");

    private Attributes() {}
}
