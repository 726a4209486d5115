/*
 * Writes villager state into each villager's persistent data on the client, where other client
 * code reads it back by the same keys. playMelee and playKi store an animation id with an expiry
 * tick counted from the villager's own f_19797_. apply mirrors a full character payload, and
 * applyGroup stores the local player's group. Each entity method first looks up the id in the
 * client level and returns silently if there is no level or the entity is not a Villager. In
 * apply, some keys are always written, some are removed when absent, and the rest keep their
 * previous value when absent.
 */
package com.example.villagerreplacer.client;

import com.example.villagerreplacer.data.PlayerGroupData;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

/**
 * Applies server-sent villager state on the client by writing it into the villager's persistent
 * data, and the player's own group into the player's.
 */
public final class VillagerClientSyncHandler {
    private VillagerClientSyncHandler() {
    }

    /**
     * Speed is floored at 0.15 and duration at 6 ticks. For example, durationTicks 2 with f_19797_
     * at 500 stores an expiry of 506. A null animation id is stored as an empty string.
     */
    public static void playMelee(int entityId, String animationId, float animSpeed, int durationTicks) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (!(entity instanceof Villager villager)) return;

        CompoundTag data = villager.getPersistentData();
        data.m_128359_("dmz_npc_melee_animation", animationId == null ? "" : animationId);
        data.m_128350_("dmz_npc_melee_speed", Math.max(0.15F, animSpeed));
        data.m_128356_("dmz_npc_melee_until", villager.f_19797_ + Math.max(6, durationTicks));
    }

    /**
     * Works like playMelee but with a 3-tick minimum, so durationTicks 0 with f_19797_ at 40 gives
     * 43. hold is stored unchanged.
     */
    public static void playKi(int entityId, String animationId, boolean hold, int durationTicks) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (!(entity instanceof Villager villager)) return;

        CompoundTag data = villager.getPersistentData();
        data.m_128359_("dmz_npc_ki_animation", animationId == null ? "" : animationId);
        data.m_128379_("dmz_npc_ki_hold", hold);
        data.m_128356_("dmz_npc_ki_until", villager.f_19797_ + Math.max(3, durationTicks));
    }

    public static void apply(int entityId, CompoundTag payload) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (!(entity instanceof Villager villager)) return;

        CompoundTag data = villager.getPersistentData();
        // Full character record plus the public race, gender and model tags.
        data.m_128365_("dmz_character", payload.m_6426_());
        // Missing Race or Gender keys are read as "", and a blank or missing NPCModel is stored as
        // "default".
        data.m_128359_("dmz_race", payload.m_128461_("Race"));
        data.m_128359_("dmz_gender", payload.m_128461_("Gender"));
        data.m_128359_("dmz_model", payload.m_128461_("NPCModel").isBlank()
                ? "default" : payload.m_128461_("NPCModel"));
        // These booleans are always written, so a payload without the key sets them to false
        // rather than keeping the old value.
        data.m_128379_("dmz_half_saiyan", payload.m_128471_("dmz_half_saiyan"));
        data.m_128379_("dmz_squad_member", payload.m_128471_("dmz_squad_member"));
        data.m_128379_("dmz_following", payload.m_128471_("dmz_following"));
        // The follow owner, squad owner and parent ids are removed when the payload lacks them.
        // Stale links do not survive.
        if (payload.m_128403_("dmz_follow_owner")) {
            data.m_128362_("dmz_follow_owner", payload.m_128342_("dmz_follow_owner"));
        } else {
            data.m_128473_("dmz_follow_owner");
        }
        // Flying follows the same always-written rule as the booleans above.
        data.m_128379_("dmz_flying", payload.m_128471_("dmz_flying"));
        // Combat type, job, order, kingdom and king keep their last client value when the payload
        // omits them.
        if (payload.m_128441_("dmz_combat_type")) {
            data.m_128359_("dmz_combat_type", payload.m_128461_("dmz_combat_type"));
        }
        if (payload.m_128441_("dmz_job")) {
            data.m_128359_("dmz_job", payload.m_128461_("dmz_job"));
        }
        if (payload.m_128441_("dmz_order")) {
            data.m_128359_("dmz_order", payload.m_128461_("dmz_order"));
        }
        if (payload.m_128403_("dmz_kingdom")) {
            data.m_128362_("dmz_kingdom", payload.m_128342_("dmz_kingdom"));
        }
        if (payload.m_128403_("dmz_king")) {
            data.m_128362_("dmz_king", payload.m_128342_("dmz_king"));
        }
        if (payload.m_128403_("dmz_squad_owner")) {
            data.m_128362_("dmz_squad_owner", payload.m_128342_("dmz_squad_owner"));
        } else {
            data.m_128473_("dmz_squad_owner");
        }
        // Parents and race genetics.
        if (payload.m_128403_("dmz_father_uuid")) {
            data.m_128362_("dmz_father_uuid", payload.m_128342_("dmz_father_uuid"));
        } else {
            data.m_128473_("dmz_father_uuid");
        }
        // Parent names keep their old value when absent, unlike the parent ids, which are removed.
        copyStringIfPresent(payload, data, "dmz_father_name");
        if (payload.m_128403_("dmz_mother_uuid")) {
            data.m_128362_("dmz_mother_uuid", payload.m_128342_("dmz_mother_uuid"));
        } else {
            data.m_128473_("dmz_mother_uuid");
        }
        copyStringIfPresent(payload, data, "dmz_mother_name");
        // Copied only when the key holds a compound tag.
        if (payload.m_128425_("dmz_race_genetics", Tag.TAG_COMPOUND)) {
            data.m_128365_("dmz_race_genetics", payload.m_128469_("dmz_race_genetics").m_6426_());
        }
        // Friendship list.
        if (payload.m_128425_("dmz_npc_friendships", Tag.TAG_LIST)) {
            // Each of these lists is checked only for being a list. The element type is given when
            // reading: compounds for friendships and skills, strings for forms.
            data.m_128365_("dmz_npc_friendships", payload.m_128437_("dmz_npc_friendships", Tag.TAG_COMPOUND).m_6426_());
        }
        // Trained skill ids.
        if (payload.m_128425_("dmz_trained_skills", Tag.TAG_LIST)) {
            data.m_128365_("dmz_trained_skills", payload.m_128437_("dmz_trained_skills", Tag.TAG_COMPOUND).m_6426_());
        }
        // Unlocked form keys.
        if (payload.m_128425_("dmz_unlocked_forms", Tag.TAG_LIST)) {
            data.m_128365_("dmz_unlocked_forms", payload.m_128437_("dmz_unlocked_forms", Tag.TAG_STRING).m_6426_());
        }

        // Stats.
        copyIntIfPresent(payload, data, "dmz_stat_strength");
        copyIntIfPresent(payload, data, "dmz_stat_strike_power");
        copyIntIfPresent(payload, data, "dmz_stat_resistance");
        copyIntIfPresent(payload, data, "dmz_stat_vitality");
        copyIntIfPresent(payload, data, "dmz_stat_ki_power");
        copyIntIfPresent(payload, data, "dmz_stat_energy");
        copyIntIfPresent(payload, data, "dmz_stat_speed");
        copyIntIfPresent(payload, data, "dmz_stat_dexterity");
        copyIntIfPresent(payload, data, "dmz_stat_accuracy");
        copyIntIfPresent(payload, data, "dmz_stat_evasion");
        copyIntIfPresent(payload, data, "dmz_stat_crit");
        copyIntIfPresent(payload, data, "dmz_stat_crit_damage");
        copyIntIfPresent(payload, data, "dmz_stat_willpower");
        copyIntIfPresent(payload, data, "dmz_stat_flight");
        copyIntIfPresent(payload, data, "dmz_stat_ki_control");
        copyIntIfPresent(payload, data, "dmz_stat_ki_damage");
        copyIntIfPresent(payload, data, "dmz_stat_ki_defense");

        // Training points, active form and the HUD form slots with their groups.
        copyIntIfPresent(payload, data, "dmz_training_points");
        copyStringIfPresent(payload, data, "dmz_active_form");
        copyStringIfPresent(payload, data, "dmz_active_form_group");
        // Slots 1 to 3 produce six keys, from dmz_hud_form_1 and dmz_hud_group_1 through
        // dmz_hud_group_3.
        for (int slot = 1; slot <= 3; slot++) {
            copyStringIfPresent(payload, data, "dmz_hud_form_" + slot);
            copyStringIfPresent(payload, data, "dmz_hud_group_" + slot);
        }
        copyStringIfPresent(payload, data, "dmz_current_task");
        // Coordinates are copied one at a time, so a payload carrying only some of them leaves the
        // rest at their earlier values.
        copyIntIfPresent(payload, data, "dmz_home_x");
        copyIntIfPresent(payload, data, "dmz_home_y");
        copyIntIfPresent(payload, data, "dmz_home_z");
        copyIntIfPresent(payload, data, "dmz_group_rank");
        copyIntIfPresent(payload, data, "dmz_ai_need_food");

        // Per-slot clothing.
        copyStringIfPresent(payload, data, "dmz_clothes_head");
        copyStringIfPresent(payload, data, "dmz_clothes_chest");
        copyStringIfPresent(payload, data, "dmz_clothes_legs");
        copyStringIfPresent(payload, data, "dmz_clothes_feet");

        // Mirror the villager's inventory contents.
        if (payload.m_128425_("dmz_inventory_sync", Tag.TAG_LIST)) {
            // Empties the villager's own inventory, then loads the synced list into it, since
            // loading adds to what is held.
            villager.m_35311_().m_6211_();
            villager.m_35311_().m_7797_(payload.m_128437_("dmz_inventory_sync", Tag.TAG_COMPOUND));
        }

        // Set on every apply call that reaches this point, whatever the payload held.
        data.m_128379_("dmz_customized", true);
    }

    /** The player's own group, kept where PlayerGroupData reads it. */
    public static void applyGroup(CompoundTag group) {
        // The group tag replaces whatever was stored under PlayerGroupData.ROOT. With no local
        // player, the group is not stored.
        if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.getPersistentData().m_128365_(PlayerGroupData.ROOT, group);
    }

    /**
     * An absent key leaves the target's existing value untouched. This is what makes most keys in
     * apply keep their last client value.
     */
    private static void copyIntIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) target.m_128405_(key, source.m_128451_(key));
    }

    /**
     * Same rule as copyIntIfPresent, but for string values read with m_128461_.
     */
    private static void copyStringIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) target.m_128359_(key, source.m_128461_(key));
    }
}
