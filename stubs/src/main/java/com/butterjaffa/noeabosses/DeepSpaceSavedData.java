// Stand-in for an optional mod's deep-space planet data, which the army's planet claim reaches by
// reflection: each planet's status, owner name, owner UUID and progress, kept per level.
package com.butterjaffa.noeabosses;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public class DeepSpaceSavedData {
    public record Planet(int status, String ownerName, String ownerId, double progress) {}

    private static final Map<ServerLevel, DeepSpaceSavedData> BY_LEVEL = new WeakHashMap<>();

    private final Map<Long, Planet> planets = new HashMap<>();

    public static synchronized DeepSpaceSavedData get(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, key -> new DeepSpaceSavedData());
    }

    public void setPlanetStatus(long planetId, int status, String ownerName, String ownerId, double progress) {
        planets.put(planetId, new Planet(status, ownerName, ownerId, progress));
    }

    /** Null for a planet nobody has set. */
    public Planet planet(long planetId) { return planets.get(planetId); }
}
