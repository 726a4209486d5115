/*
 * Exercises village defence and the path from assault through arrest, court, prison and execution
 * in a test world. Helpers strike with a damage source built from the attacker, arm villagers by
 * writing GUARD into their combat data, spawn zombies, and lay DATA-mode structure blocks at y 63
 * named for courtroom roles. Each test builds a scene, advances the shared world with world.tick
 * or tickUntil, and then reads villager targets and tasks, the lines said to players, the player's
 * arrest stage and the crime summary. Court tests call villageWithCourt first, because the arrest
 * flow seats the judge, guard, player and witnesses on its markers.
 */
package com.example.villagerreplacer.event;

import static com.example.villagerreplacer.data.VillagerJob.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.NpcChatRequestPacket;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import org.junit.jupiter.api.Test;
import standin.Host;

class DefenseAndArrestTest extends VillageTestBase {
    /**
     * Returns what the victim's m_6469_ reports, so tests can assert false for blows that must not
     * land.
     */
    private boolean hit(LivingEntity attacker, LivingEntity victim, float amount) {
        // Zeroes f_19802_ before every call, so back-to-back calls such as the pair in assault
        // start from the same state.
        victim.f_19802_ = 0;
        return victim.m_6469_(world.level.m_269111_().m_269333_(attacker), amount);
    }

    /**
     * A single player hit is forgiven and only the second counts as assault, so every arrest test
     * needs both calls.
     */
    private void assault(ServerPlayer player, Villager victim) {
        hit(player, victim, 1);
        hit(player, victim, 1);
    }

    /** A villager who fights: combat type GUARD. Those of type NONE are civilians. */
    private Villager armed(String name, double x, double z, VillagerJob job) {
        Villager villager = villager(name, x, z, job);
        // Only the combat type is written here; the job comes from the caller, so an armed
        // villager can still hold the CIVILIAN job.
        villager.getPersistentData().m_128359_(VillagerCombatData.KEY, "GUARD");
        return villager;
    }

    private Monster zombie() {
        Monster zombie = EntityType.ZOMBIE.m_20615_(world.level);
        // The zombie gets no position here; a test that needs it placed calls setPos afterwards.
        world.level.m_7967_(zombie);
        return zombie;
    }

    /** A court marker, under the floor the villagers stand on. */
    private void marker(int x, int z, String name) {
        BlockPos pos = new BlockPos(x, 63, z);
        world.level.m_7731_(pos, Blocks.STRUCTURE_BLOCK.m_49966_(), 3);
        // The cast expects the block just placed to hold a StructureBlockEntity; mode and role
        // name are set on that entity.
        StructureBlockEntity block = (StructureBlockEntity) world.level.m_7702_(pos);
        block.setMode(StructureMode.DATA);
        block.setMetaData(name);
    }

    /** A bell makes a village; the witnesses' row is north of their seats. */
    private void villageWithCourt() {
        world.level.m_7731_(new BlockPos(0, 58, 0), Blocks.BELL.m_49966_(), 3);
        // Layout: anchor (8,0), judge (12,-4), player seat (8,4) and guard1 (-4,0).
        marker(8, 0, "courtanchor");
        marker(12, -4, "judge");
        marker(8, 4, "player");
        marker(-4, 0, "guard1");
        // npc1, npc2 and npc3 fall at x 0, 4 and 8 on z 10, from 4 times i with names counted from
        // 1.
        for (int i = 0; i < 3; i++) marker(4 * i, 10, "npc" + (i + 1));
    }

    private static BlockPos seat(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        // Rebuilds the seat the arrest flow stored as three separate ints, so it can be compared
        // with marker positions.
        return new BlockPos(data.m_128451_("dmz_court_seat_x"), data.m_128451_("dmz_court_seat_y"), data.m_128451_("dmz_court_seat_z"));
    }

