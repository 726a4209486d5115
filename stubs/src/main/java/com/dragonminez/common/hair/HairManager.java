// Stand-in for the other mod's hair presets.
package com.dragonminez.common.hair;

public final class HairManager {
    private HairManager() {}

    public static int getPresetCount() { return 6; }
}
