package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * A mother's pregnancy (progress in ticks and the father's UUID) and a villager's breeding
 * cooldown, kept in persistent data.
 */
public final class VillagerPregnancyData {
    public static final String PREGNANT = "dmz_pregnant";
    public static final String PROGRESS = "dmz_pregnancy_ticks";
    public static final String FATHER = "dmz_pregnancy_father";
    public static final String COOLDOWN = "dmz_breed_cooldown";
    /** One Minecraft day. */
    public static final int PREGNANCY_TICKS = 24000;
    /** One Minecraft day, for the mother after a birth and for the father from conception. */
    public static final int COOLDOWN_TICKS = 24000;

    private VillagerPregnancyData() {
    }

    public static boolean isPregnant(Villager villager) {
        return villager.getPersistentData().m_128471_(PREGNANT);
    }

    /**
     * Not pregnant and off cooldown; this holds for either partner.
     */
    public static boolean canConceive(Villager villager) {
        return !isPregnant(villager) && villager.getPersistentData().m_128451_(COOLDOWN) <= 0;
    }

    public static void start(Villager mother, Villager father) {
        CompoundTag data = mother.getPersistentData();
        data.m_128379_(PREGNANT, true);
        data.m_128405_(PROGRESS, 0);
        data.m_128362_(FATHER, father.m_20148_());
        father.getPersistentData().m_128405_(COOLDOWN, COOLDOWN_TICKS);
    }

    public static void tickCooldown(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        int left = data.m_128451_(COOLDOWN);
        if (left > 1) data.m_128405_(COOLDOWN, left - 1);
        else if (data.m_128441_(COOLDOWN)) data.m_128473_(COOLDOWN);
    }

    /**
     * Advances a pregnancy by one tick; true only on the tick it reaches its full length.
     */
    public static boolean tickPregnancy(Villager villager) {
        if (!isPregnant(villager)) return false;
        int progress = villager.getPersistentData().m_128451_(PROGRESS) + 1;
        villager.getPersistentData().m_128405_(PROGRESS, progress);
        return progress == PREGNANCY_TICKS;
    }

    public static UUID father(Villager mother) {
        return mother.getPersistentData().m_128403_(FATHER) ? mother.getPersistentData().m_128342_(FATHER) : null;
    }

    /**
     * Ends the pregnancy with no cooldown.
     */
    public static void cancel(Villager mother) {
        CompoundTag data = mother.getPersistentData();
        data.m_128473_(PREGNANT);
        data.m_128473_(PROGRESS);
        data.m_128473_(FATHER);
    }

    /**
     * Ends the pregnancy after a birth and starts the mother's cooldown.
     */
    public static void finish(Villager mother) {
        cancel(mother);
        mother.getPersistentData().m_128405_(COOLDOWN, COOLDOWN_TICKS);
    }
}