    private static String stage(ServerPlayer player) {
        // Empty when no arrest is under way; the tests follow it through SUBDUE, GATHER, COURT,
        // PRISON and EXECUTE.
        return player.getPersistentData().m_128461_(NpcArrestEvents.STAGE);
    }

    // 14. Community defence

    @Test
    void firstHitIsForgivenAndTheSecondIsAssaultThatStartsAnArrest() {
        villageWithCourt();
        Villager ann = villager("Ann", 1, 0, CIVILIAN);
        // Gus is a GUARD by job only, with no armed combat type, yet he is the one who starts
        // subduing.
        Villager guard = villager("Gus", 6, 0, GUARD);
        Villager bystander = villager("Bea", 10, 10, CIVILIAN);
        ServerPlayer player = world.player("Brute", 0, 64, 0);
        world.tick(1);

        hit(player, ann, 1);
        assertEquals("Ann: Huh? What did I do?", last(player));
        assertEquals("", stage(player));
        // The bystander is given a zombie through m_6710_ before the second hit, so the later
        // assertNull on m_5448_ shows the arrest clears it.
        bystander.m_6710_(zombie());
        hit(player, ann, 1);
        assertEquals("SUBDUE", stage(player));
        assertEquals("assaulting Ann", NpcCrimeData.summary(player));
        assertEquals("Gus: Stop resisting! You are under arrest.", last(player));
        assertEquals("Subduing prisoner", task(guard));
        assertNull(bystander.m_5448_());
        // Once the stage is SUBDUE the player's blows stop landing, even on a villager outside the
        // fight.
        assertFalse(hit(player, bystander, 1), "on trial, the player strikes no one");
    }

    @Test
    void attackedVillagerShoutsOnceAndEveryoneNearbyDefendsIt() {
        Villager ann = armed("Ann", 0, 0, CIVILIAN);
        // Ned at 20 blocks joins the defence and Fay at 30 does not; Close at 10 blocks hears the
        // shout and Away at 25 does not.
        Villager near = armed("Ned", 20, 0, CIVILIAN);
        Villager far = villager("Fay", 30, 0, CIVILIAN);
        ServerPlayer close = world.player("Close", 0, 64, 10);
        ServerPlayer away = world.player("Away", 0, 64, 25);
        Monster zombie = zombie();

        hit(zombie, ann, 1);
        hit(zombie, ann, 1);
        assertEquals(List.of("Ann: Help! We're under attack!"), said(close));
        assertEquals(List.of(), said(away));
        assertSame(zombie, near.m_5448_());
        assertEquals("Defending Ann", task(near));
        assertNull(far.m_5448_());
        // While the zombie is being fought, a player's hit on Ann adds no new line for Close.
        hit(close, ann, 1);
        assertEquals(1, said(close).size(), "busy with the zombie, Ann lets a player's hit pass");

        // 100 ticks is five seconds at 20 ticks a second, long enough for the shout cooldown to
        // lapse.
        world.tick(100);
        hit(zombie, ann, 1);
        assertEquals(2, said(close).size(), "shouts are five seconds apart");
    }

