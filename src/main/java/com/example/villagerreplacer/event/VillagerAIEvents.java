/*
 * Sets up villager data when a villager joins a server level, and drives villager AI once per
 * server level tick. On joining, a villager gets its race, combat type, job (adults only) and
 * stats. Babies stop there unless they carry the combat-child flag; the others get a health
 * refresh, a natural loadout and combat AI. At the end of each server level tick, the handler
 * applies any stored adult appearance. Then, for each adult or combat-child villager, it runs
 * loadout setup, a staggered form reconcile with client sync, and the cooldown, civilization and
 * decision AI in that order.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCivilizationAI;
import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.ai.VillagerDecisionAI;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid="villager_replacer", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerAIEvents {
    private VillagerAIEvents() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Data is rolled only on the server side; client copies of the villager receive nothing
        // here.
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof Villager villager) {
            VillagerCharacterData.initializeRandomRace(villager);
            VillagerCombatData.initializeRandomType(villager);
            // An adult gets its job before the roll, so a leader or judge rolls its office's range.
            if (!villager.m_6162_()) VillagerCivilizationData.initializeJob(villager);
            VillagerStatsData.initializeRandom(villager);
            // A plain baby keeps only the data rolled above and gets no combat AI on joining.
            if (villager.m_6162_() && !villager.getPersistentData().m_128471_("dmz_combat_child")) {
                return;
            }
            VillagerStatEvents.refresh(villager);
            VillagerTrainingData.initializeNaturalLoadout(villager);
            VillagerCombatAI.install(villager);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // The event fires for each level in both phases, so this limits the work to one pass per
        // server level per tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager villager)) continue;
            // The stored appearance is applied once the villager is no longer a baby. The tag is
            // then removed, so this happens only once.
            if (!villager.m_6162_() && villager.getPersistentData().m_128425_("dmz_cell_junior_adult_appearance", Tag.TAG_COMPOUND)) {
                // The appearance is rebuilt on a fresh male bioandroid character, so any field the
                // stored data lacks keeps that default.
                com.dragonminez.common.stats.character.Character cell = VillagerCharacterData.createForRace("bioandroid", "male");
                try {
                    cell.load(villager.getPersistentData().m_128469_("dmz_cell_junior_adult_appearance").m_6426_());
                }
                // A stored appearance that fails to load leaves the default bioandroid look.
                catch (Throwable throwable) {}
                // The race is set again after loading, so stored data cannot change it.
                cell.setRace("bioandroid");
                VillagerCharacterData.save(villager, cell);
                villager.getPersistentData().m_128473_("dmz_cell_junior_adult_appearance");
            }
            // Plain babies get no loadout, form sync or AI ticks, but the appearance step above
            // still runs for them.
            if (villager.m_6162_() && !villager.getPersistentData().m_128471_("dmz_combat_child")) continue;
            // This runs every tick, not only on join, so a villager that joined as a baby receives
            // its loadout here once it grows up.
            VillagerTrainingData.initializeNaturalLoadout(villager);
            // The 200-tick cycle is staggered by entity id. Example: id 437 gives 437 mod 200 =
            // 37, so the check runs at ticks 37, 237, 437 and so on. floorMod keeps negative ids
            // in the 0–199 range, and a sync is sent only when the reconcile reports true.
            if (villager.f_19797_ % 200 == Math.floorMod(villager.m_19879_(), 200) && VillagerTrainingData.reconcileConfiguredForms(villager)) {
                CompoundTag payload = VillagerSyncPayload.create(villager);
                // The payload goes to every player tracking this villager.
                NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerReplacerClientSync(villager.m_19879_(), payload));
            }
            VillagerCombatAI.tickCooldown(villager);
            VillagerCivilizationAI.tick(villager);
            VillagerDecisionAI.tick(level, villager);
        }
    }
}
