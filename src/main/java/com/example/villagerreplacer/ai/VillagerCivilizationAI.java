package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;

/**
 * Keeps the village office flags that arrests, trials, the crown and the royal line read in step
 * with the villager's job.
 */
public final class VillagerCivilizationAI {
    public static final String GUARD = "dmz_village_guard";
    public static final String JUDGE = "dmz_village_judge";
    public static final String LEADER = "dmz_village_leader";

    private VillagerCivilizationAI() {
    }

    public static void tick(Villager villager) {
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        CompoundTag data = villager.getPersistentData();
        flag(data, GUARD, job == VillagerJob.GUARD);
        flag(data, JUDGE, job == VillagerJob.JUDGE);
        flag(data, LEADER, job == VillagerJob.LEADER || job == VillagerJob.KING);
    }

    /**
     * Runs every tick, so it writes only when the flag is wrong; a cleared flag is removed.
     */
    private static void flag(CompoundTag data, String key, boolean value) {
        if (data.m_128471_(key) == value) return;
        if (value) data.m_128379_(key, true);
        else data.m_128473_(key);
    }
}
