// Stand-in for Minecraft's random source, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create() { return new RandomSource(new Random()); }

    public int m_188503_(int bound) { return random.nextInt(bound); }
    public int nextInt(int bound) { return m_188503_(bound); }
    public boolean m_188499_() { return random.nextBoolean(); }
}
