package com.example.villagerreplacer.data;

import com.dragonminez.common.stats.StatsCapability;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * A villager's own training points, kept as dmz_training_points. The effective pool adds the
 * training points of the player who trains it, so a player can pay for its training.
 */
public final class VillagerTPData {
    public static final String KEY = "dmz_training_points";

    private VillagerTPData() {
    }

    public static int get(Villager villager) {
        return Math.max(0, villager.getPersistentData().m_128451_(KEY));
    }

    public static void set(Villager villager, int points) {
        villager.getPersistentData().m_128405_(KEY, Math.max(0, points));
    }

    private static int playerPoints(Player player) {
        return player == null ? 0 : player.getCapability(StatsCapability.INSTANCE).map(data -> data.getResources().getTrainingPoints()).orElse(0);
    }

    public static int getEffective(Villager villager, Player player) {
        return get(villager) + playerPoints(player);
    }

    /**
     * Spends the villager's own points first and takes the rest from the player. Nothing is spent
     * when the pool is short.
     */
    public static boolean spendEffective(Villager villager, Player player, int cost) {
        if (cost < 0 || getEffective(villager, player) < cost) return false;
        int own = Math.min(get(villager), cost);
        set(villager, get(villager) - own);
        if (cost > own) player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> data.getResources().removeTrainingPoints(cost - own));
        return true;
    }
}
