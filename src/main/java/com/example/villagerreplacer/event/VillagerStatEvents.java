/*
 * Turns villager stats into combat effects for adult villagers: resistance scales down incoming
 * damage, and vitality adds max health through an attribute modifier with a fixed UUID. The health
 * modifier is rechecked on a tick schedule and whenever refresh is called, as the join handler
 * does. A modifier is replaced only when its value differs, and current health is clamped to the
 * new maximum. A speed modifier with its own fixed UUID is kept at zero.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="villager_replacer", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerStatEvents {
    /**
     * Fixed UUIDs let an existing modifier be found and replaced instead of a second one being
     * stacked.
     */
    private static final UUID VITALITY_HEALTH_UUID = UUID.fromString("8a6e5c1d-5b4b-4f9a-9f7a-2d4f9f4b1c71");
    private static final String HEALTH_APPLIED = "dmz_stat_health_applied";
    private static final UUID SPEED_UUID = UUID.fromString("3d8b0d52-2d6d-4c6e-9b5d-8e1c3b6f9a11");

    private VillagerStatEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Villager npc)) {
            return;
        }
        if (npc.m_6162_()) {
            return;
        }
        VillagerStatsData.Values stats = VillagerStatsData.get(npc);
        if (stats.resistance() <= 0) {
            return;
        }
        // The reduction is resistance / (25 + resistance), capped at 0.9, which is reached at
        // resistance 225. Example: resistance 25 gives 25 / 50 = 0.5. With the ki_protection
        // skill, a 10-damage hit becomes 10 × 0.5 × 0.85 = 4.25.
        double physicalReduction = Math.min(0.9, Math.max(0.0, stats.resistance() / (25.0 + stats.resistance())));
        double skillReduction = VillagerTrainingData.hasSkill(npc, "ki_protection") ? 0.15 : 0.0;
        event.setAmount((float)(event.getAmount() * (1.0 - physicalReduction) * (1.0 - skillReduction)));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager npc)) {
            return;
        }
        if (npc.m_6162_()) {
            return;
        }
        if (npc.m_9236_().m_5776_()) {
            return;
        }
        // Passes only when bits 0, 1 and 4 of the tick count are clear: ticks 0, 4, 8 and 12 of
        // every 32.
        if ((npc.f_19797_ & 0x13) != 0) {
            return;
        }
        VillagerStatEvents.applyVitalityHealth(npc);
    }

    public static void refresh(Villager villager) {
        if (villager == null || villager.m_6162_()) {
            return;
        }
        VillagerStatEvents.applyVitalityHealth(villager);
    }

    private static void applyVitalityHealth(Villager villager) {
        VillagerStatsData.Values stats = VillagerStatsData.get(villager);
        AttributeInstance health = villager.m_21051_(Attributes.f_22276_);
        AttributeInstance speed = villager.m_21051_(Attributes.f_22279_);
        if (health == null || speed == null) {
            return;
        }
        // Two max health per vitality point; for example, vitality 5 adds 10.
        double bonus = stats.vitality() * 2.0;
        // With a zero bonus, any existing speed modifier under this UUID is removed and none is
        // added.
        double speedBonus = 0.0;
        AttributeModifier speedExisting = speed.m_22111_(SPEED_UUID);
        if (speedExisting == null || Math.abs(speedExisting.m_22218_() - speedBonus) >= 0.001) {
            if (speedExisting != null) {
                speed.m_22120_(SPEED_UUID);
            }
            if (speedBonus > 0.0) {
                speed.m_22125_(new AttributeModifier(SPEED_UUID, "DMZ NPC Speed", speedBonus, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        AttributeModifier existing = health.m_22111_(VITALITY_HEALTH_UUID);
        // An unchanged bonus, within 0.001, returns before the clamp and flag steps.
        if (existing != null && Math.abs(existing.m_22218_() - bonus) < 0.001) {
            return;
        }
        if (existing != null) {
            health.m_22120_(VITALITY_HEALTH_UUID);
        }
        // A bonus of zero or less leaves no health modifier at all.
        if (bonus > 0.0) {
            health.m_22125_(new AttributeModifier(VITALITY_HEALTH_UUID, "DMZ NPC Vitality", bonus, AttributeModifier.Operation.ADDITION));
        }
        double max = health.m_22135_();
        // Clamps current health when the new maximum is lower than the villager's present health.
        if (villager.m_21223_() > max) {
            villager.m_21153_((float)max);
        }
        // The flag is written only on calls that change the modifier.
        villager.getPersistentData().m_128379_(HEALTH_APPLIED, true);
    }
}
