/*
 * Runs server-side combat and following behaviour for villagers. install registers three targeting
 * goals and three action goals once per villager, and tickCooldown is meant to run every tick: it
 * counts down the attack and ki cooldowns and, every 20 ticks, drops unseen targets, rolls a
 * battle form and reverts forms after idling. State shared between the goals and helpers lives in
 * the villager's persistent tag (cooldowns, flying flag, form counters), while SquadCombatGoal
 * keeps its ki charge in its own fields. Every goal gates its targets through isValidCombatTarget,
 * and damage comes from the owner's stats capability when an owner is online, otherwise from the
 * villager's own stats.
 */
package com.example.villagerreplacer.ai;

import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiExplosionEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.init.entities.ki.OzaruFistEntity;
import com.dragonminez.common.init.entities.ki.SPDragonFistEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.event.NpcFriendlyFireEvents;
import com.example.villagerreplacer.event.VillageKiProtectionEvents;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerKiAnimationPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;
import com.example.villagerreplacer.network.VillagerReplacerClientSync;
import com.example.villagerreplacer.network.VillagerSyncPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Static-only holder: the private constructor blocks instances, and all behaviour is reached
 * through reactToThreat, install and tickCooldown or the nested goals.
 */
public final class VillagerCombatAI {
    /**
     * Movement speed passed to the navigation move call by FollowOwnerGoal; RUN_SPEED is also used
     * when SquadCombatGoal paths to a target on foot.
     */
    private static final double WALK_SPEED = 0.6;
    private static final double RUN_SPEED = 1.0;
    /**
     * Persistent marker that install checks first, so a second install on the same villager adds
     * no duplicate goals.
     */
    private static final String INSTALLED = "dmz_combat_ai_installed";
    private static final String ATTACK_COOLDOWN = "dmz_ai_attack_cooldown";
    private static final String FLYING = "dmz_flying";
    private static final String KI_COOLDOWN = "dmz_ai_ki_cooldown";
    /**
     * Idle counter, in ticks, that grows by 20 per once-per-second check and is stored capped at
     * 200; a form is dropped when it reaches 100.
     */
    private static final String FORM_DOWN_IDLE_TICKS = "dmz_form_down_idle_ticks";
    /**
     * Set once per fight so tryBattleForm rolls a form only once. It is cleared when a form is
     * dropped or when there is neither a form nor a live target.
     */
    private static final String BATTLE_FORM_SELECTED = "dmz_battle_form_selected";
    /**
     * Ticks the current target has gone unseen, advanced in steps of 20 by forgetUnseenTarget.
     */
    private static final String HIDDEN_TARGET_TICKS = "dmz_hidden_target_ticks";
    /**
     * Holds a readable sentence about the last event; a sibling key with a "_time" suffix stores
     * when it was written.
     */
    public static final String LAST_DIALOGUE_EVENT = "dmz_last_dialogue_event";

    private VillagerCombatAI() {}

    /**
     * Turns the villager against a player: it leaves that player's squad, stops following them,
     * records a dialogue line and sets the player as attacker and target. Since && binds tighter
     * than ||, the early return fires on a null argument or when m_6162_ is true without
     * dmz_combat_child.
     */
    public static void reactToThreat(Villager villager, ServerPlayer player, boolean familyThreat) {
        if (villager == null || player == null || villager.m_6162_() && !villager.getPersistentData().m_128471_("dmz_combat_child")) return;
        CompoundTag tag = villager.getPersistentData();
        // Leaves the squad only when it belongs to this player; membership in another player's
        // squad is kept.
        if (VillagerCharacterData.isSquadMemberOf(villager, player.m_20148_())) VillagerCharacterData.leaveSquad(villager);
        // Following is cancelled only when the stored follow owner is this player, so following
        // someone else survives the threat.
        if (tag.m_128403_("dmz_follow_owner") && player.m_20148_().equals(tag.m_128342_("dmz_follow_owner"))) {
            tag.m_128379_("dmz_following", false);
            tag.m_128473_("dmz_follow_owner");
        }
        villager.m_5796_();
        tag.m_128359_(LAST_DIALOGUE_EVENT, player.m_36316_().getName() + (familyThreat ? " threatened to harm my child/family" : " directly threatened me") + ", so I attacked in defense.");
        // Stores the level's m_46467_ value beside the text, so readers of LAST_DIALOGUE_EVENT can
        // tell how old it is.
        tag.m_128356_(LAST_DIALOGUE_EVENT + "_time", villager.m_9236_().m_46467_());
        villager.m_6703_(player);
        villager.m_6710_(player);
    }

    /**
     * Adds the goals once per villager, with the same child guard as reactToThreat.
     * HurtByTargetGoal, SquadTargetGoal and NearbyThreatGoal go into f_21346_ at priorities 1 to
     * 3; SquadCombatGoal, ProtectOwnerGoal and FollowOwnerGoal go into f_21345_ at priorities 1 to
     * 3.
     */
    public static void install(Villager villager) {
        if (villager == null || villager.m_6162_() && !villager.getPersistentData().m_128471_("dmz_combat_child")) return;
        if (villager.getPersistentData().m_128471_(INSTALLED)) return;
        villager.f_21346_.m_25352_(1, new HurtByTargetGoal(villager));
        villager.f_21346_.m_25352_(2, new SquadTargetGoal(villager));
        villager.f_21346_.m_25352_(3, new NearbyThreatGoal(villager));
        villager.f_21345_.m_25352_(1, new SquadCombatGoal(villager));
        villager.f_21345_.m_25352_(2, new ProtectOwnerGoal(villager));
        villager.f_21345_.m_25352_(3, new FollowOwnerGoal(villager));
        // The marker is written only after all six goals are added, and the guard above reads it
        // back on later calls.
        villager.getPersistentData().m_128379_(INSTALLED, true);
    }

