/*
 * Cancels two kinds of harm tied to villagers. One is fall damage to villagers flagged as flying
 * or with a flight stat above zero. The other is block destruction by explosions whose direct
 * source is a villager, unless the config allows it. Neither handler keeps any state.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerStatsData;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcSafetyEvents {
  private NpcSafetyEvents() {}

  @SubscribeEvent
  public static void noFallDamageWhileFlying(LivingHurtEvent event) {
    if (!(event.getEntity() instanceof Villager villager)) return;
    // Either the persistent flag or a positive flight stat is enough.
    if (event.getSource().is(DamageTypes.FALL)
      && (villager.getPersistentData().getBoolean("dmz_flying") || VillagerStatsData.get(villager).flight() > 0)) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void protectTerrainFromNpcExplosions(ExplosionEvent.Detonate event) {
    if (NpcGameplayConfig.get().allowNpcKiDestruction) return;
    // Clearing the affected blocks leaves the terrain as it was. The rest of the explosion still
    // goes ahead.
    if (event.getExplosion().getDirectSourceEntity() instanceof Villager) event.getAffectedBlocks().clear();
  }
}
