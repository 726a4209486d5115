package com.example.villagerreplacer.client;

import java.util.HashMap;
import java.util.Map;

/**
 * This client player's relationship with each NPC, as the server last reported it through
 * RelationshipStatePacket. Read only on the client thread.
 */
public final class RelationshipClientState {
    public record State(int hearts, String status) {
    }

    /** Shown for an NPC the server has not reported on yet. */
    private static final State UNKNOWN = new State(0, "unknown");
    private static final Map<Integer, State> STATES = new HashMap<>();

    private RelationshipClientState() {
    }

    /** Never null. */
    public static State get(int entityId) {
        return STATES.getOrDefault(entityId, UNKNOWN);
    }

    public static void set(int entityId, int hearts, String status) {
        STATES.put(entityId, new State(hearts, status == null ? "" : status));
    }
}
