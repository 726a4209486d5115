package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.npc.Villager;

/**
 * What each villager and player have said to each other, oldest first, kept in memory on the
 * server and capped so the dialogue service gets a short context.
 */
public final class NpcDialogueMemory {
    private static final int MAX_MESSAGES = 16;
    private static final Map<String, List<Message>> HISTORY = new HashMap<>();

    public record Message(String role, String text) {
    }

    private NpcDialogueMemory() {
    }

    private static String key(Villager villager, UUID playerId) {
        return villager.m_20148_() + "/" + playerId;
    }

    public static synchronized void add(Villager villager, UUID playerId, String role, String text) {
        List<Message> messages = HISTORY.computeIfAbsent(key(villager, playerId), ignored -> new ArrayList<>());
        messages.add(new Message(role, text == null ? "" : text));
        while (messages.size() > MAX_MESSAGES) messages.remove(0);
    }

    public static synchronized List<Message> get(Villager villager, UUID playerId) {
        return List.copyOf(HISTORY.getOrDefault(key(villager, playerId), List.of()));
    }
}
