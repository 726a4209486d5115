/*
 * Tracks a player's notoriety stars in persistent data, together with an expiry and a next-hunt
 * time. get clears all three once the expiry is reached. add raises the stars and pushes the
 * expiry forward, and display turns a count into a tier label.
 */
package com.example.villagerreplacer.data;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class NpcNotorietyData {
    public static final String STARS = "dmz_notoriety_stars";
    public static final String NEXT_HUNT = "dmz_notoriety_next_hunt";
    public static final String EXPIRES = "dmz_notoriety_expires";
    private NpcNotorietyData() {}
    public static int get(ServerPlayer player) {
        // An unset or zero expiry skips the check; otherwise reaching the stored EXPIRES value
        // clears the record and reports 0.
        if (player.getPersistentData().m_128454_(EXPIRES) > 0 && player.m_284548_().m_46467_() >= player.getPersistentData().m_128454_(EXPIRES)) { clear(player); return 0; }
        return Math.max(0, player.getPersistentData().m_128451_(STARS));
    }
    public static void add(ServerPlayer player, int amount, String reason) {
        // Each add raises the count by at least 1 and caps it at 50,000; for example, 49,999 plus
        // 5 gives 50,000.
        int old = get(player); int next = Math.min(50_000, old + Math.max(1, amount));
        player.getPersistentData().m_128405_(STARS, next);
        // Every add moves the expiry forward by the configured duration, never less than 20.
        player.getPersistentData().m_128356_(EXPIRES, player.m_284548_().m_46467_() + Math.max(20, NpcGameplayConfig.get().notorietyDurationTicks));
        // The next hunt is scheduled 24,000 later only when notoriety starts from zero; later adds
        // keep the existing time.
        if (old == 0) player.getPersistentData().m_128356_(NEXT_HUNT, player.m_284548_().m_46467_() + 24_000L);
        // A message is sent only when the count changed, so nothing is sent at the cap; it is
        // shown in dark red from 50 stars upward.
        if (next != old) player.m_213846_(Component.m_237113_("Notoriety " + display(next) + ": " + reason).m_130940_(next >= 50 ? ChatFormatting.DARK_RED : ChatFormatting.GOLD));
    }
    public static String display(int stars) {
        // Example: 742 shows as "500+", while 9 shows as "9".
        if (stars >= 50_000) return "Devil"; if (stars >= 5_000) return "Supreme Villain"; if (stars >= 500) return "500+"; if (stars >= 50) return "50+"; if (stars >= 10) return "10+"; return Integer.toString(stars);
    }
    public static void clear(ServerPlayer player) { player.getPersistentData().m_128473_(STARS); player.getPersistentData().m_128473_(EXPIRES); player.getPersistentData().m_128473_(NEXT_HUNT); }
}
