/*
 * Assembles one CompoundTag that mirrors a villager's server-side state for clients. It starts
 * from VillagerCharacterData's saved tag and adds stats, training points, forms, clothing, jobs
 * and orders, family, social lists and the inventory. Optional entries (follow owner, home
 * position, kingdom, king, squad owner, parent ids, race genetics) are written only when present,
 * so readers must check for them rather than expect defaults. VillagerCommandPacket sends the
 * result after each accepted command.
 */
package com.example.villagerreplacer.network;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;

/** Builds the sheet/hotbar/inventory-preview payload sent to clients. */
public final class VillagerSyncPayload {
    private VillagerSyncPayload() {
    }

    /**
     * Key under which create stores the inventory snapshot; public so other code can read it by
     * the same name.
     */
    public static final String INVENTORY = "dmz_inventory_sync";

    public static CompoundTag create(Villager villager) {
        // The character data's save output is the base, so its keys travel along with everything
        // added below.
        CompoundTag tag = VillagerCharacterData.get(villager).save();
        VillagerStatsData.Values stats = VillagerStatsData.get(villager);
        // Each of the seventeen stat values gets its own dmz_stat_ key.
        tag.m_128405_("dmz_stat_strength", stats.strength());
        tag.m_128405_("dmz_stat_strike_power", stats.strikePower());
        tag.m_128405_("dmz_stat_resistance", stats.resistance());
        tag.m_128405_("dmz_stat_vitality", stats.vitality());
        tag.m_128405_("dmz_stat_ki_power", stats.kiPower());
        tag.m_128405_("dmz_stat_energy", stats.energy());
        tag.m_128405_("dmz_stat_speed", stats.speed());
        tag.m_128405_("dmz_stat_dexterity", stats.dexterity());
        tag.m_128405_("dmz_stat_accuracy", stats.accuracy());
        tag.m_128405_("dmz_stat_evasion", stats.evasion());
        tag.m_128405_("dmz_stat_crit", stats.crit());
        tag.m_128405_("dmz_stat_crit_damage", stats.critDamage());
        tag.m_128405_("dmz_stat_willpower", stats.willpower());
        tag.m_128405_("dmz_stat_flight", stats.flight());
        tag.m_128405_("dmz_stat_ki_control", stats.kiControl());
        tag.m_128405_("dmz_stat_ki_damage", stats.kiDamage());
        tag.m_128405_("dmz_stat_ki_defense", stats.kiDefense());
        tag.m_128405_("dmz_training_points", VillagerTPData.get(villager));
        // Active form and group are copied from the villager's own keys under the same names.
        tag.m_128359_("dmz_active_form", villager.getPersistentData().m_128461_("dmz_active_form"));
        tag.m_128359_("dmz_active_form_group", villager.getPersistentData().m_128461_("dmz_active_form_group"));
        // Covers HUD slots 1 to 3, the same range the assign_form_slot commands set, giving keys
        // such as dmz_hud_form_2 and dmz_hud_group_2.
        for (int slot = 1; slot <= 3; slot++) {
            tag.m_128359_("dmz_hud_form_" + slot, VillagerTrainingData.hudForm(villager, slot));
            tag.m_128359_("dmz_hud_group_" + slot, VillagerTrainingData.hudGroup(villager, slot));
        }
        // One clothing entry for each of the four armour slots; hand slots are not sent.
        tag.m_128359_("dmz_clothes_head", VillagerClothingData.get(villager, EquipmentSlot.HEAD));
        tag.m_128359_("dmz_clothes_chest", VillagerClothingData.get(villager, EquipmentSlot.CHEST));
        tag.m_128359_("dmz_clothes_legs", VillagerClothingData.get(villager, EquipmentSlot.LEGS));
        tag.m_128359_("dmz_clothes_feet", VillagerClothingData.get(villager, EquipmentSlot.FEET));
        // The stored dmz_model value goes out under NPCModel, so readers must use that key.
        tag.m_128359_("NPCModel", villager.getPersistentData().m_128461_("dmz_model"));
        tag.m_128379_("dmz_half_saiyan", villager.getPersistentData().m_128471_("dmz_half_saiyan"));
        tag.m_128379_("dmz_squad_member", VillagerCharacterData.isSquadMember(villager));
        tag.m_128379_("dmz_following", villager.getPersistentData().m_128471_("dmz_following"));
        // The dmz_following flag above is always written, but the owner only when one is stored.
        if (villager.getPersistentData().m_128403_("dmz_follow_owner")) {
            tag.m_128362_("dmz_follow_owner", villager.getPersistentData().m_128342_("dmz_follow_owner"));
        }
        tag.m_128379_("dmz_flying", villager.getPersistentData().m_128471_("dmz_flying"));
        // Enums are sent by name(), so renaming a constant changes what clients receive.
        tag.m_128359_("dmz_combat_type", VillagerCombatData.getType(villager).name());
        tag.m_128359_("dmz_job", VillagerCivilizationData.getJob(villager).name());
        tag.m_128359_("dmz_order", VillagerCivilizationData.order(villager).name());
        tag.m_128359_("dmz_current_task", villager.getPersistentData().m_128461_("dmz_current_task"));
        // Home coordinates go out as three separate values under VillagerCivilizationData's
        // HOME_X, HOME_Y and HOME_Z keys.
        if (VillagerCivilizationData.hasHome(villager)) {
            BlockPos home = VillagerCivilizationData.getHome(villager);
            tag.m_128405_(VillagerCivilizationData.HOME_X, home.m_123341_());
            tag.m_128405_(VillagerCivilizationData.HOME_Y, home.m_123342_());
            tag.m_128405_(VillagerCivilizationData.HOME_Z, home.m_123343_());
        }
        tag.m_128365_(INVENTORY, villager.m_35311_().m_7927_());
        // kingdom and king are each looked up twice, once for the null test and once for the
        // value.
        if (VillagerCivilizationData.kingdom(villager) != null) {
            tag.m_128362_("dmz_kingdom", VillagerCivilizationData.kingdom(villager));
        }
        if (VillagerCivilizationData.king(villager) != null) {
            tag.m_128362_("dmz_king", VillagerCivilizationData.king(villager));
        }
        if (villager.getPersistentData().m_128403_("dmz_squad_owner")) {
            tag.m_128362_("dmz_squad_owner", villager.getPersistentData().m_128342_("dmz_squad_owner"));
        }
        // Parent ids appear only when stored, while both parent names are always written.
        if (villager.getPersistentData().m_128403_("dmz_father_uuid")) {
            tag.m_128362_("dmz_father_uuid", villager.getPersistentData().m_128342_("dmz_father_uuid"));
        }
        tag.m_128359_("dmz_father_name", villager.getPersistentData().m_128461_("dmz_father_name"));
        if (villager.getPersistentData().m_128403_("dmz_mother_uuid")) {
            tag.m_128362_("dmz_mother_uuid", villager.getPersistentData().m_128342_("dmz_mother_uuid"));
        }
        tag.m_128359_("dmz_mother_name", villager.getPersistentData().m_128461_("dmz_mother_name"));
        // Race genetics is copied only when it is stored as a compound.
        if (villager.getPersistentData().m_128425_("dmz_race_genetics", Tag.TAG_COMPOUND)) {
            tag.m_128365_("dmz_race_genetics", villager.getPersistentData().m_128469_("dmz_race_genetics").m_6426_());
        }
        // These lists are always written; friendships and skills are read as compound lists, and
        // unlocked forms as a string list.
        tag.m_128365_("dmz_npc_friendships", villager.getPersistentData().m_128437_("dmz_npc_friendships", Tag.TAG_COMPOUND).m_6426_());
        tag.m_128365_("dmz_trained_skills", villager.getPersistentData().m_128437_("dmz_trained_skills", Tag.TAG_COMPOUND).m_6426_());
        tag.m_128365_("dmz_unlocked_forms", villager.getPersistentData().m_128437_("dmz_unlocked_forms", Tag.TAG_STRING).m_6426_());
        // Group rank, which recruit sets to 0, is sent along with the food need value.
        tag.m_128405_("dmz_group_rank", villager.getPersistentData().m_128451_("dmz_group_rank"));
        tag.m_128405_("dmz_ai_need_food", villager.getPersistentData().m_128451_("dmz_ai_need_food"));
        return tag;
    }
}
