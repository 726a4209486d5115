/*
 * Handles how villagers react on the server when something attacks them. When a non-villager
 * living attacker hurts a villager, a player's first hit only earns a warning, and a second hit
 * within 600 ticks records a crime and starts subdual. Other attackers set off a help shout and
 * rally nearby villagers. Villagers with a combat type get the combat AI and target the threat,
 * while civilians (combat type NONE) punch briefly and then flee. reactToSpokenThreat and
 * reactToGunThreat are public entry points that use the same split. All per-villager state lives
 * in persistent NBT under the keys below. onTick drives the punch and flee phases until the threat
 * is lost or a deadline passes, and then clearHiding wipes that state.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.NpcCrimeData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcCommunityDefenseEvents {
    /**
     * HIDING and FIGHTING_BACK are opposite phase flags: beginCivilianResistance sets
     * FIGHTING_BACK, beginHiding swaps to HIDING and clearHiding resets both. onTick does nothing
     * for a villager with neither flag set.
     */
    public static final String HIDING = "dmz_civilian_hiding";
    /**
     * THREAT holds the threat's UUID. HIDE_UNTIL and FIGHT_UNTIL hold absolute game-time
     * deadlines, not durations.
     */
    private static final String THREAT = "dmz_civilian_threat";
    private static final String HIDE_UNTIL = "dmz_civilian_hide_until";
    private static final String HELP_COOLDOWN = "dmz_help_shout_cooldown";
    private static final String FIGHTING_BACK = "dmz_civilian_fighting_back";
    private static final String PUNCHES_LEFT = "dmz_civilian_punches_left";
    private static final String PUNCH_COOLDOWN = "dmz_civilian_punch_cooldown";
    private static final String FIGHT_UNTIL = "dmz_civilian_fight_until";
    /**
     * Remembers which player last hit the villager, and the game time up to which a second hit
     * from that same player counts as assault.
     */
    private static final String LAST_ACCIDENTAL_HITTER = "dmz_last_accidental_hitter";
    private static final String ACCIDENTAL_HIT_EXPIRES = "dmz_accidental_hit_expires";

    private NpcCommunityDefenseEvents() {
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Ignores non-villager victims and returns when the level's f_46443_ flag is set. It also
        // skips sources without a living causing entity, villager-on-villager hits (those are
        // ruled on in NpcFriendlyFireEvents) and self-inflicted damage.
        if (!(event.getEntity() instanceof Villager victim) || victim.m_9236_().f_46443_) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)
                || attacker instanceof Villager
                || attacker == victim) return;

        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (attacker instanceof ServerPlayer player) {
            LivingEntity currentTarget = victim.m_5448_();
            // A player hitting a villager that is busy with another living target causes neither a
            // warning nor a crime.
            if (currentTarget != null && currentTarget.m_6084_() && currentTarget != player) {
                // Already fighting someone else; ignore this hit.
                return;
            }

            long gameTime = level.m_46467_();
            CompoundTag victimData = victim.getPersistentData();
            // All three conditions must hold: a stored hitter, the same player UUID, and a current
            // time not past the expiry. For example, a first hit at tick 1000 stores 1600, so a
            // hit at 1600 is assault and one at 1601 starts a fresh warning.
            boolean playerHitBefore = victimData.m_128403_(LAST_ACCIDENTAL_HITTER)
                    && player.m_20148_().equals(victimData.m_128342_(LAST_ACCIDENTAL_HITTER))
                    && gameTime <= victimData.m_128454_(ACCIDENTAL_HIT_EXPIRES);

            if (!playerHitBefore) {
                // First hit from this player is not immediately treated as assault.
                // A second hit within 30 seconds counts as assault.
                victimData.m_128362_(LAST_ACCIDENTAL_HITTER, player.m_20148_());
                victimData.m_128356_(ACCIDENTAL_HIT_EXPIRES, gameTime + 600L);
                player.m_213846_(Component.m_237113_(victim.m_7755_().getString() + ": Huh? What did I do?").m_130940_(ChatFormatting.YELLOW));
                // The warned villager also drops its target, so the first hit does not start a
                // fight with the player.
                victim.m_6710_(null);
                return;
            }

            // The record is removed so that a later assault by this player again starts with a
            // warning hit.
            victimData.m_128473_(LAST_ACCIDENTAL_HITTER);
            victimData.m_128473_(ACCIDENTAL_HIT_EXPIRES);
            NpcCrimeData.add(player, "assaulting " + victim.m_7755_().getString());
            NpcArrestEvents.beginSubdual(player, victim);

            // Villagers within 32 blocks drop their attack targets.
            for (Villager bystander : level.m_6443_(Villager.class, victim.m_20191_().m_82400_(32.0D), LivingEntity::m_6084_)) {
                bystander.m_6710_(null);
            }
            return;
        }

        // Non-player attackers, such as mobs, reach this point.
        long gameTime = level.m_46467_();
        CompoundTag victimData = victim.getPersistentData();
        // The help shout is rate-limited per villager, with HELP_COOLDOWN shared with
        // reactToGunThreat. After a shout, further shouts wait 100 ticks even if the villager
        // keeps getting hurt.
        if (gameTime >= victimData.m_128454_(HELP_COOLDOWN)) {
            victimData.m_128356_(HELP_COOLDOWN, gameTime + 100L);

            MutableComponent shout = Component.m_237113_(victim.m_7755_().getString() + ": ")
                .m_130940_(ChatFormatting.RED)
                .m_7220_(Component.m_237113_("Help! We're under attack!").m_130940_(ChatFormatting.YELLOW));
            for (ServerPlayer player : level.m_6907_()) {
                // Compares squared distance against 24 squared, so the shout reaches players
                // within 24 blocks without taking a square root.
                if (player.m_20280_(victim) <= 24D * 24D) {
                    player.m_213846_(shout);
                }
            }
        }

        // The box query has no exclusion, so the victim itself reacts too. Civilians go through
        // beginCivilianResistance, which ignores anyone already fighting or hiding, while combat
        // villagers abandon any hiding state and target the attacker.
        for (Villager witness : level.m_6443_(Villager.class, victim.m_20191_().m_82400_(24.0D), LivingEntity::m_6084_)) {
            witness.m_5796_();
            if (isCivilian(witness)) {
                beginCivilianResistance(level, witness, attacker);
            } else {
                clearHiding(witness);
                VillagerCombatAI.install(witness);
                witness.m_6710_(attacker);
                witness.getPersistentData().m_128359_("dmz_current_task", "Defending " + victim.m_7755_().getString());
            }
        }
    }

    public static void reactToSpokenThreat(ServerLevel level, Villager target, LivingEntity threat) {
        int shouts = 0;
        // Unlike onHurt, the threatened villager is left out and only those around it, within 18
        // blocks, respond.
        for (Villager witness : level.m_6443_(Villager.class, target.m_20191_().m_82400_(18.0D), villager -> villager.m_6084_() && villager != target)) {
            witness.m_5796_();
            if (isCivilian(witness)) {
                beginCivilianResistance(level, witness, threat);
            } else {
                clearHiding(witness);
                VillagerCombatAI.install(witness);
                witness.m_6710_(threat);
                witness.getPersistentData().m_128359_("dmz_current_task", "Responding to a threat");

                // The post-increment lets the first two combat witnesses shout (0 and 1 pass the
                // check) and silences the rest. Civilians never shout and don't use up the count.
                if (shouts++ < 2) {
                    MutableComponent shout = Component.m_237113_(witness.m_7755_().getString() + ": ")
                        .m_130940_(ChatFormatting.RED)
                        .m_7220_(Component.m_237113_("Back off! Leave them alone!").m_130940_(ChatFormatting.YELLOW));
                    for (ServerPlayer player : level.m_6907_()) {
                        if (player.m_20280_(witness) <= 20D * 20D) {
                            player.m_213846_(shout);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gun threats make civilians hide straight away instead of punching first, while combat
     * villagers still target the shooter.
     */
    public static void reactToGunThreat(ServerLevel level, Villager target, LivingEntity shooter) {
        long gameTime = level.m_46467_();
        if (gameTime >= target.getPersistentData().m_128454_(HELP_COOLDOWN)) {
            target.getPersistentData().m_128356_(HELP_COOLDOWN, gameTime + 100L);
            MutableComponent shout = Component.m_237113_(target.m_7755_().getString() + ": ")
                .m_130940_(ChatFormatting.RED)
                .m_7220_(Component.m_237113_("Help! They have a gun!").m_130940_(ChatFormatting.YELLOW));
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20280_(target) <= 28D * 28D) player.m_213846_(shout);
            }
        }
        // beginHiding has no guard, so the target switches to hiding even in the middle of a
        // fight.
        beginHiding(level, target, shooter);

        for (Villager witness : level.m_6443_(Villager.class, target.m_20191_().m_82400_(24.0D),
                villager -> villager.m_6084_() && villager != target)) {
            witness.m_5796_();
            if (isCivilian(witness)) {
                beginHiding(level, witness, shooter);
            } else {
                clearHiding(witness);
                VillagerCombatAI.install(witness);
                witness.m_6710_(shooter);
                witness.getPersistentData().m_128359_("dmz_current_task", "Responding to armed threat");
            }
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        // Because && binds tighter than ||, this returns for non-villagers, when f_46443_ is set,
        // or when neither HIDING nor FIGHTING_BACK is true.
        if (!(event.getEntity() instanceof Villager villager)
                || villager.m_9236_().f_46443_
                || !villager.getPersistentData().m_128471_(HIDING)
                && !villager.getPersistentData().m_128471_(FIGHTING_BACK)) {
            return;
        }

        if (!(villager.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Looks up the stored threat UUID through the level; without a stored UUID the threat is
        // null, which the next check treats as lost.
        Entity threatEntity = villager.getPersistentData().m_128403_(THREAT)
                ? level.m_8791_(villager.getPersistentData().m_128342_(THREAT))
                : null;

        // Any one condition ends the episode: the threat is not a living entity, is dead, is more
        // than 40 blocks away (squared 1600), or the game time has reached HIDE_UNTIL. Fighting
        // villagers face the same check, because beginCivilianResistance also sets HIDE_UNTIL.
        if (!(threatEntity instanceof LivingEntity threat)
                || !threat.m_6084_()
                || villager.m_20280_(threat) > 40D * 40D
                || level.m_46467_() >= villager.getPersistentData().m_128454_(HIDE_UNTIL)) {
            clearHiding(villager);
            return;
        }

        if (villager.getPersistentData().m_128471_(FIGHTING_BACK)) {
            tickCivilianResistance(level, villager, threat);
            return;
        }

        // The flee path is re-issued only when f_19797_ is a multiple of 10, so a hiding
        // villager's target is also cleared only on those ticks.
        if (villager.f_19797_ % 10 != 0) return;

        villager.m_6710_(null);
        double dx = villager.m_20185_() - threat.m_20185_();
        double dz = villager.m_20189_() - threat.m_20189_();
        // The clamp keeps a threat at the same x and z from causing a division by zero. The escape
        // point lies 12 blocks further along the line from threat to villager: a villager 3 blocks
        // east of the threat (dx 3, dz 0) heads for a point 12 blocks east of itself.
        double distance = Math.max(0.01D, Math.sqrt(dx * dx + dz * dz));
        double escapeX = villager.m_20185_() + dx / distance * 12.0D;
        double escapeZ = villager.m_20189_() + dz / distance * 12.0D;

        // The escape point keeps the villager's own Y and moves at speed 1.45.
        villager.m_21573_().m_26519_(escapeX, villager.m_20186_(), escapeZ, 1.45D);
        villager.m_21563_().m_24960_(threat, 30.0F, 30.0F);
    }

    /**
     * The guard stops a second hit or threat from restarting a fight or pulling a villager out of
     * hiding, so the punch count is set only once per episode.
     */
    private static void beginCivilianResistance(ServerLevel level, Villager villager, LivingEntity threat) {
        CompoundTag data = villager.getPersistentData();
        if (data.m_128471_(FIGHTING_BACK) || data.m_128471_(HIDING)) return;

        villager.m_5796_();
        villager.m_6710_(null);
        data.m_128379_(FIGHTING_BACK, true);
        data.m_128379_(HIDING, false);
        data.m_128362_(THREAT, threat.m_20148_());
        // The starting punch count is 1 plus the value from m_188503_(2) on the villager's random
        // source. The cooldown starts at 0, so the first punch lands as soon as the villager is in
        // range.
        data.m_128405_(PUNCHES_LEFT, 1 + villager.m_217043_().m_188503_(2));
        data.m_128405_(PUNCH_COOLDOWN, 0);
        // Both deadlines count from now. Fighting lasts at most 120 ticks, and HIDE_UNTIL is set
        // here too so that onTick's deadline check also covers this phase. beginHiding later moves
        // it to 900 ticks after hiding starts.
        data.m_128356_(FIGHT_UNTIL, level.m_46467_() + 120L);
        data.m_128356_(HIDE_UNTIL, level.m_46467_() + 900L);
        data.m_128359_("dmz_current_task", "Fighting back before fleeing");
    }

    /**
     * Runs every tick while FIGHTING_BACK is set: it keeps the target cleared, faces the threat,
     * chases it and punches it by hand.
     */
    private static void tickCivilianResistance(ServerLevel level, Villager villager, LivingEntity threat) {
        CompoundTag data = villager.getPersistentData();
        villager.m_6710_(null);
        villager.m_21563_().m_24960_(threat, 30.0F, 30.0F);

        if (level.m_46467_() >= data.m_128454_(FIGHT_UNTIL)) {
            beginHiding(level, villager, threat);
            return;
        }

        double distanceSq = villager.m_20280_(threat);
        // The villager chases beyond 3 blocks and stops inside them. Punch range is 3.2, a little
        // wider, so a villager that has stopped can still reach the threat.
        if (distanceSq > 3D * 3D) {
            villager.m_21573_().m_5624_(threat, 1.45D);
        } else {
            villager.m_21573_().m_26573_();
        }

        int cooldown = data.m_128451_(PUNCH_COOLDOWN);
        // The cooldown drops by one per tick, and no punch happens until it reaches 0.
        if (cooldown > 0) {
            data.m_128405_(PUNCH_COOLDOWN, cooldown - 1);
            return;
        }

        if (distanceSq <= 3.2D * 3.2D) {
            villager.m_6674_(InteractionHand.MAIN_HAND);
            // Flipping the stored flag makes successive punches alternate between the left and
            // right animation sent to tracking clients.
            boolean leftHand = !data.m_128471_("dmz_punch_left");
            data.m_128379_("dmz_punch_left", leftHand);
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                new VillagerMeleeAnimationPacket(villager.m_19879_(), leftHand
                    ? "combat.one_handed_punch_left"
                    : "combat.one_handed_punch_right", 1.0F, 12));
            threat.m_6469_(level.m_269111_().m_269333_(villager), 2.0F);

            // Each landed punch uses up one punch and starts a 12-tick cooldown. With two punches
            // the sequence is punch, 12 ticks, punch, then hiding.
            int remaining = data.m_128451_(PUNCHES_LEFT) - 1;
            data.m_128405_(PUNCHES_LEFT, remaining);
            data.m_128405_(PUNCH_COOLDOWN, 12);
            if (remaining <= 0) beginHiding(level, villager, threat);
        }
    }

    private static boolean isCivilian(Villager villager) {
        // Only combat type NONE counts as civilian; every other type fights.
        return VillagerCombatData.getType(villager) == VillagerCombatType.NONE;
    }

    /**
     * Unconditional: this overwrites any fighting state and pushes the hide deadline to 900 ticks
     * from now.
     */
    private static void beginHiding(ServerLevel level, Villager villager, LivingEntity threat) {
        villager.m_6710_(null);
        villager.getPersistentData().m_128379_(FIGHTING_BACK, false);
        villager.getPersistentData().m_128379_(HIDING, true);
        villager.getPersistentData().m_128362_(THREAT, threat.m_20148_());
        villager.getPersistentData().m_128356_(HIDE_UNTIL, level.m_46467_() + 900L);
        villager.getPersistentData().m_128359_("dmz_current_task", "Hiding from danger");
    }

    private static void clearHiding(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        data.m_128379_(HIDING, false);
        data.m_128379_(FIGHTING_BACK, false);
        data.m_128473_(THREAT);
        data.m_128473_(HIDE_UNTIL);
        data.m_128473_(FIGHT_UNTIL);
        data.m_128473_(PUNCHES_LEFT);
        data.m_128473_(PUNCH_COOLDOWN);
        String task = data.m_128461_("dmz_current_task");
        // Only the two labels set in this class are reset to Idle, so tasks such as "Defending
        // ..." or "Responding to a threat" stay as they are.
        if (task.equals("Hiding from danger") || task.equals("Fighting back before fleeing")) {
            data.m_128359_("dmz_current_task", "Idle");
        }
    }

}
