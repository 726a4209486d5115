/*
 * Keeps a rolling list of a player's last eight recorded crimes in persistent data, and every new
 * crime also lowers the player's alignment. summary joins the list for display, and clear removes
 * it.
 */
package com.example.villagerreplacer.data;

import com.dragonminez.common.stats.StatsCapability;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class NpcCrimeData {
    public static final String KEY = "dmz_recorded_crimes";
    private NpcCrimeData() {}
    public static void add(ServerPlayer player, String crime) {
        ListTag crimes = player.getPersistentData().m_128437_(KEY, Tag.TAG_STRING);
        crimes.add(StringTag.m_129297_(crime));
        while (crimes.size() > 8) crimes.remove(0);
        player.getPersistentData().m_128365_(KEY, crimes);
        // Each crime costs 2 alignment, clamped at -100; for example, -99 becomes -100. Nothing
        // changes if the player lacks the stats capability.
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> data.getResources().setAlignment(Math.max(-100, data.getResources().getAlignment() - 2)));
    }
    public static String summary(ServerPlayer player) {
        ListTag crimes = player.getPersistentData().m_128437_(KEY, Tag.TAG_STRING);
        // Fallback text used when nothing is recorded.
        if (crimes.isEmpty()) return "threatening the peace of this village";
        List<String> values = new ArrayList<>();
        for (int i=0;i<crimes.size();i++) values.add(crimes.m_128778_(i));
        return String.join(", ", values);
    }
    public static void clear(ServerPlayer player) { player.getPersistentData().m_128473_(KEY); }
}
