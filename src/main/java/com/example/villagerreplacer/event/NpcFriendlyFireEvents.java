/*
 * Sets friendly-fire rules and tracks thug notoriety between villagers. stopFriendlyFire cancels
 * villager-on-villager attacks unless either side is a THUG or both are princes in a succession
 * duel. recordThugViolence and recordThugMurder raise a THUG attacker's notoriety, which is kept
 * in persistent NBT and clamped to 0 through 6.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcFriendlyFireEvents {
    public static final String THUG_NOTORIETY = "dmz_thug_notoriety";
    private static final String LAST_CRIME = "dmz_thug_last_crime";

    private NpcFriendlyFireEvents() {}

    /**
     * Returns the causing entity only when it is a villager, and null otherwise, including when
     * there is no causing entity, so each handler exits early.
     */
    private static Villager npcAttacker(Entity entity) {
        return entity instanceof Villager villager ? villager : null;
    }

    @SubscribeEvent
    public static void stopFriendlyFire(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Villager victim)) return;
        Villager attacker = npcAttacker(event.getSource().m_7639_());
        if (attacker == null) return;

        boolean thugSide = VillagerCombatData.getType(attacker) == VillagerCombatType.THUG
            || VillagerCombatData.getType(victim) == VillagerCombatType.THUG;
        // Villagers don't hurt each other unless a thug is involved
        // or two princes are in a succession duel.
        if (!thugSide && !isSuccessionDuel(attacker, victim)) event.setCanceled(true);
    }

    /**
     * True when both villagers are princes flagged for a succession duel. VillagerCombatAI lets
     * them target each other by this same rule.
     */
    public static boolean isSuccessionDuel(Villager attacker, Villager victim) {
        return VillagerRoyaltyData.isPrince(attacker)
            && VillagerRoyaltyData.isPrince(victim)
            && attacker.getPersistentData().m_128471_("dmz_succession_duel")
            && victim.getPersistentData().m_128471_("dmz_succession_duel");
    }

    @SubscribeEvent
    public static void recordThugViolence(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Villager victim)) return;
        Villager attacker = npcAttacker(event.getSource().m_7639_());
        // Only a THUG hurting a villager that is not a thug counts, so fights between thugs add
        // nothing.
        if (attacker == null || VillagerCombatData.getType(attacker) != VillagerCombatType.THUG) return;
        if (VillagerCombatData.getType(victim) == VillagerCombatType.THUG) return;

        long now = attacker.m_9236_().m_46467_();
        // Limits hurting to one point per 200 ticks: after a crime recorded at 1000, hits at 1150
        // add nothing and a hit at 1200 adds one.
        if (now - attacker.getPersistentData().m_128454_(LAST_CRIME) < 200L) return;
        attacker.getPersistentData().m_128356_(LAST_CRIME, now);
        addNotoriety(attacker, 1);
    }

    @SubscribeEvent
    public static void recordThugMurder(LivingDeathEvent event) {
        // A kill adds 2 with no 200-tick limit and no check of the victim's type, so killing
        // another thug counts as well.
        if (!(event.getEntity() instanceof Villager)) return;
        Villager attacker = npcAttacker(event.getSource().m_7639_());
        if (attacker == null || VillagerCombatData.getType(attacker) != VillagerCombatType.THUG) return;
        addNotoriety(attacker, 2);
    }

    public static int notoriety(Villager villager) {
        // Clamps the stored value into 0 through 6, so an out-of-range stored number still reads
        // inside that range.
        return Math.max(0, Math.min(6, villager.getPersistentData().m_128451_(THUG_NOTORIETY)));
    }

    private static void addNotoriety(Villager villager, int amount) {
        // Adds to the already clamped value and caps the result at 6: at 5, a murder stores min(6,
        // 7), which is 6.
        villager.getPersistentData().m_128405_(THUG_NOTORIETY, Math.min(6, notoriety(villager) + amount));
    }
}
