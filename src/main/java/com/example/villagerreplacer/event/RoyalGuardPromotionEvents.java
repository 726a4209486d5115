/*
 * Gives adult guard villagers a rare chance to become royal guards. Once every 1200 game ticks,
 * the level tick walks all entities. Each guard whose last roll was at least 24000 ticks ago
 * records the new time, then has a 1 in 10,000 chance of promotion.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RoyalGuardPromotionEvents {
    private static final String LAST_ROLL = "dmz_royal_guard_last_roll";

    private RoyalGuardPromotionEvents() {}

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.getGameTime() % 1200L != 0L) return;
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Villager villager) || villager.isBaby() || VillagerCivilizationData.getJob(villager) != VillagerJob.GUARD) continue;
            long last = villager.getPersistentData().getLong(LAST_ROLL);
            // A missing timestamp reads as 0, so a guard's first roll comes once game time reaches
            // 24000.
            if (level.getGameTime() - last < 24000L) continue;
            // The stamp is written before the roll, so each guard rolls at most once per 24000
            // ticks, whether or not it wins.
            villager.getPersistentData().putLong(LAST_ROLL, level.getGameTime());
            if (villager.getRandom().nextInt(10000) == 0) VillagerRoyaltyData.promoteRoyalGuard(villager);
        }
    }
}
