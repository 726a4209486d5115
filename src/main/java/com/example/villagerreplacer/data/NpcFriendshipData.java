package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.npc.Villager;

/**
 * A villager's friendships with other villagers, kept as the compound list dmz_npc_friendships
 * (the client sync copies it): one entry per friend with its UUID, name and points.
 */
public final class NpcFriendshipData {
    public static final String KEY = "dmz_npc_friendships";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String POINTS = "points";
    private static final int SHOWN_BEST_FRIENDS = 3;

    /**
     * The status is a tier of the points: 100 and up Best Friend, 50 Close Friend, 20 Friend, and
     * Acquaintance below that.
     */
    public record Friend(UUID id, String name, int points) {
        public String status() {
            if (points >= 100) return "Best Friend";
            if (points >= 50) return "Close Friend";
            if (points >= 20) return "Friend";
            return "Acquaintance";
        }
    }

    private NpcFriendshipData() {
    }

    /**
     * Adds points to self's record of other, creating the record if needed. The name is refreshed
     * each time.
     */
    public static void add(Villager self, Villager other, int amount) {
        CompoundTag data = self.getPersistentData();
        ListTag list = data.m_128437_(KEY, Tag.TAG_COMPOUND);
        CompoundTag entry = null;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag candidate = list.m_128728_(i);
            if (candidate.m_128403_(ID) && candidate.m_128342_(ID).equals(other.m_20148_())) {
                entry = candidate;
                break;
            }
        }
        if (entry == null) {
            entry = new CompoundTag();
            entry.m_128362_(ID, other.m_20148_());
            list.add(entry);
        }
        entry.m_128359_(NAME, other.m_7755_().getString());
        entry.m_128405_(POINTS, entry.m_128451_(POINTS) + amount);
        data.m_128365_(KEY, list);
    }

    /**
     * Only reads, so it can run off the server thread and on the client.
     */
    public static List<Friend> all(Villager villager) {
        ListTag list = villager.getPersistentData().m_128437_(KEY, Tag.TAG_COMPOUND);
        List<Friend> friends = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (entry.m_128403_(ID)) friends.add(new Friend(entry.m_128342_(ID), entry.m_128461_(NAME), entry.m_128451_(POINTS)));
        }
        return friends;
    }

    /**
     * The names of up to three Best Friends, most points first, or "None".
     */
    public static String bestFriends(Villager villager) {
        String names = all(villager).stream()
                .filter(friend -> "Best Friend".equals(friend.status()))
                .sorted(Comparator.comparingInt(Friend::points).reversed())
                .limit(SHOWN_BEST_FRIENDS)
                .map(Friend::name)
                .collect(Collectors.joining(", "));
        return names.isEmpty() ? "None" : names;
    }
}
