/*
 * Checks kingdom, crime, notoriety and player group rules on villagers and players added to the
 * test level. makeKing is traced by villager position. The new king joins the nearest kingdom,
 * demotes that kingdom's old king, and fills four numbered royal guard slots from the guard
 * villagers, each of whom gains two skills. Crime and notoriety tests shorten the notoriety
 * duration through npc_gameplay.json before the player acts, and group tests cover name, rank and
 * training limits.
 */
package com.example.villagerreplacer.data;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.TestWorld;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

class RoyaltyAndJusticeTest {
    private final TestWorld world = new TestWorld();

    /**
     * Unlike a bare entity, this villager is in the level, so makeKing can find it by distance.
     */
    private Villager villager(double x, VillagerJob job) {
        Villager villager = Host.addVillager(world.level, x, 64, 0);
        VillagerCivilizationData.setJob(villager, job);
        return villager;
    }

    @Test
    void newKingJoinsTheNearestKingdomDemotesItsKingAndTakesTheFourNearestGuards() {
        Villager king = villager(0, VillagerJob.CIVILIAN);
        Villager oldKing = villager(100, VillagerJob.KING);
        UUID kingdom = UUID.randomUUID();
        VillagerCivilizationData.setKingdom(oldKing, kingdom);
        // Candidates sit at x 50, 2, 4, 6 and 8 from the new king at x 0. The warrior at 50 is
        // expected to keep its job.
        List<Villager> guards = List.of(villager(50, VillagerJob.WARRIOR), villager(2, VillagerJob.GUARD), villager(4, VillagerJob.GUARD),
                villager(6, VillagerJob.COMMANDER), villager(8, VillagerJob.GUARD));
        Villager farmer = villager(3, VillagerJob.FARMER);
        List<Integer> skillsBefore = guards.stream().map(guard -> VillagerTrainingData.skills(guard).size()).toList();

        // With a null third argument the king is still crowned. The old king's kingdom at x 100 is
        // the one joined, and that king drops to CIVILIAN.
        VillagerRoyaltyData.makeKing(world.level, king, null);

        assertEquals(VillagerJob.KING, VillagerCivilizationData.getJob(king));
        assertEquals(kingdom, VillagerCivilizationData.kingdom(king));
        assertEquals(king.m_20148_(), VillagerCivilizationData.king(king));
        assertEquals(VillagerCivilizationData.Order.FOLLOW_KING, VillagerCivilizationData.order(king));
        assertEquals(VillagerJob.CIVILIAN, VillagerCivilizationData.getJob(oldKing));
        // Slots 0 to 3 go to the villagers at x 2, 4, 6 and 8 in that order, so the nearest gets
        // slot 0. Each gains two skills.
        for (int slot = 0; slot < 4; slot++) {
            Villager guard = guards.get(slot + 1);
            assertEquals(VillagerJob.ROYAL_GUARD, VillagerCivilizationData.getJob(guard));
            assertTrue(guard.getPersistentData().m_128471_(VillagerRoyaltyData.ROYAL_GUARD));
            assertEquals(slot, guard.getPersistentData().m_128451_("dmz_royal_guard_slot"));
            assertEquals(skillsBefore.get(slot + 1) + 2, VillagerTrainingData.skills(guard).size());
        }
        assertEquals(VillagerJob.WARRIOR, VillagerCivilizationData.getJob(guards.get(0)));
        // The farmer at x 3 also joins the kingdom but keeps the FARMER job.
        assertEquals(kingdom, VillagerCivilizationData.kingdom(farmer));
        assertEquals(VillagerJob.FARMER, VillagerCivilizationData.getJob(farmer));
    }

    @Test
    void crimesKeepTheLatestEightAndNotorietyExpires() throws Exception {
        Files.createDirectories(TestWorld.CONFIG.resolve("villager_replacer"));
        // Notoriety is set to last one tick, so it is gone well before the 20 ticks waited below.
        Files.writeString(TestWorld.CONFIG.resolve("villager_replacer/npc_gameplay.json"), "{\"notorietyDurationTicks\": 1}");
        ServerPlayer player = Host.addPlayer(world.level, "Outlaw", 0, 64, 0);
        // With no crimes recorded, summary gives a generic phrase.
        assertEquals("threatening the peace of this village", NpcCrimeData.summary(player));
        // Nine crimes against a cap of eight: crime 1 is dropped and the summary starts at crime
        // 2. Alignment still counts all nine at 2 each, giving -18.
        for (int i = 1; i <= 9; i++) NpcCrimeData.add(player, "crime " + i);
        assertTrue(NpcCrimeData.summary(player).startsWith("crime 2, crime 3"));
        assertEquals(-18, player.getCapability(StatsCapability.INSTANCE).orElse(null).getResources().getAlignment());
        NpcCrimeData.clear(player);
        assertEquals("threatening the peace of this village", NpcCrimeData.summary(player));

        NpcNotorietyData.add(player, 0, "shoving");
        NpcNotorietyData.add(player, 60, "arson");
        // The two additions total 61, one more than their amounts.
        assertEquals(61, NpcNotorietyData.get(player));
        // Passing 50 sends a message naming the crime that did it; it is the player's second
        // message.
        assertEquals("Notoriety 50+: arson", player.messages().get(1).getString());
        // A next hunt is set at tick 24000.
        assertEquals(24_000L, player.getPersistentData().m_128454_(NpcNotorietyData.NEXT_HUNT));
        world.tick(20);
        assertEquals(0, NpcNotorietyData.get(player));
        // Large values show as a title, Devil for 50000, and small ones as the plain number.
        assertEquals("Devil", NpcNotorietyData.display(50_000));
        assertEquals("7", NpcNotorietyData.display(7));
    }

    @Test
    void playerGroupsCapNamesAndKeepRenamedRanks() {
        ServerPlayer player = Host.addPlayer(world.level, "Captain", 0, 64, 0);
        assertFalse(PlayerGroupData.exists(player));
        // With no group, type reads ALLIANCE.
        assertEquals("ALLIANCE", PlayerGroupData.type(player));
        // The name is trimmed and then cut to 32 characters.
        PlayerGroupData.create(player, "  " + "x".repeat(40), "ARMY");
        assertEquals(32, PlayerGroupData.name(player).length());
        assertEquals("ARMY", PlayerGroupData.type(player));
        // Default ranks begin Choreboy, Soldier, Trainer. Renaming index 2 works, while index 50
        // lies past the 50 ranks and changes nothing.
        assertEquals(List.of("Choreboy", "Soldier", "Trainer"), PlayerGroupData.ranks(player).subList(0, 3));
        PlayerGroupData.renameRank(player, 2, "Sensei");
        PlayerGroupData.renameRank(player, 50, "Ignored");
        // Creating the group again keeps the renamed rank and the rank count.
        PlayerGroupData.create(player, "Again", "ARMY");
        assertEquals("Sensei", PlayerGroupData.ranks(player).get(2));
        assertEquals(50, PlayerGroupData.ranks(player).size());
        // Blank entries are dropped and at most five names are kept.
        PlayerGroupData.setTraining(player, List.of("", "a", "b", "c", "d", "e", "f"));
        assertEquals(List.of("a", "b", "c", "d", "e"), PlayerGroupData.training(player));
    }
}
