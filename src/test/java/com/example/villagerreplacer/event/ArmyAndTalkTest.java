/*
 * Drives army and ambient-talk behaviour through the same packets a client sends, ticking the
 * world and reading each villager's current task text. Army tests build a named ARMY group before
 * recruiting, then move the owner between created dimensions, or into a space pod, and check that
 * recruits follow, fly their own pods and claim the planet. The squad test promotes ranks by
 * packet and waits for leaders and trainers to act on recruits. The talk test mixes real-time
 * waits with ticks because ambient lines are timed by the clock but run on the server thread.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.butterjaffa.noeabosses.DeepSpaceSavedData;
import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.entities.SpacePodEntity;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.*;
import java.util.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.util.ITeleporter;
import org.junit.jupiter.api.Test;

class ArmyAndTalkTest extends VillageTestBase {
    private Villager villager(String name, double x, double z) {
        return villager(name, x, z, VillagerJob.CIVILIAN);
    }

    private Villager enlist(Villager villager) {
        // Recruiting uses the villager's entity id in the same command packet the client sends.
        world.send(new VillagerCommandPacket(villager.m_19879_(), "recruit", "", ""));
        return villager;
    }

    private ServerPlayer commander() {
        ServerPlayer owner = world.clientPlayer("Commander", 0, 64, 0);
        // The group must exist before recruiting. The name and type travel in one string, split by
        // "|".
        world.send(new GroupActionPacket("create", "Red Ribbon|ARMY", 0, 0));
        return owner;
    }

    /**
     * Creates a separate server level for the given id, so the owner has another dimension to move
     * into.
     */
    private ServerLevel level(String namespace, String path) {
        return world.server.createLevel(ResourceKey.create(new ResourceLocation(namespace, path)));
    }

    // 17. Army

    @Test
    void recruitJoinsOnlyANamedGroupAndFollowsItsOwnerIntoAnotherDimension() {
        Villager rex = villager("Rex", 3, 0);
        ServerPlayer owner = world.clientPlayer("Commander", 0, 64, 0);
        enlist(rex);
        // Without a group the recruit is refused with a message, and no recruit flag is set.
        assertEquals("Create and name a group before recruiting NPCs.", last(owner));
        assertFalse(rex.getPersistentData().m_128471_("dmz_army_recruited"));

        world.send(new GroupActionPacket("create", "Red Ribbon|ARMY", 0, 0));
        enlist(rex);
        assertEquals("Rex joined your army.", last(owner));
        assertEquals(owner.m_20148_(), rex.getPersistentData().m_128342_("dmz_army_owner"));
        // The squad flag must also reach the client copy of the villager.
        assertTrue(TestWorld.onClient(rex).getPersistentData().m_128471_("dmz_squad_member"));
        Villager max = enlist(villager("Max", 4, 0));

        ServerLevel namek = level("dmz", "namek");
        // After the owner changes dimension and moves to 50, 70, 50, one tick brings recruits
        // along. Rex lands 2 blocks off on x and z.
        owner.changeDimension(namek, new ITeleporter() {});
        owner.teleportTo(50, 70, 50);
        world.tick(1);
        assertSame(namek, rex.m_9236_());
        assertEquals(List.of(52.0, 70.0, 52.0), List.of(rex.m_20185_(), rex.m_20186_(), rex.m_20189_()));
        // All recruits move in that same tick, not one per tick.
        assertSame(namek, max.m_9236_(), "the next recruit follows in the same tick");
    }

    @Test
    void recruitsFlyTheirOwnPodsBehindTheOwnersPodAndClaimThePlanet() {
        Villager rex = villager("Rex", 3, 0);
        ServerPlayer owner = commander();
        enlist(rex);
        // The claim order is given before the owner flies, and is cleared once the claim is made.
        world.send(new VillagerCommandPacket(rex.m_19879_(), "claim_planet", "", ""));
        ServerLevel planet = level("dmzsuper", "planet_surface");
        SpacePodEntity pod = MainEntities.SPACE_POD.get().m_20615_(planet);
        pod.setPos(100, 80, 100);
        planet.m_7967_(pod);
        owner.changeDimension(planet, new ITeleporter() {});
        owner.startRiding(pod, true);
        // This id is the planet the claim is recorded under.
        owner.getPersistentData().m_128356_("noea_deep_space_planet_id", 77L);
        // Forty ticks leave room for the recruit to get its pod, take position and claim.
        world.tick(40);

        SpacePodEntity own = (SpacePodEntity) rex.getVehicle();
        // Each recruit's pod is tagged with that recruit's UUID.
        assertEquals(rex.m_20148_(), own.getPersistentData().m_128342_("dmz_army_pod_npc"));
        // In formation: 5 blocks behind the owner's pod, which faces +z, and 1 block up.
        assertEquals(95.0, own.m_20189_(), 0.1);
        assertEquals(81.0, own.m_20186_(), 0.1);
        // The claim for planet 77 holds the owner's name and UUID.
        assertEquals(new DeepSpaceSavedData.Planet(2, "Commander", owner.m_20148_().toString(), 0.0), DeepSpaceSavedData.get(planet).planet(77L));
        assertFalse(rex.getPersistentData().m_128471_("dmz_army_claim_order"));

        // Once the owner leaves his pod, the recruit's pod is removed the next tick and the task
        // text says so.
        owner.stopRiding();
        world.tick(1);
        assertTrue(own.isRemoved());
        assertEquals("Space pod recovered; following commander", task(rex));
    }

    @Test
    void squadLeaderRalliesEightRecruitsAndATrainerTeachesTheOwnersRecruits() {
        commander();
        ServerPlayer stranger = world.player("Stranger", -10, 64, 10);
        // Skills are listed by display name or id, separated by commas.
        world.send(new GroupActionPacket("training", "Special Beam Cannon,ki_sense", 0, 0));
        List<Villager> army = new ArrayList<>();
        // Eleven recruits on a grid four wide: x 1 to 4, z 1 to 3.
        for (int i = 0; i < 11; i++) army.add(enlist(villager("R" + i, 1 + i % 4, 1 + i / 4)));
        // Nia is never recruited and serves as a control; her skills must not change.
        Villager nia = villager("Nia", 4, -2);
        List<VillagerTrainingData.Skill> niaSkills = VillagerTrainingData.skills(nia);
        Villager trainer = army.get(0), leader = army.get(1);

        // Rank index 3 makes R1 the squad leader. R2 then targets the stranger, and that target
        // passes to R1.
        world.send(new GroupActionPacket("promote", "", 3, leader.m_19879_()));
        army.get(2).m_6710_(stranger);
        tickUntil(() -> task(army.get(2)).equals("Following squad leader"), 20);
        assertSame(stranger, leader.m_5448_(), "a follower's target passes to the leader");
        for (int i = 0; i < 11; i++) {
            // Besides the leader, only R0 and R2 to R8 follow, which makes eight. R9 and R10 stay
            // out.
            if (i != 1) assertEquals(i <= 8, task(army.get(i)).equals("Following squad leader"), "only the first eight others follow: " + i);
        }

        // Rank 0 takes R1 back out of leadership, and rank 2 makes R0 the trainer. Teaching can
        // take up to 1200 ticks.
        world.send(new GroupActionPacket("promote", "", 0, leader.m_19879_()));
        world.send(new GroupActionPacket("promote", "", 2, trainer.m_19879_()));
        // At least one recruit must lack the skill first, so the later check shows that teaching
        // happened.
        assertTrue(army.stream().anyMatch(v -> !VillagerTrainingData.hasSkill(v, "special_beam_cannon")));
        tickUntil(() -> task(army.get(5)).equals("Training with R0"), 1200);
        for (Villager student : army.subList(1, 11)) {
            assertTrue(VillagerTrainingData.hasSkill(student, "special_beam_cannon") && VillagerTrainingData.hasSkill(student, "ki_sense"));
        }
        assertEquals(niaSkills, VillagerTrainingData.skills(nia));
    }

    // 18. Ambient talk

    /** Lines are timed in real time, then run on the server thread: wait and tick. */
    private void waitAndTick(long millis) throws InterruptedException {
        // Sleeps 50 ms and ticks once per pass until the given real time has passed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; world.tick(1)) Thread.sleep(50);
    }

    private static int points(Villager self, Villager other) {
        // Sums every friendship entry for the other villager, giving 0 when there is none.
        return NpcFriendshipData.all(self).stream().filter(f -> f.id().equals(other.m_20148_())).mapToInt(NpcFriendshipData.Friend::points).sum();
    }

    @Test
    void idleNeighboursTalkInTurnsForThoseNearbyAndBecomeFriends() throws Exception {
        Villager ann = villager("Ann", 0, 0), bob = villager("Bob", 3, 0);
        ServerPlayer near = world.player("Near", 0, 64, 10), far = world.player("Far", 0, 64, 20);
        // Ann and Bob stand 3 blocks apart with nothing to do, and the first talk may take up to
        // 2400 ticks to start.
        tickUntil(() -> task(ann).startsWith("Talking with"), 2400);
        long started = world.level.m_46467_();
        assertEquals(List.of("Talking with Bob", "Talking with Ann"), List.of(task(ann), task(bob)));
        // Starting a talk gives each 5 friendship points toward the other, and both wait 1200
        // ticks before the next talk.
        assertEquals(List.of(5, 5), List.of(points(ann, bob), points(bob, ann)));
        assertEquals(started + 1200, ann.getPersistentData().m_128454_("dmz_next_ambient_talk"));
        assertEquals(started + 1200, bob.getPersistentData().m_128454_("dmz_next_ambient_talk"));

        // In about 4.2 seconds at least four lines must arrive, alternating speakers. Even lines
        // start with the same five characters as the first line, odd lines like the second, and
        // the first two differ.
        waitAndTick(4200);
        List<String> lines = said(near);
        assertTrue(lines.size() >= 4 && !lines.get(0).startsWith(lines.get(1).substring(0, 5)), lines.toString());
        for (int i = 0; i < lines.size(); i++) assertTrue(lines.get(i).startsWith(i % 2 == 0 ? lines.get(0).substring(0, 5) : lines.get(1).substring(0, 5)), lines.toString());
        // A player 10 blocks away hears the talk, while one 20 blocks away hears nothing.
        assertEquals(List.of(), said(far));
    }
}
