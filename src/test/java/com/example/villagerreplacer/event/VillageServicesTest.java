/*
 * Checks two timed services villagers give: guards rolling for the royal guard once a game day,
 * and clerics healing hurt players and villagers nearby. The villager helper writes human
 * character data, the combat type and the job before addFreshEntity, so each villager enters the
 * level already configured. The tests then advance the shared TestWorld and read the LAST_ROLL tag
 * or health values.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class VillageServicesTest {
    /**
     * Holds the game time of a guard's latest roll, as the checks against 24000 and 48000 show.
     */
    private static final String LAST_ROLL = "dmz_royal_guard_last_roll";
    private final TestWorld world = new TestWorld();

    /** A peaceful human villager with the given job, placed before it joins the level. */
    private Villager villager(double x, VillagerJob job, String type, boolean baby) {
        Villager villager = EntityType.f_20492_.m_20615_(world.level);
        villager.setPos(x, 64, 0);
        villager.m_6863_(baby);
        VillagerCharacterData.save(villager, VillagerCharacterData.createForRace("human", "male"));
        villager.getPersistentData().m_128359_("dmz_combat_type", type);
        VillagerCivilizationData.setJob(villager, job);
        world.level.addFreshEntity(villager);
        return villager;
    }

    @Test
    void adultGuardsRollForTheRoyalGuardOnceADay() {
        Villager guard = villager(0, VillagerJob.GUARD, "NONE", false);
        Villager civilian = villager(2, VillagerJob.CIVILIAN, "NONE", false);
        Villager young = villager(4, VillagerJob.GUARD, "NONE", true);

        // At 24000 ticks only the adult guard has rolled; 22800 more ticks reach 46800 with no new
        // roll, and 1200 more reach 48000, the next day, where it rolls again.
        world.tick(24000);
        assertEquals(24000L, guard.getPersistentData().m_128454_(LAST_ROLL));
        assertFalse(civilian.getPersistentData().m_128441_(LAST_ROLL));
        assertFalse(young.getPersistentData().m_128441_(LAST_ROLL));
        world.tick(22800);
        assertEquals(24000L, guard.getPersistentData().m_128454_(LAST_ROLL), "no second roll the same day");
        world.tick(1200);
        assertEquals(48000L, guard.getPersistentData().m_128454_(LAST_ROLL));
    }

    @Test
    void clericHealsAHurtPlayerNearbyEveryFiveSeconds() {
        villager(0, VillagerJob.CLERIC, "NONE", false);
        ServerPlayer player = world.player("Patient", 2, 64, 0);
        // Starting at 10, the player gains 15 percent of a 20 maximum, that is 3, within 20 ticks,
        // gets nothing more by tick 100, and gains another 3 by tick 120, so there is one heal per
        // 100 ticks.
        player.m_21153_(10);

        world.tick(20);
        assertEquals(13f, player.m_21223_(), 1e-4f, "15% of 20");
        world.tick(80);
        assertEquals(13f, player.m_21223_(), 1e-4f);
        world.tick(20);
        assertEquals(16f, player.m_21223_(), 1e-4f);
    }

    @Test
    void clericSkipsThugsAndTheBarelyHurtAndWalksToThoseFurtherAway() {
        Villager cleric = villager(0.5, VillagerJob.CLERIC, "NONE", false);
        // The wall hides the thug from everyone, so it starts no fight.
        for (int y = 64; y <= 66; y++) for (int z = -3; z <= 3; z++) world.level.m_7731_(new BlockPos(2, y, z), Blocks.STONE.m_49966_(), 3);
        Villager thug = villager(4.5, VillagerJob.CIVILIAN, "THUG", false);
        // The thug's health is low enough to qualify, so it is skipped because it is a thug.
        thug.m_21153_(5);
        ServerPlayer player = world.player("Scratched", 0.5, 64, 1.5);
        // 14 of 20 is exactly 70 percent, which does not count as hurt enough.
        player.m_21153_(14);
        Villager patient = villager(-7.5, VillagerJob.CIVILIAN, "NONE", false);
        // The patient stands 8 blocks from the cleric and is healed only after the cleric walks
        // toward it, so the cleric's x turns negative.
        patient.m_21153_(6);

        world.tick(100);
        assertEquals(5f, thug.m_21223_(), 1e-4f);
        assertEquals(14f, player.m_21223_(), 1e-4f, "70% is not below 70%");
        assertTrue(patient.m_21223_() > 6f);
        assertTrue(cleric.m_20185_() < 0, "the cleric walked over");
    }
}