    /**
     * Intended to run every tick. Both cooldowns drop by one only while positive, so they stop at
     * zero and never go negative.
     */
    public static void tickCooldown(Villager villager) {
        int cooldown = villager.getPersistentData().m_128451_(ATTACK_COOLDOWN);
        if (cooldown > 0) villager.getPersistentData().m_128405_(ATTACK_COOLDOWN, cooldown - 1);
        int kiCooldown = villager.getPersistentData().m_128451_(KI_COOLDOWN);
        if (kiCooldown > 0) villager.getPersistentData().m_128405_(KI_COOLDOWN, kiCooldown - 1);
        // Slower checks run once per second
        if (villager.f_19797_ % 20 == 0) {
            // Order matters: a target dropped here is already gone when tryBattleForm looks for a
            // live target, and tryAutomaticFormDown then starts counting idle time in the same
            // pass.
            forgetUnseenTarget(villager);
            tryBattleForm(villager);
            tryAutomaticFormDown(villager);
        }
    }

    /**
     * Clears a target that has been out of sight for two checks in a row. The counter resets
     * whenever the target is null or not m_6084_, passes m_148306_ of the villager's m_21574_(),
     * or has recently attacked the villager. Trace of an unseen target: the first check stores 20
     * and returns, and the second reaches 40. At 40 the target, navigation and FLYING flag are
     * cleared and the counter resets.
     */
    private static void forgetUnseenTarget(Villager villager) {
        LivingEntity target = villager.m_5448_();
        if (target == null || !target.m_6084_()) {
            villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, 0);
            return;
        }
        // Counts as recent when the target is the villager's m_21188_ and fewer than 100 ticks
        // separate f_19797_ from m_21213_, so an attacker that just struck is kept even when
        // unseen.
        boolean recentlyAttacked = target == villager.m_21188_() && villager.f_19797_ - villager.m_21213_() < 100;
        if (villager.m_21574_().m_148306_(target) || recentlyAttacked) {
            villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, 0);
            return;
        }
        int hiddenTicks = villager.getPersistentData().m_128451_(HIDDEN_TARGET_TICKS) + 20;
        villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, hiddenTicks);
        if (hiddenTicks < 40) return;
        villager.m_6710_(null);
        villager.m_21573_().m_26573_();
        villager.getPersistentData().m_128379_(FLYING, false);
        villager.getPersistentData().m_128405_(HIDDEN_TARGET_TICKS, 0);
    }

    /**
     * Drops an active form after about 100 ticks without a live target. The calls store 20, 40,
     * 60, 80 and then reach 100; on that fifth call the form is cleared, the counters reset and
     * clients are synced.
     */
    private static void tryAutomaticFormDown(Villager villager) {
        if (!(villager.m_9236_() instanceof ServerLevel) || villager.m_21224_()) return;
        String activeForm = VillagerTrainingData.activeForm(villager);
        if (activeForm == null || activeForm.isBlank()) {
            villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
            LivingEntity target = villager.m_5448_();
            // With no form and no live target, the per-fight roll is re-armed so the next fight
            // can choose a form again.
            if (target == null || !target.m_6084_()) villager.getPersistentData().m_128379_(BATTLE_FORM_SELECTED, false);
            return;
        }
        LivingEntity target = villager.m_5448_();
        if (target != null && target.m_6084_()) {
            villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
            return;
        }
        int idleTicks = villager.getPersistentData().m_128451_(FORM_DOWN_IDLE_TICKS) + 20;
        // Only the stored value is capped at 200; the check below uses the uncapped sum, and it
        // resets to 0 once it fires.
        villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, Math.min(idleTicks, 200));
        if (idleTicks < 100) return;
        VillagerCharacterData.clearActiveForm(villager);
        villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
        villager.getPersistentData().m_128379_(BATTLE_FORM_SELECTED, false);
        sync(villager);
    }

    /**
     * Runs once per fight with a live target. It collects the forms the villager has set in HUD
     * slots 1 to 3, and activates one at random.
     */
    private static void tryBattleForm(Villager villager) {
        if (!(villager.m_9236_() instanceof ServerLevel) || villager.m_21224_()) return;
        LivingEntity target = villager.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (villager.getPersistentData().m_128471_(BATTLE_FORM_SELECTED)) return;
        // Catalog lookups take the normalized race, so the same villager maps to the same catalog
        // entries each time.
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(villager));
        List<DmzFormCatalog.Entry> available = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 1; i <= 3; i++) {
            String formId = VillagerTrainingData.hudForm(villager, i), group = VillagerTrainingData.hudGroup(villager, i);
            if (formId.isBlank() || group.isBlank()) continue;
            DmzFormCatalog.Entry entry = DmzFormCatalog.find(race, group, formId);
            // An entry is kept only if the catalog knows it, it is not a stack() entry and the
            // villager has the form. The seen set drops a second slot that holds the same key.
            // Example: slots 1 and 3 holding the same form give one entry, not two.
            if (entry != null && !entry.stack() && VillagerTrainingData.hasForm(villager, entry.group(), entry.id()) && seen.add(entry.key())) available.add(entry);
        }
        // The flag is set before the empty check, so a villager with no usable form does not
        // rescan its slots every second for the rest of the fight.
        villager.getPersistentData().m_128379_(BATTLE_FORM_SELECTED, true);
        if (available.isEmpty()) return;
        // Each collected form has an equal chance, because the index is drawn below
        // available.size().
        DmzFormCatalog.Entry entry = available.get(villager.m_217043_().m_188503_(available.size()));
        VillagerCharacterData.setActiveForm(villager, entry.group(), entry.id());
        villager.getPersistentData().m_128405_(FORM_DOWN_IDLE_TICKS, 0);
        String animationName = DmzFormCatalog.animation(race, entry.group(), entry.id());
        // Sent to tracking players and to the villager itself, with a 14-tick duration and a speed
        // of 1.0.
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager), new VillagerMeleeAnimationPacket(villager.m_19879_(), animationName, 1.0f, 14));
        sync(villager);
    }

    /**
     * Pushes a full VillagerSyncPayload for this villager to everyone tracking it; called after
     * any form change.
     */
    private static void sync(Villager villager) {
        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> villager),
                new VillagerReplacerClientSync(villager.m_19879_(), VillagerSyncPayload.create(villager)));
    }

    /**
     * Resolves the owning player. It uses the squad owner when the villager is a squad member and
     * that key exists, otherwise the follow owner, and it returns null off the server or without
     * either id. The player comes from the server player list by UUID, so an owner who is not
     * online yields whatever m_11259_ returns for an unknown id.
     */
    private static ServerPlayer owner(Villager villager) {
        if (!(villager.m_9236_() instanceof ServerLevel level)) return null;
        UUID id = VillagerCharacterData.isSquadMember(villager) && villager.getPersistentData().m_128403_("dmz_squad_owner") ? villager.getPersistentData().m_128342_("dmz_squad_owner")
                : villager.getPersistentData().m_128403_("dmz_follow_owner") ? villager.getPersistentData().m_128342_("dmz_follow_owner") : null;
        return id == null || level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(id);
    }

    /**
     * True only when the entity is the owner's current m_21214_ or m_21188_; without an owner or
     * entity it is false.
     */
    private static boolean isOwnerTarget(Villager villager, LivingEntity entity) {
        ServerPlayer owner = owner(villager);
        if (owner == null || entity == null) return false;
        LivingEntity ownerTarget = owner.m_21214_();
        LivingEntity ownerAttacker = owner.m_21188_();
        return entity == ownerTarget || entity == ownerAttacker;
    }

    /**
     * Order matters. Hiding civilians and villagers in a thug trial never fight. A villager victim
     * is valid only when a THUG attacks a non-THUG or both are princes in a succession duel, and
     * that answer returns before the player checks. Players with m_5833_ set and the villager's
     * own owner are excluded; every other live entity except the villager itself is valid.
     */
    private static boolean isValidCombatTarget(Villager villager, LivingEntity entity) {
        if (villager.getPersistentData().m_128471_("dmz_civilian_hiding")) return false;
        if (!villager.getPersistentData().m_128461_("dmz_thug_trial_stage").isBlank()) return false;
        if (entity == null || !entity.m_6084_() || entity == villager) return false;
        if (entity instanceof Villager victim) return VillagerCombatData.getType(villager) == VillagerCombatType.THUG && VillagerCombatData.getType(victim) != VillagerCombatType.THUG
                || NpcFriendlyFireEvents.isSuccessionDuel(villager, victim);
        if (entity instanceof Player player && player.m_5833_()) return false;
        return !(entity instanceof ServerPlayer player) || player != owner(villager);
    }

    /**
     * Prefers the owner's m_21214_ over the owner's m_21188_, each filtered by
     * isValidCombatTarget. Example: if the owner's m_21214_ is a non-THUG villager that the filter
     * rejects, the owner's attacker is tried next.
     */
    private static LivingEntity chooseOwnerTarget(Villager villager) {
        ServerPlayer owner = owner(villager);
        if (owner == null) return null;
        LivingEntity ownerTarget = owner.m_21214_();
        if (isValidCombatTarget(villager, ownerTarget)) return ownerTarget;
        LivingEntity ownerAttacker = owner.m_21188_();
        return isValidCombatTarget(villager, ownerAttacker) ? ownerAttacker : null;
    }

    /**
     * Any Throwable thrown during the capability lookup gives the same 2.0 as a missing
     * capability.
     */
    private static float ownerDamage(ServerPlayer owner) {
        try {
            return owner.getCapability(StatsCapability.INSTANCE).map(VillagerCombatAI::calculateOwnerDamage).orElse(2.0f);
        } catch (Throwable ignored) {
            return 2.0f;
        }
    }

    /**
     * Computes 2 + (strength + strike power + 0.35 × ki power) / 20, never below 2. Example: 40,
     * 20 and 100 give 2 + (40 + 20 + 35) / 20 = 6.75.
     */
    private static float calculateOwnerDamage(StatsData stats) {
        return Math.max(2.0F, 2 + (stats.getStats().getStrength() + stats.getStats().getStrikePower() + stats.getStats().getKiPower() * 0.35F) / 20);
    }

    /**
     * Chases and fights the current target: it flies when the target is high or far, charges and
     * releases ki attacks at middle range, and strikes in melee at close range. The fields below
     * hold the melee countdown and an in-progress ki charge; they belong to this goal instance,
     * not to the persistent tag.
     */
    private static final class SquadCombatGoal extends Goal {
        private final Villager villager;
        /**
         * Melee countdown; it only ticks down while the target is within melee reach, so backing
         * off pauses it.
         */
        private int attackTime;
        /**
         * Ticks left on the current ki charge; above zero the villager stands still, and reaching
         * zero fires.
         */
        private int kiChargeTicks;
        /**
         * Stored as an entity id, not a reference, so the target is looked up again and
         * revalidated on release; -1 means no charge.
         */
        private int kiTargetId = -1;
        private String chargedKiSkill = "";

        SquadCombatGoal(Villager villager) {
            this.villager = villager;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return isValidCombatTarget(villager, villager.m_5448_());
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = villager.m_5448_();
            // Continues while the target stays valid and the m_20280_ value stays below 48 × 48 =
            // 2304.
            return isValidCombatTarget(villager, target) && villager.m_20280_(target) < 48 * 48;
        }

        @Override
        public void m_8056_() {
            attackTime = 0;
            // Clearing on start and on stop means a charge cut off by a lost target never fires
            // later. The KI_COOLDOWN set when charging is left in place.
            clearKiCharge();
        }

        @Override
        public void m_8041_() {
            clearKiCharge();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = villager.m_5448_();
            if (!isValidCombatTarget(villager, target)) return;
            villager.m_21563_().m_24960_(target, 30.0f, 30.0f);
            double distSq = villager.m_20280_(target);
            // While charging a ki attack the villager stands still until release
            if (kiChargeTicks > 0) {
                villager.m_21573_().m_26573_();
                kiChargeTicks--;
                if (kiChargeTicks == 0) releaseChargedKi();
                return;
            }
            // Flight is used when the target is more than 2 above the villager's m_20186_, or when
            // m_20280_ exceeds 16 × 16 = 256.
            boolean needsFlight = target.m_20186_() > villager.m_20186_() + 2.0 || distSq > 16 * 16;
            if (needsFlight) {
                villager.getPersistentData().m_128379_(FLYING, true);
                flyTowardTarget(villager, target);
            } else {
                villager.getPersistentData().m_128379_(FLYING, false);
                villager.m_21573_().m_5624_(target, RUN_SPEED);
            }
            // Ki is tried only in the band above 16 (4 × 4) and up to 28 × 28 = 784. A charge
            // started here skips the melee check for this tick.
            if (distSq > 16.0D && distSq <= 28 * 28 && tryKiAttack(villager, target)) return;
            // Melee reach is 3.2 × 3.2 = 10.24. A technique sets a 36-tick wait; a plain punch
            // sets 14.
            if (distSq <= 3.2 * 3.2) {
                if (attackTime > 0) attackTime--;
                if (attackTime <= 0) {
                    if (tryFightingTechnique(villager, target)) attackTime = 36;
                    else { performOwnerPunch(villager, target); attackTime = 14; }
                }
            }
        }

        /**
         * Hits with owner-based damage when an owner is online, otherwise with the villager's own
         * stat damage. The dmz_punch_left flag is inverted on each call, so the animations
         * alternate between left and right.
         */
        private static void performOwnerPunch(Villager villager, LivingEntity target) {
            if (!(villager.m_9236_() instanceof ServerLevel level)) return;
            ServerPlayer owner = owner(villager);
            float damage = owner == null ? fallbackDamage(villager) : ownerDamage(owner);
            villager.m_6674_(InteractionHand.MAIN_HAND);
            boolean left = !villager.getPersistentData().m_128471_("dmz_punch_left");
            villager.getPersistentData().m_128379_("dmz_punch_left", left);
            String anim = left ? "combat.one_handed_punch_left" : "combat.one_handed_punch_right";
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager), new VillagerMeleeAnimationPacket(villager.m_19879_(), anim, 1.0f, 12));
            target.m_6469_(level.m_269111_().m_269333_(villager), damage);
        }

        /**
         * Uses only the first owned technique, checked in the order dragon_fist, oozaru_fist,
         * super_god_fist. Even then it fires on one roll in four; the other three return false, so
         * the caller punches instead. Damage always comes from fallbackDamage here, never from the
         * owner.
         */
        private static boolean tryFightingTechnique(Villager villager, LivingEntity target) {
            if (!(villager.m_9236_() instanceof ServerLevel level)) return false;
            String technique = null;
            if (VillagerTrainingData.hasSkill(villager, "dragon_fist")) technique = "dragon_fist";
            else if (VillagerTrainingData.hasSkill(villager, "oozaru_fist")) technique = "oozaru_fist";
            else if (VillagerTrainingData.hasSkill(villager, "super_god_fist")) technique = "super_god_fist";
            if (technique == null || villager.m_217043_().m_188503_(4) != 0) return false;
            float damage = fallbackDamage(villager);
            // Marks 42 ticks in dmz_special_move_ticks for whatever reads that key.
            villager.getPersistentData().m_128405_("dmz_special_move_ticks", 42);
            switch (technique) {
                case "dragon_fist" -> {
                    SPDragonFistEntity fist = new SPDragonFistEntity(level, villager);
                    // Example: a fallbackDamage of 4 sets up a dragon fist at 10; the oozaru fist
                    // below would get 9.
                    fist.setupDragonFist(villager, damage * 2.5f, 1.0f);
                    sendMelee(villager, "combat.one_handed_punch_right", 18);
                }
                case "oozaru_fist" -> {
                    OzaruFistEntity fist = new OzaruFistEntity(level, villager);
                    fist.setupOzaruFist(villager, damage * 2.25f, 1.0f);
                    sendMelee(villager, "combat.two_handed_smash", 22);
                }
                default -> {
                    // The remaining technique hits directly for double damage, with f_19802_
                    // zeroed first. The target is pushed 1.25 horizontally away from the villager
                    // with a fixed vertical value of 0.35, and f_19864_ is set.
                    target.f_19802_ = 0;
                    target.m_6469_(level.m_269111_().m_269333_(villager), damage * 2.0f);
                    Vec3 push = target.m_20182_().m_82546_(villager.m_20182_()).m_82541_().m_82490_(1.25);
                    target.m_20334_(push.f_82479_, 0.35, push.f_82481_);
                    target.f_19864_ = true;
                    sendMelee(villager, "combat.one_handed_punch_right", 16);
                }
            }
            return true;
        }

        private static void sendMelee(Villager villager, String animation, int durationTicks) {
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager), new VillagerMeleeAnimationPacket(villager.m_19879_(), animation, 1.0f, durationTicks));
        }

        /**
         * Starts a ki charge instead of firing at once. It refuses while KI_COOLDOWN is positive,
         * off the server, inside the home village against a target that is not allowed there, or
         * when no skill qualifies.
         */
        private boolean tryKiAttack(Villager source, LivingEntity target) {
            if (source.getPersistentData().m_128451_(KI_COOLDOWN) > 0 || !(source.m_9236_() instanceof ServerLevel level)) return false;
            if (VillageKiProtectionEvents.isInsideHomeVillage(source) && !VillageKiProtectionEvents.isAllowedVillageKiTarget(target)) return false;
            String skill = chooseKiSkill(source, target);
            if (skill == null) return false;
            chargedKiSkill = skill;
            kiTargetId = target.m_19879_();
            kiChargeTicks = chargeTicks(skill);
            // The cast animation runs two ticks longer than the charge, so it is still playing
            // when the attack fires.
            sendKiAnimation(source, castAnimation(skill), true, kiChargeTicks + 2);
            // This holds off a new charge during this one. Example: a kamehameha charges for 22
            // ticks, so the cooldown is 27; fireKiAttack then replaces it with 95.
            source.getPersistentData().m_128405_(KI_COOLDOWN, kiChargeTicks + 5);
            return true;
        }

        /**
         * Fires the stored skill at the saved target. The entity is looked up again by id, and the
         * charge is dropped without firing if that entity is gone or no longer valid.
         */
        private void releaseChargedKi() {
            if (!(villager.m_9236_() instanceof ServerLevel level)) { clearKiCharge(); return; }
            Entity entity = level.m_6815_(kiTargetId);
            if (!(entity instanceof LivingEntity target) || !isValidCombatTarget(villager, target)) { clearKiCharge(); return; }
            villager.m_21563_().m_24960_(target, 30.0f, 30.0f);
            double dx = target.m_20185_() - villager.m_20185_(); double dz = target.m_20189_() - villager.m_20189_(); double dy = target.m_20188_() - villager.m_20188_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Turns the villager to face the target. Yaw is atan2(dz, dx) in degrees minus 90: a
            // target straight along +z gives 90 − 90 = 0. Pitch is the negated elevation angle, so
            // a target above gives a negative pitch.
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
            // Yaw goes to m_146922_ and m_5616_ and pitch to m_146926_ before fireKiAttack, which
            // passes the villager as the source to each projectile setup.
            villager.m_146922_(yaw); villager.m_5616_(yaw); villager.m_146926_(pitch);
            fireKiAttack(villager, chargedKiSkill);
            clearKiCharge();
        }

        /**
         * Turns a skill name into a projectile. It sets the shared damage first, then applies the
         * per-skill multiplier, cooldown and colours. It then dispatches to blast, wave, laser or
         * explosion entities and stores the skill's cooldown.
         */
        private static void fireKiAttack(Villager source, String skill) {
            if (!(source.m_9236_() instanceof ServerLevel level)) return;
            VillagerStatsData.Values stats = VillagerStatsData.get(source);
            ServerPlayer owner = owner(source);
            float base = owner == null ? fallbackDamage(source) : ownerDamage(owner);
            // Control goes from 1.0 at kiControl 0 down to a floor of 0.65 at kiControl 105 or
            // more. Example: kiControl 60 gives 1 − 0.2 = 0.8.
            float control = Math.max(0.65f, 1.0f - Math.min(0.35f, stats.kiControl() / 300.0f));
            float multiplier = 1.25f + (stats.kiDamage() / 100.0f);
            // Example: base 4 with kiDamage 50 gives 4 × 1.75 = 7; ki_boost raises it to 8.75, and
            // a kamehameha then doubles it to 17.5. The result never falls below 3 before the
            // boost.
            float damage = Math.max(3.0f, base * multiplier);
            if (VillagerTrainingData.hasSkill(source, "ki_boost")) damage *= 1.25f;
            // true when the attack is fired as a ki wave beam
            boolean wave = false;
            int cooldown = 35;
            int castAnimationTicks = 7;
            int primary = 0x4FD8FF;
            int secondary = 0x8FE8FF;
            switch (skill) {
                case "ki_blast" -> { damage *= 1.0f; cooldown = 35; }
                case "ki_wave" -> { wave = true; damage *= 1.35f; cooldown = 55; }
                case "kamehameha" -> { wave = true; damage *= 2.0f; cooldown = 95; primary = 0x55AFFF; secondary = 0xFFFFFF; }
                case "galick_gun" -> { wave = true; damage *= 1.65f; cooldown = 75; primary = 0xA05CFF; secondary = 0xE7C7FF; }
                case "masenko" -> { wave = true; damage *= 1.45f; cooldown = 65; primary = 0xFFD34D; secondary = 0xFFF2A8; }
                case "final_flash" -> { wave = true; damage *= 2.45f; cooldown = 120; primary = 0xFFE34D; secondary = 0xFFFFFF; }
                case "special_beam_cannon" -> { damage *= 2.15f; cooldown = 105; primary = 0xFF62E6; secondary = 0xFFFFFF; }
                case "ki_laser", "laser", "dodonpa" -> { damage *= 1.55f; cooldown = 70; primary = 0xFF625A; secondary = 0xFFFFFF; }
                case "ki_explosion", "explosion", "final_explosion" -> { damage *= 2.2f; cooldown = 120; primary = 0xFFE36A; secondary = 0xFFFFFF; }
                case "big_bang_attack" -> { damage *= 1.75f; cooldown = 85; primary = 0x4D8CFF; secondary = 0xB9D8FF; }
                case "destructo_disc" -> { damage *= 1.6f; cooldown = 80; primary = 0xFFE85A; secondary = 0xFFFFFF; }
                case "spirit_bomb" -> { wave = true; damage *= 3.0f; cooldown = 150; primary = 0x7EEBFF; secondary = 0xFFFFFF; castAnimationTicks = 10; }
                // An unknown name fires nothing and leaves the cooldown from the charge in place.
                default -> { return; }
            }
            // Spirit bomb and kamehameha are handled before the generic wave branch, so wave only
            // takes effect for final_flash, galick_gun, masenko and ki_wave. Skills that are
            // neither waves nor named here (ki_blast, big_bang_attack, destructo_disc) end in the
            // blast branch.
            if (skill.equals("spirit_bomb")) {
                KiBlastEntity blast = new KiBlastEntity(MainEntities.KI_BLAST.get(), level);
                VillageKiProtectionEvents.markIfVillageProtected(source, blast);
                // Because control never drops below 0.65, the Math.max here leaves it unchanged.
                blast.setupKiGenkiPlayer(source, damage, Math.max(0.65f, control));
                blast.fireHability(45);
                sendKiAnimation(source, fireAnimation(skill, false), false, castAnimationTicks);
            } else if (skill.equals("kamehameha")) {
                KiWaveEntity kiWave = new KiWaveEntity(level, source);
                kiWave.setupKiHamePlayer(source, damage, control, 0.90f);
                VillageKiProtectionEvents.markIfVillageProtected(source, kiWave);
                level.m_7967_(kiWave);
                kiWave.fireHability(35);
                sendKiAnimation(source, fireAnimation(skill, true), false, castAnimationTicks);
            } else if (skill.equals("special_beam_cannon") || skill.equals("ki_laser") || skill.equals("laser") || skill.equals("dodonpa")) {
                KiLaserEntity laser = new KiLaserEntity(level, source);
                // Control never exceeds 1.0, so every laser setup receives 1.1.
                if (skill.equals("special_beam_cannon")) laser.setupKiMakkankosanpoPlayer(source, damage, Math.max(1.1f, control));
                else if (skill.equals("dodonpa")) laser.setupKiDodonpaPlayer(source, damage, Math.max(1.1f, control));
                else laser.setupKiLaserPlayer(source, damage, Math.max(1.1f, control), primary, secondary, 0xFFFFFF);
                VillageKiProtectionEvents.markIfVillageProtected(source, laser);
                level.m_7967_(laser);
                laser.fireHability(45);
                sendKiAnimation(source, fireAnimation(skill, true), false, castAnimationTicks);
            } else if (skill.equals("ki_explosion") || skill.equals("explosion") || skill.equals("final_explosion")) {
                KiExplosionEntity explosion = new KiExplosionEntity(level, source);
                explosion.setupExplosionPlayer(source, damage, 7.0f, primary, secondary, 0xFFFFFF);
                VillageKiProtectionEvents.markIfVillageProtected(source, explosion);
                level.m_7967_(explosion);
                explosion.fireHability(30);
                // Explosions use a fixed fire animation of 18 ticks instead of castAnimationTicks.
                sendKiAnimation(source, "ki.explosion_fire", false, 18);
            } else if (wave) {
                KiWaveEntity kiWave = new KiWaveEntity(level, source);
                kiWave.setupKiWavePlayer(source, damage, control, primary, secondary, 0.85f);
                VillageKiProtectionEvents.markIfVillageProtected(source, kiWave);
                level.m_7967_(kiWave);
                kiWave.fireHability(30);
                sendKiAnimation(source, fireAnimation(skill, true), false, castAnimationTicks);
            } else {
                KiBlastEntity blast = new KiBlastEntity(MainEntities.KI_BLAST.get(), level);
                VillageKiProtectionEvents.markIfVillageProtected(source, blast);
                blast.setupKiBlastPlayer(source, damage, control, primary, secondary, 0xFFFFFF, 0.72f);
                blast.fireHability(20);
                sendKiAnimation(source, fireAnimation(skill, false), false, castAnimationTicks);
            }
            // Written last, replacing the shorter cooldown set when the charge began. Example:
            // final_flash waits 120 ticks before the next charge.
            source.getPersistentData().m_128405_(KI_COOLDOWN, cooldown);
        }

        private void clearKiCharge() {
            kiChargeTicks = 0;
            kiTargetId = -1;
            chargedKiSkill = "";
        }

        /**
         * Charge length in ticks by skill; any other skill, such as ki_blast or the lasers,
         * charges for 12.
         */
        private static int chargeTicks(String skill) {
            return switch (skill) {
                case "spirit_bomb" -> 36;
                case "final_flash", "special_beam_cannon" -> 26;
                case "kamehameha", "galick_gun" -> 22;
                case "masenko", "big_bang_attack", "destructo_disc" -> 18;
                default -> 12;
            };
        }

        private static String castAnimation(String skill) {
            return switch (skill) {
                case "kamehameha" -> "ki.kameha_cast"; case "galick_gun" -> "ki.galick_cast"; case "masenko" -> "ki.masenko_cast";
                case "final_flash" -> "ki.finalflash_cast"; case "special_beam_cannon" -> "ki.makkako_cast"; case "big_bang_attack" -> "ki.bigbang_cast";
                case "destructo_disc" -> "ki.kienzan_cast"; case "spirit_bomb" -> "ki.large_ball_cast"; default -> "ki.barrage_cast";
            };
        }

        /**
         * Skills without their own animation fall back by the wave argument. The laser branch
         * passes true, so lasers play the kamehameha fire animation and blasts play the barrage
         * one.
         */
        private static String fireAnimation(String skill, boolean wave) {
            return switch (skill) {
                case "kamehameha" -> "ki.kameha_fire"; case "galick_gun" -> "ki.galick_fire"; case "masenko" -> "ki.masenko_fire";
                case "final_flash" -> "ki.finalflash_fire"; case "special_beam_cannon" -> "ki.makkako_fire"; case "big_bang_attack" -> "ki.bigbang_fire";
                case "destructo_disc" -> "ki.kienzan_fire"; case "spirit_bomb" -> "ki.large_ball_fire"; default -> wave ? "ki.kameha_fire" : "ki.barrage_fire";
            };
        }

        /**
         * Returns null without positive kiControl. Otherwise it picks uniformly among owned
         * skills, so the array order does not change the odds. Spirit bomb needs m_20280_ of at
         * least 18 × 18 and final flash at least 10 × 10. Given the 28-block ki band, spirit bomb
         * is only chosen between 18 and 28 blocks. The distance is checked only here; release does
         * not recheck it.
         */
        private static String chooseKiSkill(Villager villager, LivingEntity target) {
            if (VillagerStatsData.get(villager).kiControl() <= 0) return null;
            String[] kiSkills = {"spirit_bomb", "final_flash", "kamehameha", "special_beam_cannon", "ki_laser", "laser", "dodonpa", "ki_explosion", "explosion", "final_explosion", "galick_gun", "masenko", "big_bang_attack", "destructo_disc", "ki_wave", "ki_blast"};
            double distSq = villager.m_20280_(target);
            List<String> available = new ArrayList<>();
            for (String skill : kiSkills) {
                if (!VillagerTrainingData.hasSkill(villager, skill)) continue;
                if (skill.equals("spirit_bomb") && distSq < 18 * 18) continue;
                if (skill.equals("final_flash") && distSq < 10 * 10) continue;
                available.add(skill);
            }
            if (available.isEmpty()) return null;
            return available.get(villager.m_217043_().m_188503_(available.size()));
        }

        private static void sendKiAnimation(Villager villager, String animation, boolean charge, int durationTicks) {
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager), new VillagerKiAnimationPacket(villager.m_19879_(), animation, charge, durationTicks));
        }

        /**
         * Computes 2 + (strength + strike power) / 20, never below 2. Example: 30 and 10 give 4.
         */
        private static float fallbackDamage(Villager villager) {
            VillagerStatsData.Values stats = VillagerStatsData.get(villager);
            return Math.max(2.0f, 2 + (stats.strength() + stats.strikePower()) / 20.0f);
        }

        /**
         * Steers toward the target's mid-height, half of m_20206_ above its m_20186_. Each call
         * keeps 78% of the current velocity and adds 0.24 along the unit direction, with each axis
         * clamped to ±1.6. From rest along x the speed goes 0.24, then about 0.43, settling near
         * 0.24 / 0.22 ≈ 1.09.
         */
        private static void flyTowardTarget(Villager villager, Entity target) {
            double dx = target.m_20185_() - villager.m_20185_();
            double dy = target.m_20186_() + target.m_20206_() * 0.5 - villager.m_20186_();
            double dz = target.m_20189_() - villager.m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Stops when already on the target's point, avoiding a division by a near-zero
            // distance.
            if (distance < 0.001) return;
            dx /= distance; dy /= distance; dz /= distance;
            Vec3 motion = villager.m_20184_();
            villager.m_20334_(clamp(motion.f_82479_ * 0.78 + dx * 0.24, -1.6, 1.6), clamp(motion.f_82480_ * 0.78 + dy * 0.24, -1.6, 1.6), clamp(motion.f_82481_ * 0.78 + dz * 0.24, -1.6, 1.6));
            villager.m_20242_(true);
            villager.f_19812_ = true;
        }
    }

    /**
     * For squad members whose online owner has a valid m_21188_. Its only action is copying that
     * attacker into the villager's target at start; it continues while that target stays valid
     * within 48 blocks.
     */
    private static final class ProtectOwnerGoal extends Goal {
        private final Villager villager;

        ProtectOwnerGoal(Villager villager) {
            this.villager = villager;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!VillagerCharacterData.isSquadMember(villager)) return false;
            ServerPlayer owner = owner(villager);
            if (owner == null) return false;
            LivingEntity threat = owner.m_21188_();
            return isValidCombatTarget(villager, threat);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = villager.m_5448_();
            return isValidCombatTarget(villager, target) && villager.m_20280_(target) < 48 * 48;
        }

        @Override
        public void m_8056_() {
            ServerPlayer owner = owner(villager);
            if (owner != null && isValidCombatTarget(villager, owner.m_21188_())) villager.m_6710_(owner.m_21188_());
        }
    }

    /**
     * Keeps a squad member's target in line with the owner's fight. It claims no flags, and each
     * tick it re-applies chooseOwnerTarget, so the target switches when the owner's target or
     * attacker changes.
     */
    private static final class SquadTargetGoal extends Goal {
        private final Villager villager;

        SquadTargetGoal(Villager villager) {
            this.villager = villager;
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            if (!VillagerCharacterData.isSquadMember(villager)) return false;
            LivingEntity target = chooseOwnerTarget(villager);
            return isValidCombatTarget(villager, target);
        }

        @Override
        public boolean m_8045_() {
            if (!VillagerCharacterData.isSquadMember(villager)) return false;
            LivingEntity target = chooseOwnerTarget(villager);
            return isValidCombatTarget(villager, target);
        }

        @Override
        public void m_8056_() {
            LivingEntity target = chooseOwnerTarget(villager);
            if (target != null) villager.m_6710_(target);
        }

        @Override
        public void m_8037_() {
            LivingEntity target = chooseOwnerTarget(villager);
            // The per-tick refresh checks only m_6084_, not the full validity rules used to start
            // and continue the goal.
            if (target != null && target.m_6084_()) villager.m_6710_(target);
        }
    }

    /**
     * Lets a villager pick a target on its own. The scan radius is 24 with ki_sense, 18 for
     * WARRIOR and 12 otherwise, and it continues while the target stays valid within 32 blocks.
     */
    private static final class NearbyThreatGoal extends Goal {
        private final Villager villager;

        NearbyThreatGoal(Villager villager) {
            this.villager = villager;
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            // Squad members defer to the owner's fight when there is one
            if (VillagerCharacterData.isSquadMember(villager) && isValidCombatTarget(villager, chooseOwnerTarget(villager))) return false;
            return findThreat() != null;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = villager.m_5448_();
            return isValidCombatTarget(villager, target) && villager.m_20280_(target) < 32 * 32;
        }

        @Override
        public void m_8056_() {
            LivingEntity threat = findThreat();
            if (threat != null) villager.m_6710_(threat);
        }

        private LivingEntity findThreat() {
            VillagerCombatType type = VillagerCombatData.getType(villager);
            double range = VillagerTrainingData.hasSkill(villager, "ki_sense") ? 24.0 : type == VillagerCombatType.WARRIOR ? 18.0 : 12.0;
            // The search area is a box grown by the range on every side, so candidates near its
            // corners can be farther than the range.
            AABB area = villager.m_20191_().m_82400_(range);
            // A candidate must pass isValidCombatTarget and m_148306_, and the nearest one by
            // m_20280_ wins. Monsters that pass those checks are accepted. THUG villagers also
            // take players that are neither m_7500_ nor m_5833_, and any villager the validity
            // rules allow. Anything else must be the owner's target or attacker.
            return villager.m_9236_().m_6443_(LivingEntity.class, area, candidate -> {
                if (!isValidCombatTarget(villager, candidate)) return false;
                if (!villager.m_21574_().m_148306_(candidate)) return false;
                if (candidate instanceof Monster) return type != VillagerCombatType.THUG || candidate != villager;
                if (type == VillagerCombatType.THUG && candidate instanceof Player player) return !player.m_7500_() && !player.m_5833_();
                if (type == VillagerCombatType.THUG && candidate instanceof Villager) return true;
                return isOwnerTarget(villager, candidate);
            }).stream().min(Comparator.comparingDouble(villager::m_20280_)).orElse(null);
        }
    }

    /**
     * Keeps a squad member or following villager near its owner while it has no live target. It
     * teleports when more than 64 blocks away, flies when far or below the owner, and otherwise
     * walks.
     */
    private static final class FollowOwnerGoal extends Goal {
        private final Villager villager;

        FollowOwnerGoal(Villager villager) {
            this.villager = villager;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!VillagerCharacterData.isSquadMember(villager) && !villager.getPersistentData().m_128471_("dmz_following")) return false;
            if (villager.m_5448_() != null && villager.m_5448_().m_6084_()) return false;
            ServerPlayer owner = owner(villager);
            // Needs the owner online in the same level and farther than 3 blocks. The continue
            // check omits the squad/following test, so unsetting dmz_following does not end a
            // follow already under way.
            return owner != null && owner.m_9236_() == villager.m_9236_() && villager.m_20280_(owner) > 3.0 * 3.0;
        }

        @Override
        public boolean m_8045_() {
            if (villager.m_5448_() != null && villager.m_5448_().m_6084_()) return false;
            ServerPlayer owner = owner(villager);
            return owner != null && owner.m_9236_() == villager.m_9236_() && villager.m_20280_(owner) > 3.0 * 3.0;
        }

        @Override
        public void m_8037_() {
            ServerPlayer owner = owner(villager);
            if (owner == null) return;
            double distSq = villager.m_20280_(owner);
            // Too far behind: teleport next to the owner
            if (distSq > 64.0 * 64.0) {
                // Lands at the owner's position shifted by 1 on x and z, and the current path is
                // dropped.
                villager.m_6021_(owner.m_20185_() + 1.0, owner.m_20186_(), owner.m_20189_() + 1.0);
                villager.m_21573_().m_26573_();
                return;
            }
            // Flight is used when the owner is more than 3 above the villager's m_20186_, or
            // farther than 12 × 12 = 144.
            boolean needsFlight = owner.m_20186_() > villager.m_20186_() + 3.0 || distSq > 12.0 * 12.0;
            if (needsFlight) {
                villager.getPersistentData().m_128379_(FLYING, true);
                villager.m_20242_(true);
                moveInAir(villager, owner);
            } else {
                villager.getPersistentData().m_128379_(FLYING, false);
                // Undoes the m_20242_(true) applied in the flight branch once the villager is back
                // on foot.
                villager.m_20242_(false);
                villager.m_21573_().m_5624_(owner, distSq > 256.0 ? RUN_SPEED : WALK_SPEED);
            }
            villager.m_21563_().m_24960_(owner, 20.0f, 20.0f);
        }

        /**
         * Like flyTowardTarget, but aims 0.6 above the owner's m_20186_ and blends 80% of the old
         * velocity with 0.20 of the direction, clamped to ±1.45 per axis. The steady speed is 0.20
         * / 0.20 = 1.0.
         */
        private static void moveInAir(Villager villager, Entity owner) {
            double dx = owner.m_20185_() - villager.m_20185_();
            double dy = owner.m_20186_() + 0.6 - villager.m_20186_();
            double dz = owner.m_20189_() - villager.m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance < 0.001) return;
            Vec3 motion = villager.m_20184_();
            villager.m_20334_(clamp(motion.f_82479_ * 0.80 + (dx / distance) * 0.20, -1.45, 1.45), clamp(motion.f_82480_ * 0.80 + (dy / distance) * 0.20, -1.45, 1.45), clamp(motion.f_82481_ * 0.80 + (dz / distance) * 0.20, -1.45, 1.45));
            villager.f_19812_ = true;
        }
    }

    /**
     * Inclusive bounds; it assumes min ≤ max, with both callers passing symmetric limits.
     */
    private static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }
}
