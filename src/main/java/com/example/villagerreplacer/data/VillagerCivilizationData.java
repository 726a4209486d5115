package com.example.villagerreplacer.data;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * A villager's place in its village: job, order, kingdom, king and home, kept in its persistent
 * data. Job, order, kingdom and king use the keys the client sync copies.
 */
public final class VillagerCivilizationData {
    public static final String JOB = "dmz_job";
    public static final String ORDER = "dmz_order";
    public static final String KINGDOM = "dmz_kingdom";
    public static final String KING = "dmz_king";
    public static final String HOME_X = "dmz_home_x";
    public static final String HOME_Y = "dmz_home_y";
    public static final String HOME_Z = "dmz_home_z";
    /**
     * The jobs a villager can take up on its own. KING and ROYAL_GUARD come only from
     * VillagerRoyaltyData.
     */
    private static final List<VillagerJob> COMMON_JOBS = Arrays.stream(VillagerJob.values())
            .filter(job -> job != VillagerJob.KING && job != VillagerJob.ROYAL_GUARD).toList();

    public enum Order { NONE, FOLLOW_KING }

    private VillagerCivilizationData() {
    }

    /**
     * Runs every tick, so it only writes what is still missing: a job picked at random from the
     * common jobs, and a home where the villager stands.
     */
    public static void initialize(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        initializeJob(villager);
        if (!hasHome(villager)) {
            BlockPos pos = villager.m_20183_();
            data.m_128405_(HOME_X, pos.m_123341_());
            data.m_128405_(HOME_Y, pos.m_123342_());
            data.m_128405_(HOME_Z, pos.m_123343_());
        }
    }

    /**
     * A job picked at random from the common jobs, written only when the villager has none.
     */
    public static void initializeJob(Villager villager) {
        if (!villager.getPersistentData().m_128441_(JOB)) {
            setJob(villager, COMMON_JOBS.get(villager.m_217043_().m_188503_(COMMON_JOBS.size())));
        }
    }

    /**
     * A missing or unknown job reads as CIVILIAN.
     */
    public static VillagerJob getJob(Villager villager) {
        String name = villager.getPersistentData().m_128461_(JOB);
        for (VillagerJob job : VillagerJob.values()) {
            if (job.name().equals(name)) return job;
        }
        return VillagerJob.CIVILIAN;
    }

    public static void setJob(Villager villager, VillagerJob job) {
        villager.getPersistentData().m_128359_(JOB, job.name());
    }

    public static Order order(Villager villager) {
        String name = villager.getPersistentData().m_128461_(ORDER);
        for (Order order : Order.values()) {
            if (order.name().equals(name)) return order;
        }
        return Order.NONE;
    }

    public static void setOrder(Villager villager, Order order) {
        villager.getPersistentData().m_128359_(ORDER, order.name());
    }

    /**
     * Null when no UUID is stored.
     */
    public static UUID kingdom(Villager villager) {
        return villager.getPersistentData().m_128403_(KINGDOM) ? villager.getPersistentData().m_128342_(KINGDOM) : null;
    }

    public static void setKingdom(Villager villager, UUID kingdom) {
        villager.getPersistentData().m_128362_(KINGDOM, kingdom);
    }

    /**
     * Null when no UUID is stored, including after a dethroned king's flag was set to false.
     */
    public static UUID king(Villager villager) {
        return villager.getPersistentData().m_128403_(KING) ? villager.getPersistentData().m_128342_(KING) : null;
    }

    public static void setKing(Villager villager, UUID king) {
        villager.getPersistentData().m_128362_(KING, king);
    }

    public static boolean hasHome(Villager villager) {
        return villager.getPersistentData().m_128441_(HOME_X);
    }

    /**
     * Without a home (as on the client before the first sync) this is where the villager stands.
     */
    public static BlockPos getHome(Villager villager) {
        if (!hasHome(villager)) return villager.m_20183_();
        CompoundTag data = villager.getPersistentData();
        return new BlockPos(data.m_128451_(HOME_X), data.m_128451_(HOME_Y), data.m_128451_(HOME_Z));
    }
}
