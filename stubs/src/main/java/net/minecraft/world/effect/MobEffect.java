// Stand-in for a status effect type with its colour.
package net.minecraft.world.effect;

public class MobEffect {
    private final int color;

    public MobEffect(int color) { this.color = color; }

    public int m_19484_() { return color; }
}