    @Test
    void unarmedVillagersFightBackThenHideWhileArmedOnesDefend() {
        Villager ann = villager("Ann", 0, 0, CIVILIAN), meg = villager("Meg", 2, 0, CIVILIAN);
        Villager gus = armed("Gus", 9, 0, GUARD);
        Monster zombie = zombie();
        // The zombie stands at (1, 1.5), between Ann and Meg, so Meg's first punch can reach it.
        zombie.setPos(1, 64, 1.5);

        hit(zombie, ann, 1);
        assertSame(zombie, gus.m_5448_());
        assertEquals("Defending Ann", task(gus));
        assertNull(meg.m_5448_());
        assertEquals("Fighting back before fleeing", task(meg));
        // One tick is enough for Meg's punch to land while Gus, 9 blocks away, is still on his
        // way.
        world.tick(1);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "a civilian's punch lands before Gus arrives");
        // Within 130 ticks Meg moves on from fighting back to hiding.
        tickUntil(() -> task(meg).equals("Hiding from danger"), 130);
    }

    @Test
    void spokenThreatBringsArmedNeighboursAndTwoOfThemShout() {
        Villager target = villager("Tom", 2, 0, CIVILIAN);
        List<Villager> near = List.of(armed("A", 6, 0, CIVILIAN), armed("B", 8, 2, GUARD), armed("C", 10, -2, CIVILIAN));
        Villager far = villager("Far", 25, 0, CIVILIAN);
        ServerPlayer player = world.clientPlayer("Mouth", 0, 64, 0);

        // The threat is sent as a chat packet from the client player to Tom's m_19879_.
        world.send(new NpcChatRequestPacket(target.m_19879_(), "I will kill you"));
        for (Villager witness : near) {
            assertSame(player, witness.m_5448_());
            assertEquals("Responding to a threat", task(witness));
        }
        assertNull(far.m_5448_());
        // All three armed neighbours respond, but exactly two say the back-off line; Far, unarmed
        // and 25 blocks off, is left out.
        assertEquals(2, said(player).stream().filter(line -> line.endsWith(": Back off! Leave them alone!")).count());
    }

    @Test
    void gunThreatMakesTheTargetHideAndFleeUntilFarEnough() {
        Villager target = villager("Tom", 2, 0, CIVILIAN);
        Villager neighbour = armed("Ned", 6, 6, CIVILIAN), meg = villager("Meg", -2, 6, CIVILIAN);
        ServerPlayer shooter = world.player("Shooter", 0, 64, 0);

        // The zombie hit comes first, so Tom's hurt shout starts the cooldown that then holds back
        // the gun shout.
        hit(zombie(), target, 1);
        NpcCommunityDefenseEvents.reactToGunThreat(world.level, target, shooter);
        assertEquals(List.of("Tom: Help! We're under attack!"), said(shooter), "the hurt shout's cooldown holds back the gun shout");
        CompoundTag data = target.getPersistentData();
        assertTrue(data.m_128471_(NpcCommunityDefenseEvents.HIDING));
        assertEquals("Hiding from danger", task(target));
        assertSame(shooter, neighbour.m_5448_());
        assertEquals("Responding to armed threat", task(neighbour));
        assertEquals("Hiding from danger", task(meg), "a civilian hides");

        neighbour.discard(); // so only the target's flight runs on
        meg.discard();
        world.tick(30);
        // After 30 ticks Tom is more than 6 blocks from the shooter, a squared distance over 36.
        assertTrue(target.m_20280_(shooter) > 6 * 6, "flees from the shooter");
        // Hiding ends only past 40 blocks (squared 1600), reached within 400 ticks, after which
        // the task returns to Idle.
        tickUntil(() -> !data.m_128471_(NpcCommunityDefenseEvents.HIDING), 400);
        assertTrue(target.m_20280_(shooter) > 40 * 40);
        assertEquals("Idle", task(target));
    }

    // 15. Arrest, court, prison, execution, outcasts

    @Test
    void assaultLeadsThroughCourtToThreeMinutesInPrison() {
        villageWithCourt();
        Villager judge = villager("Judge", 4, -4, JUDGE);
        villager("Gus", 1, 0, GUARD);
        Villager ann = villager("Ann", 0.5, 14.5, CIVILIAN);
        villager("Bob", 4.5, 14.5, CIVILIAN);
        ServerPlayer player = world.player("Brute", 0, 64, 0);
        world.tick(100);

        assault(player, ann);
        tickUntil(() -> stage(player).equals("COURT"), 400);
        // The judge ends on the judge marker, and the player within 2 blocks (squared 4) of the
        // player marker's centre at (8.5, 4.5).
        assertEquals(new BlockPos(12, 63, -4), judge.m_20183_());
        assertTrue(player.distanceToSqr(8.5, 63, 4.5) <= 4);
        tickUntil(() -> stage(player).equals("PRISON"), 200);
        assertTrue(said(player).contains("Judge: You stand accused of assaulting Ann."));
        assertEquals("Judge: You are sentenced to three minutes in prison.", last(player));
        assertFalse(hit(judge, player, 5), "prisoners take no damage");
        // Three minutes is 3600 ticks: after 3599 more the stage is still PRISON, and the next
        // tick releases the player.
        world.tick(3599);
        assertEquals("PRISON", stage(player));
        world.tick(1);
        assertEquals("", stage(player));
        assertEquals("Your three-minute sentence is complete.", last(player));
        // With the crimes wiped, the summary falls back to the generic line.
        assertEquals("threatening the peace of this village", NpcCrimeData.summary(player), "crimes are wiped");
    }

    @Test
    void courtSeatsGuardsRoyalGuardsTheExecutionerAndAllThirtyTwoWitnesses() {
        villageWithCourt();
        // Adds royalguard1 at (-4,4) and the executioner marker at (12,4) to the base court.
        marker(-4, 4, "royalguard1");
        marker(12, 4, "excutioneer");
        Set<BlockPos> witnessSeats = new HashSet<>();
        for (int i = 3; i < 32; i++) {
            // For i from 3 to 31, npc4 to npc32 fill two rows of 16: x is -16 plus (i mod 16)
            // times 2, and z is 16 plus (i / 16) times 2; for example i 17 gives npc18 at (-14,
            // 18).
            marker(-16 + i % 16 * 2, 16 + i / 16 * 2, "npc" + (i + 1));
            witnessSeats.add(new BlockPos(-16 + i % 16 * 2, 63, 16 + i / 16 * 2));
        }
        // Adds the three base seats, npc1 to npc3, making 32 expected witness seats.
        for (int i = 0; i < 3; i++) witnessSeats.add(new BlockPos(4 * i, 63, 10));
        Villager judge = villager("Judge", 4, -4, JUDGE);
        Villager guard = villager("Gus", 1, 0, GUARD);
        Villager royal = villager("Roy", 0, -8, CIVILIAN);
        VillagerRoyaltyData.promoteRoyalGuard(royal);
        List<Villager> crowd = new ArrayList<>();
        // 33 plain villagers: one becomes the executioner and 32 fill the witness seats, as the
        // final assertion requires.
        for (int i = 0; i < 33; i++) crowd.add(villager("W" + i, -16 + i, 24, CIVILIAN));
        ServerPlayer player = world.player("Brute", 0, 64, 0);
        world.tick(100);

        // The judge is the victim here; seats are checked as soon as the stage reaches GATHER.
        assault(player, judge);
        tickUntil(() -> stage(player).equals("GATHER"), 100);
        // Gus takes guard1 at (-4,0) and the promoted royal guard takes royalguard1 at (-4,4).
        assertEquals(new BlockPos(-4, 63, 0), seat(guard));
        assertEquals(new BlockPos(-4, 63, 4), seat(royal));
        Set<BlockPos> taken = new HashSet<>();
        for (Villager witness : crowd) {
            // The villager flagged dmz_court_executioner must sit on the executioner marker; every
            // other villager's seat is collected as a witness seat.
            if (witness.getPersistentData().m_128471_("dmz_court_executioner")) assertEquals(new BlockPos(12, 63, 4), seat(witness));
            else taken.add(seat(witness));
        }
        assertEquals(witnessSeats, taken, "one executioner, then npc1..npc32");
    }

    @Test
    void prisonBeforeExecutionEndsInTheExecution() {
        villageWithCourt();
        marker(12, 4, "excutioneer");
        Villager judge = villager("Judge", 4, -4, JUDGE);
        villager("Gus", 1, 0, GUARD);
        Villager executioner = villager("Exe", 12.5, 7.5, CIVILIAN);
        ServerPlayer player = world.player("Brute", 0, 64, 0);
        world.tick(100);
        // Four notoriety points for brawls, added before the assault, turn the sentence into
        // prison followed by execution.
        NpcNotorietyData.add(player, 4, "brawls");

        assault(player, judge);
        tickUntil(() -> stage(player).equals("PRISON"), 600);
        assertEquals("Judge: You have five minutes in prison before execution.", last(player));
        // Five minutes of prison is 6000 ticks.
        world.tick(6000);
        assertEquals("EXECUTE", stage(player));
        assertEquals("Judge: Your sentence is complete. Execution will proceed.", last(player));
        // The executioner marker's centre is (12.5, 4.5); 2 blocks toward the judge on z gives
        // 2.5.
        assertEquals(List.of(12.5, 2.5), List.of(player.m_20185_(), player.m_20189_()), "2 blocks from the executioner toward the judge");
        assertEquals("god", VillagerTrainingData.activeForm(judge));
        // The first blow falls after 40 ticks, on the 12-tick beat.
        world.tick(47);
        // 47 ticks in, health is still 20; on tick 48 one blow takes 6, leaving 14.
        assertEquals("EXECUTE", stage(player));
        assertEquals(20, player.getHealth());
        world.tick(1);
        assertEquals(14, player.getHealth());
        // Exe, placed at (12.5, 7.5), is what m_21188_ returns for the player.
        assertSame(executioner, player.m_21188_());
        tickUntil(() -> stage(player).isEmpty(), 60);
        assertFalse(player.isAlive());
    }

    @Test
    void operatorsPleadFreeEscapeesBecomeOutcastsAndOthersPleadingAreExecuted() {
        villageWithCourt();
        Villager judge = villager("Judge", 4, -4, JUDGE);
        Villager guard = villager("Gus", 10, -8, GUARD);
        Villager ann = villager("Ann", 1, 0, CIVILIAN);
        ServerPlayer player = world.clientPlayer("Brute", 0, 64, 0);
        // At permission level 2 the plea frees the player: the stage empties and the summary drops
        // to the generic line.
        player.setPermissionLevel(2);
        assault(player, ann);
        // The plea mixes case, extra spaces and punctuation and still counts, like the plain "free
        // me" later.
        world.send(new NpcChatRequestPacket(ann.m_19879_(), "Please FREE   me!!"));
        assertEquals("", stage(player));
        assertEquals("threatening the peace of this village", NpcCrimeData.summary(player));

        player.setPermissionLevel(0);
        assault(player, ann);
        player.m_21153_(10);
        hit(guard, player, 8);
        // At 10 health, an 8-point guard blow stops at 4, a fifth of the full 20.
        assertEquals(4, player.getHealth(), "subdued, no blow goes below a fifth of full health");
        // Moving 200 blocks away within one tick is enough to make the player an outcast and add
        // the escape to the crimes.
        player.teleportTo(200, 64, 0);
        world.tick(1);
        assertTrue(player.getPersistentData().m_128471_(NpcArrestEvents.OUTCAST));
        assertEquals("assaulting Ann, escaping village justice", NpcCrimeData.summary(player));
        // Back beside Gus at (10,-8), the outcast is caught and the gather begins within 10 ticks.
        player.teleportTo(11, 64, -8);
        tickUntil(() -> stage(player).equals("GATHER"), 10);
        assertEquals("Judge: The outcast has been caught. Everyone, take your courtroom places!", last(player));

        // Without operator permission, the same plea sends the caught outcast straight to EXECUTE.
        world.send(new NpcChatRequestPacket(ann.m_19879_(), "free me"));
        assertEquals("EXECUTE", stage(player));
        assertEquals("god", VillagerTrainingData.activeForm(judge));
        // Respawning through Host clears both the stage and the outcast flag.
        Host.respawn(player);
        assertEquals("", stage(player));
        assertFalse(player.getPersistentData().m_128471_(NpcArrestEvents.OUTCAST));
    }
}
