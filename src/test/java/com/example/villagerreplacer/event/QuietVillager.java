package com.example.villagerreplacer.event;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerJob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

/** Adds a villager of a set combat type and job whose combat goals are left out, so it starts no fights. */
final class QuietVillager {
    private QuietVillager() {}

    static Villager add(TestWorld world, double x, double z, String combatType, VillagerJob job) {
        Villager villager = EntityType.f_20492_.m_20615_(world.level);
        villager.getPersistentData().putString(VillagerCombatData.KEY, combatType);
        villager.getPersistentData().putBoolean("dmz_combat_ai_installed", true);
        VillagerCivilizationData.setJob(villager, job);
        villager.setPos(x, 64, z);
        world.level.addFreshEntity(villager);
        return villager;
    }
}
