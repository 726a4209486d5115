package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Each player's relationship with a villager, kept in the villager's persistent data under
 * dmz_relationships: one compound per player UUID string, holding hearts (-1000..1000) and, once
 * set, a special status. Without one, the status follows the hearts.
 */
public final class NpcRelationshipData {
    public static final String KEY = "dmz_relationships";
    public static final String RIVAL = "rival";
    public static final String ENGAGED = "engaged";
    public static final String MARRIED = "married";
    private static final int MIN = -1000;
    private static final int MAX = 1000;
    /** Hearts a player needs before a villager accepts an engagement. */
    public static final int ENGAGE_HEARTS = 750;
    /** Declaring rivalry drops hearts to at most this. */
    private static final int RIVAL_HEARTS = -100;
    private static final int FOOD_GIFT_HEARTS = 25;
    private static final int GIFT_HEARTS = 10;

    private NpcRelationshipData() {
    }

    public static int hearts(Villager villager, UUID player) {
        return entry(villager, player).m_128451_("hearts");
    }

    /**
     * The special status when one is set; otherwise enemy (-500 or less), unfriendly (below 0),
     * stranger (below 100), acquaintance (below 300), friend (below 600) or close_friend.
     */
    public static String status(Villager villager, UUID player) {
        CompoundTag entry = entry(villager, player);
        if (!entry.m_128461_("status").isBlank()) return entry.m_128461_("status");
        int hearts = entry.m_128451_("hearts");
        if (hearts <= -500) return "enemy";
        if (hearts < 0) return "unfriendly";
        if (hearts < 100) return "stranger";
        if (hearts < 300) return "acquaintance";
        if (hearts < 600) return "friend";
        return "close_friend";
    }

    public static void add(Villager villager, UUID player, int delta) {
        CompoundTag entry = entry(villager, player);
        write(villager, player, (long) entry.m_128451_("hearts") + delta, entry.m_128461_("status"));
    }

    /** Rivalry replaces any engagement or marriage. */
    public static void rival(Villager villager, UUID player) {
        write(villager, player, Math.min(hearts(villager, player), RIVAL_HEARTS), RIVAL);
    }

    /** Needs an adult villager and ENGAGE_HEARTS; a married couple stays married. */
    public static void engage(Villager villager, UUID player) {
        CompoundTag entry = entry(villager, player);
        if (villager.m_6162_() || entry.m_128451_("hearts") < ENGAGE_HEARTS || MARRIED.equals(entry.m_128461_("status"))) return;
        write(villager, player, entry.m_128451_("hearts"), ENGAGED);
    }

    /** Only an engaged couple can marry. */
    public static void marry(Villager villager, UUID player) {
        CompoundTag entry = entry(villager, player);
        if (!ENGAGED.equals(entry.m_128461_("status"))) return;
        write(villager, player, entry.m_128451_("hearts"), MARRIED);
    }

    /**
     * Moves one item from the player's inventory slot into the villager's inventory and raises
     * hearts, more for food. Returns false, moving nothing, for a bad or empty slot or when the
     * villager has no room.
     */
    public static boolean gift(Villager villager, Player player, int slot) {
        if (slot < 0 || slot >= player.getInventory().m_6643_()) return false;
        ItemStack held = player.getInventory().m_8020_(slot);
        if (held.m_41619_()) return false;
        boolean food = held.getFoodProperties(villager) != null;
        if (!villager.m_35311_().m_19173_(held.m_255036_(1)).m_41619_()) return false;
        held.m_41774_(1);
        add(villager, player.m_20148_(), food ? FOOD_GIFT_HEARTS : GIFT_HEARTS);
        return true;
    }

    /** A copy for reading; write puts the entry back. */
    private static CompoundTag entry(Villager villager, UUID player) {
        return villager.getPersistentData().m_128469_(KEY).m_128469_(player.toString());
    }

    private static void write(Villager villager, UUID player, long hearts, String status) {
        int clamped = (int) Math.max(MIN, Math.min(MAX, hearts));
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("hearts", clamped);
        // A rivalry lasts only while hearts stay negative.
        if (status != null && !status.isBlank() && !(RIVAL.equals(status) && clamped >= 0)) entry.m_128359_("status", status);
        CompoundTag all = villager.getPersistentData().m_128469_(KEY);
        all.m_128365_(player.toString(), entry);
        villager.getPersistentData().m_128365_(KEY, all);
    }
}
