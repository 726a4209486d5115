// Stand-in for the other mod's stats capability token.
package com.dragonminez.common.stats;

import net.minecraftforge.common.capabilities.Capability;

public final class StatsCapability {
    public static final Capability<StatsData> INSTANCE = new Capability<>("dragonminez:stats");

    private StatsCapability() {}
}
