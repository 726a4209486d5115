/*
 * Keeps a player's group in a compound stored under ROOT in the player's persistent data: a name,
 * a type, 50 rank titles and up to five training skills. Every accessor starts from get(), and
 * each writer ends by handing the compound back to the persistent data under ROOT. ranks() and
 * renameRank() call ensure() first, so the default titles exist before any read or rename.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public final class PlayerGroupData {
    public static final String ROOT = "dmz_player_group";

    private PlayerGroupData() {
    }

    public static CompoundTag get(Player player) {
        return player.getPersistentData().m_128469_(ROOT);
    }

    public static boolean exists(Player player) {
        // A group counts as existing only while its name is non-blank, so create() with a name of
        // only spaces cleans it to "" and leaves exists() false.
        return !get(player).m_128461_("name").isBlank();
    }

    public static String name(Player player) {
        return get(player).m_128461_("name");
    }

    public static String type(Player player) {
        String value = get(player).m_128461_("type");
        // A missing or blank type reads as ALLIANCE.
        return value.isBlank() ? "ALLIANCE" : value;
    }

    public static void create(Player player, String name, String type) {
        CompoundTag data = get(player);
        // The name is trimmed and cut to 32 characters, while the type is stored exactly as given.
        data.m_128359_("name", clean(name, 32));
        data.m_128359_("type", type);
        ensure(data);
        player.getPersistentData().m_128365_(ROOT, data);
    }

    public static List<String> ranks(Player player) {
        CompoundTag data = get(player);
        ensure(data);
        ListTag tag = data.m_128437_("ranks", Tag.TAG_STRING);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tag.size(); i++) out.add(tag.m_128778_(i));
        return out;
    }

    public static void renameRank(Player player, int rank, String name) {
        CompoundTag data = get(player);
        ensure(data);
        ListTag ranks = data.m_128437_("ranks", Tag.TAG_STRING);
        // A rank index outside 0 to 49 leaves the list unchanged. New titles are trimmed and cut
        // to 28 characters.
        if (rank >= 0 && rank < 50) ranks.set(rank, StringTag.m_129297_(clean(name, 28)));
        data.m_128365_("ranks", ranks);
        player.getPersistentData().m_128365_(ROOT, data);
    }

    public static List<String> training(Player player) {
        ListTag tag = get(player).m_128437_("training", Tag.TAG_STRING);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tag.size(); i++) out.add(tag.m_128778_(i));
        return out;
    }

    public static void setTraining(Player player, List<String> skills) {
        CompoundTag data = get(player);
        ListTag tag = new ListTag();
        // Replaces the whole list. Blank entries are dropped before the limit, so up to five
        // non-blank skills are kept, each cut to 40 characters.
        skills.stream().filter(s -> !s.isBlank()).limit(5).forEach(s -> tag.add(StringTag.m_129297_(clean(s, 40))));
        data.m_128365_("training", tag);
        player.getPersistentData().m_128365_(ROOT, data);
    }

    private static void ensure(CompoundTag data) {
        // Defaults are written only when no "ranks" entry exists, so renamed titles survive later
        // calls. Indices 0 to 4 get named titles, and the rest read "Rank 6" up to "Rank 50".
        if (data.m_128441_("ranks")) return;
        ListTag ranks = new ListTag();
        for (int i = 0; i < 50; i++) {
            ranks.add(StringTag.m_129297_(i == 0 ? "Choreboy" : i == 1 ? "Soldier" : i == 2 ? "Trainer" : i == 3 ? "Squad Leader" : i == 4 ? "Elite Soldier" : "Rank " + (i + 1)));
        }
        data.m_128365_("ranks", ranks);
    }

    private static String clean(String value, int max) {
        String trimmed = value == null ? "" : value.trim();
        // A null value becomes "". Otherwise the value is trimmed and then truncated to max
        // characters.
        return trimmed.length() <= max ? trimmed : trimmed.substring(0, max);
    }
}
