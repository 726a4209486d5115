/*
 * Holds a Namekian egg's pending child and hatches it into a villager once enough server ticks
 * have passed. configure sets the child's name, appearance and father, and restarts the countdown.
 * serverTick then advances hatchTicks on every server tick. Once the count reaches HATCH_TIME, it
 * spawns a villager carrying the stored appearance, name and father links. m_183515_ and m_142466_
 * write and read the same five fields under matching keys, so an egg keeps its progress and child
 * data across save and load.
 */
package com.example.villagerreplacer.block;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class NamekianEggBlockEntity extends BlockEntity {
    /**
     * Ticks the egg must reach in serverTick before it hatches: 20 * 60 = 1200.
     */
    private static final int HATCH_TIME = 20 * 60;

    private CompoundTag childAppearance = new CompoundTag();
    private String childName = "Namekian Child";
    private int hatchTicks;
    private UUID fatherUuid;
    private String fatherName = "Unknown";

    public NamekianEggBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NAMEKIAN_EGG.get(), pos, state);
    }

    /**
     * Null or blank names fall back to "Namekian Child", and longer names keep only their first 32
     * characters, so a 40-character name loses its last 8. A null appearance becomes an empty tag.
     * hatchTicks restarts at 0, so configuring an egg again restarts its countdown.
     */
    public void configure(String childName, CompoundTag appearance, UUID fatherUuid, String fatherName) {
        this.childName = childName == null || childName.isBlank() ? "Namekian Child" : childName.substring(0, Math.min(32, childName.length()));
        this.childAppearance = appearance == null ? new CompoundTag() : appearance.m_6426_();
        this.hatchTicks = 0;
        this.fatherUuid = fatherUuid;
        this.fatherName = fatherName == null || fatherName.isBlank() ? "Unknown" : fatherName;
        this.m_6596_();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, NamekianEggBlockEntity egg) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        egg.hatchTicks++;
        // m_6596_ runs at every 100th tick (100, 200, … 1200) rather than on every increment.
        if (egg.hatchTicks % 100 == 0) {
            egg.m_6596_();
        }
        if (egg.hatchTicks < HATCH_TIME) return;

        Villager villager = EntityType.f_20492_.m_20615_(serverLevel);
        // If no villager is created, the method returns with the egg in place. hatchTicks is
        // already at or past HATCH_TIME, so the hatch is tried again on the next tick.
        if (villager == null) return;
        // Centres the villager on the block's column, 0.1 above its base.
        villager.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        villager.m_6863_(true);
        villager.m_6518_(serverLevel, serverLevel.m_6436_(pos), MobSpawnType.BREEDING, null, null);

        // Start from a generic Namekian template, then apply the stored appearance over it.
        com.dragonminez.common.stats.character.Character appearance = VillagerCharacterData.createForRace("namekian", "male");
        try {
            // A failure while loading the stored appearance is ignored, which leaves the template
            // values. setRace on the next line then forces namekian, whatever race the stored tag
            // held.
            appearance.load(egg.childAppearance.m_6426_());
        } catch (Throwable ignored) {
        }
        appearance.setRace("namekian");
        VillagerCharacterData.save(villager, appearance);
        villager.getPersistentData().m_128379_("dmz_player_appearance_edited", true);
        villager.getPersistentData().m_128379_("dmz_egg_child_naked", true);
        // A freshly hatched Namekian is naked.
        VillagerClothingData.setAll(villager, "", "", "", "");
        if (egg.fatherUuid != null) {
            villager.getPersistentData().m_128362_("dmz_father_uuid", egg.fatherUuid);
            // The name gets a "Player: " prefix, so an egg configured with no father name yields
            // "Player: Unknown".
            villager.getPersistentData().m_128359_("dmz_father_name", "Player: " + egg.fatherName);
            // The child follows its father after hatching.
            villager.getPersistentData().m_128362_("dmz_follow_owner", egg.fatherUuid);
            villager.getPersistentData().m_128379_("dmz_following", true);
        }
        villager.m_6593_(Component.m_237113_(egg.childName));
        villager.m_20340_(true);
        serverLevel.m_7967_(villager);
        serverLevel.m_7471_(pos, false);
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("ChildAppearance", childAppearance.m_6426_());
        tag.m_128359_("ChildName", childName);
        tag.m_128405_("HatchTicks", hatchTicks);
        // Father is written only when set, and m_142466_ checks for the key and restores null when
        // it is missing.
        if (fatherUuid != null) tag.m_128362_("Father", fatherUuid);
        tag.m_128359_("FatherName", fatherName);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        childAppearance = tag.m_128469_("ChildAppearance").m_6426_();
        childName = tag.m_128461_("ChildName");
        hatchTicks = tag.m_128451_("HatchTicks");
        fatherUuid = tag.m_128403_("Father") ? tag.m_128342_("Father") : null;
        fatherName = tag.m_128461_("FatherName");
    }
}
