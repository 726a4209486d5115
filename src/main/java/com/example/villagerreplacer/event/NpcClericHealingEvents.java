/*
 * Makes Cleric villagers without a target heal the nearest hurt player or non-thug villager. Each
 * cleric checks once every 20 ticks, at an offset from its entity id. It then walks to the patient
 * or heals it, and after a heal a 100-tick cooldown is stored in its persistent data.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Gives Cleric NPCs a simple healing routine toward injured allies. */
@Mod.EventBusSubscriber(modid="villager_replacer", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcClericHealingEvents {
    private static final String NEXT_HEAL="dmz_cleric_next_heal";
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if(!(event.getEntity() instanceof Villager cleric)||cleric.level().isClientSide||
                !(cleric.level() instanceof ServerLevel level)) return;
        if(cleric.getTarget()!=null||VillagerCivilizationData.getJob(cleric)!=VillagerJob.CLERIC||
                cleric.tickCount%20!=Math.floorMod(cleric.getId(),20)||level.getGameTime()<cleric.getPersistentData().getLong(NEXT_HEAL)) return;
        // Candidates are within 12 blocks and below 70% of their max health; the nearest one wins.
        LivingEntity patient=level.getEntitiesOfClass(LivingEntity.class,
                cleric.getBoundingBox().inflate(12),o->o!=cleric&&o.isAlive()&&o.getHealth()<o.getMaxHealth()*0.7f&&
                        (o instanceof Player||(o instanceof Villager v&&VillagerCombatData.getType(v)!=VillagerCombatType.THUG)))
                .stream().min(Comparator.comparingDouble(cleric::distanceToSqr)).orElse(null);
        if(patient==null) return;
        // Beyond 4 blocks (squared 16) the cleric only walks over at speed 0.9. No cooldown is set
        // here, so the next check 20 ticks later tries again.
        if(cleric.distanceToSqr(patient)>16){cleric.getNavigation().moveTo(patient,0.9);return;}
        // Heals 15% of max health but at least 2: a max of 20 gives 3, and a max of 10 gives 2.
        patient.heal(Math.max(2f,patient.getMaxHealth()*0.15f)); cleric.swing(InteractionHand.MAIN_HAND);
        cleric.getPersistentData().putString("dmz_current_task","Healing "+patient.getName().getString());
        cleric.getPersistentData().putLong(NEXT_HEAL,level.getGameTime()+100);
    }
    private NpcClericHealingEvents(){}
}
