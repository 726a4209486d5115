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

    public static void playMelee(int entityId, String animationId, float animSpeed, int durationTicks) {
        // If there is no client world, or the id is not a villager, nothing is stored.
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (!(entity instanceof Villager villager)) return;

        CompoundTag data = villager.getPersistentData();
        data.m_128359_("dmz_npc_melee_animation", animationId == null ? "" : animationId);
        // Speed has a floor of 0.15. For example, 0.05 becomes 0.15.
        data.m_128350_("dmz_npc_melee_speed", Math.max(0.15F, animSpeed));
        // Stored as an absolute tick count with a minimum length of 6. For example, tickCount 100
        // with durationTicks 2 gives 106.
        data.m_128356_("dmz_npc_melee_until", villager.f_19797_ + Math.max(6, durationTicks));
    }

    public static void playKi(int entityId, String animationId, boolean hold, int durationTicks) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (!(entity instanceof Villager villager)) return;

        CompoundTag data = villager.getPersistentData();
        data.m_128359_("dmz_npc_ki_animation", animationId == null ? "" : animationId);
        data.m_128379_("dmz_npc_ki_hold", hold);
        // Ki animations last at least 3 ticks.
        data.m_128356_("dmz_npc_ki_until", villager.f_19797_ + Math.max(3, durationTicks));
    }

    public static void apply(int entityId, CompoundTag packet) {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (!(entity instanceof Villager villager)) return;

        CompoundTag data = villager.getPersistentData();
        // Full character record plus the public race, gender and model tags.
        data.m_128365_("dmz_character", packet.m_6426_());
        data.m_128359_("dmz_race", packet.m_128461_("Race"));
        data.m_128359_("dmz_gender", packet.m_128461_("Gender"));
        // A blank model name is stored as "default".
        data.m_128359_("dmz_model", packet.m_128461_("NPCModel").isBlank()
                ? "default" : packet.m_128461_("NPCModel"));
        data.m_128379_("dmz_half_saiyan", packet.m_128471_("dmz_half_saiyan"));
        data.m_128379_("dmz_squad_member", packet.m_128471_("dmz_squad_member"));
        data.m_128379_("dmz_following", packet.m_128471_("dmz_following"));
        // The follow owner, squad owner and parent ids are removed when the packet lacks them.
        // Stale links do not survive.
        if (packet.m_128403_("dmz_follow_owner")) {
            data.m_128362_("dmz_follow_owner", packet.m_128342_("dmz_follow_owner"));
        } else {
            data.m_128473_("dmz_follow_owner");
        }
        data.m_128379_("dmz_flying", packet.m_128471_("dmz_flying"));
        // Combat type, job, order, kingdom and king keep their last client value when the packet
        // omits them.
        if (packet.m_128441_("dmz_combat_type")) {
            data.m_128359_("dmz_combat_type", packet.m_128461_("dmz_combat_type"));
        }
        if (packet.m_128441_("dmz_job")) {
            data.m_128359_("dmz_job", packet.m_128461_("dmz_job"));
        }
        if (packet.m_128441_("dmz_order")) {
            data.m_128359_("dmz_order", packet.m_128461_("dmz_order"));
        }
        if (packet.m_128403_("dmz_kingdom")) {
            data.m_128362_("dmz_kingdom", packet.m_128342_("dmz_kingdom"));
        }
        if (packet.m_128403_("dmz_king")) {
            data.m_128362_("dmz_king", packet.m_128342_("dmz_king"));
        }
        if (packet.m_128403_("dmz_squad_owner")) {
            data.m_128362_("dmz_squad_owner", packet.m_128342_("dmz_squad_owner"));
        } else {
            data.m_128473_("dmz_squad_owner");
        }
        // Parents and race genetics.
        if (packet.m_128403_("dmz_father_uuid")) {
            data.m_128362_("dmz_father_uuid", packet.m_128342_("dmz_father_uuid"));
        } else {
            data.m_128473_("dmz_father_uuid");
        }
        copyStringIfPresent(packet, data, "dmz_father_name");
        if (packet.m_128403_("dmz_mother_uuid")) {
            data.m_128362_("dmz_mother_uuid", packet.m_128342_("dmz_mother_uuid"));
        } else {
            data.m_128473_("dmz_mother_uuid");
        }
        copyStringIfPresent(packet, data, "dmz_mother_name");
        // Copied only when the key holds a compound tag.
        if (packet.m_128425_("dmz_race_genetics", Tag.TAG_COMPOUND)) {
            data.m_128365_("dmz_race_genetics", packet.m_128469_("dmz_race_genetics").m_6426_());
        }
        // Friendship list.
        if (packet.m_128425_("dmz_npc_friendships", Tag.TAG_LIST)) {
            data.m_128365_("dmz_npc_friendships", packet.m_128437_("dmz_npc_friendships", Tag.TAG_COMPOUND).m_6426_());
        }
        // Trained skill ids.
        if (packet.m_128425_("dmz_trained_skills", Tag.TAG_LIST)) {
            data.m_128365_("dmz_trained_skills", packet.m_128437_("dmz_trained_skills", Tag.TAG_COMPOUND).m_6426_());
        }
        // Unlocked form keys.
        if (packet.m_128425_("dmz_unlocked_forms", Tag.TAG_LIST)) {
            data.m_128365_("dmz_unlocked_forms", packet.m_128437_("dmz_unlocked_forms", Tag.TAG_STRING).m_6426_());
        }

        // Stats.
        copyIntIfPresent(packet, data, "dmz_stat_strength");
        copyIntIfPresent(packet, data, "dmz_stat_strike_power");
        copyIntIfPresent(packet, data, "dmz_stat_resistance");
        copyIntIfPresent(packet, data, "dmz_stat_vitality");
        copyIntIfPresent(packet, data, "dmz_stat_ki_power");
        copyIntIfPresent(packet, data, "dmz_stat_energy");
        copyIntIfPresent(packet, data, "dmz_stat_speed");
        copyIntIfPresent(packet, data, "dmz_stat_dexterity");
        copyIntIfPresent(packet, data, "dmz_stat_accuracy");
        copyIntIfPresent(packet, data, "dmz_stat_evasion");
        copyIntIfPresent(packet, data, "dmz_stat_crit");
        copyIntIfPresent(packet, data, "dmz_stat_crit_damage");
        copyIntIfPresent(packet, data, "dmz_stat_willpower");
        copyIntIfPresent(packet, data, "dmz_stat_flight");
        copyIntIfPresent(packet, data, "dmz_stat_ki_control");
        copyIntIfPresent(packet, data, "dmz_stat_ki_damage");
        copyIntIfPresent(packet, data, "dmz_stat_ki_defense");

        // Training points, active form and the HUD form slots with their groups.
        copyIntIfPresent(packet, data, "dmz_training_points");
        copyStringIfPresent(packet, data, "dmz_active_form");
        copyStringIfPresent(packet, data, "dmz_active_form_group");
        // HUD slots are numbered 1 to 3.
        for (int slot = 1; slot <= 3; slot++) {
            copyStringIfPresent(packet, data, "dmz_hud_form_" + slot);
            copyStringIfPresent(packet, data, "dmz_hud_group_" + slot);
        }
        copyStringIfPresent(packet, data, "dmz_current_task");
        copyIntIfPresent(packet, data, "dmz_home_x");
        copyIntIfPresent(packet, data, "dmz_home_y");
        copyIntIfPresent(packet, data, "dmz_home_z");
        copyIntIfPresent(packet, data, "dmz_group_rank");
        copyIntIfPresent(packet, data, "dmz_ai_need_food");

        // Per-slot clothing.
        copyStringIfPresent(packet, data, "dmz_clothes_head");
        copyStringIfPresent(packet, data, "dmz_clothes_chest");
        copyStringIfPresent(packet, data, "dmz_clothes_legs");
        copyStringIfPresent(packet, data, "dmz_clothes_feet");

        // Mirror the villager's inventory contents.
        if (packet.m_128425_("dmz_inventory_sync", Tag.TAG_LIST)) {
            // Empties the villager's own inventory, then loads the synced list into it, since
            // loading adds to what is held.
            villager.m_35311_().m_6211_();
            villager.m_35311_().m_7797_(packet.m_128437_("dmz_inventory_sync", Tag.TAG_COMPOUND));
        }

        // Set after every field above has been applied.
        data.m_128379_("dmz_customized", true);
    }

    /** The player's own group, kept where PlayerGroupData reads it. */
    public static void applyGroup(CompoundTag group) {
        if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.getPersistentData().m_128365_(PlayerGroupData.ROOT, group);
    }

    /**
     * Copies only keys the source contains, so an absent key never overwrites the target.
     */
    private static void copyIntIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) target.m_128405_(key, source.m_128451_(key));
    }

    private static void copyStringIfPresent(CompoundTag source, CompoundTag target, String key) {
        if (source.m_128441_(key)) target.m_128359_(key, source.m_128461_(key));
    }
}
