// Stand-in for Minecraft's random source, backed by java.util.Random. Every source is seeded from
// one fixed sequence, so a run repeats itself.
package net.minecraft.util;

import java.util.Random;
import java.util.UUID;

public final class RandomSource {
    private static final Random SEEDS = new Random(20261217L);

    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static synchronized RandomSource create() { return new RandomSource(new Random(SEEDS.nextLong())); }

    public int m_188503_(int bound) { return random.nextInt(bound); }
    public int nextInt(int bound) { return m_188503_(bound); }
    public boolean m_188499_() { return random.nextBoolean(); }

    /** A version 4 UUID drawn from this source, as the game makes entity UUIDs. */
    public UUID uuid() {
        return new UUID(random.nextLong() & ~0xF000L | 0x4000L, random.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
    }
}
