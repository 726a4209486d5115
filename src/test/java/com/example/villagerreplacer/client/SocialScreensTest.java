/*
 * Tests the biography's social screens: friends, the family tree and the player's group with its
 * ranks and recruits. Each test puts a client player near villagers made by Hands.villager and
 * opens the biography through openBio, which opens the HUD and clicks the biography tab. The
 * family tree reads the client copies that each HUD visit filled, so relatives are visited first.
 * Group changes go from the group screen to the server on a tick and are checked through
 * PlayerGroupData and the villager's tags. Direct packets and missing groups check what the server
 * refuses.
 */
package com.example.villagerreplacer.client;

import static com.example.villagerreplacer.client.Hands.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.client.gui.*;
import com.example.villagerreplacer.data.NpcFriendshipData;
import com.example.villagerreplacer.data.PlayerGroupData;
import com.example.villagerreplacer.network.GroupActionPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Host;

class SocialScreensTest {
    private final TestWorld world = new TestWorld();

    /** Opens the villager's HUD, then its biography tab. */
    private void openBio(Villager villager) {
        // hud also ticks once, so the villager's state reaches the client before the tab is
        // clicked.
        hud(world, villager);
        clickHud(1333, 107);
        assertInstanceOf(VillagerBioScreen.class, screen());
    }

    @Test
    void friendsButtonListsTheSyncedFriendshipsWithTheirStatus() {
        world.clientPlayer("Steve", 0, 64, 0);
        Villager bob = villager(world, "Bob", "human", 2);
        Villager alice = villager(world, "Alice", "human", 3);
        // A friendship of 120 is expected to show as Best Friend and one of 25 as Friend. Only
        // Alice appears under the biography's best friends.
        NpcFriendshipData.add(bob, alice, 120);
        NpcFriendshipData.add(bob, villager(world, "Carl", "human", 4), 25);
        openBio(bob);
        assertTrue(shown().contains("Best friends: Alice"));
        Host.press("FRIENDS");
        assertInstanceOf(VillagerFriendsScreen.class, screen());
        assertTrue(shown().containsAll(List.of("Bob's friends", "Alice - Best Friend", "Carl - Friend")));
        Host.press("BACK");
        assertInstanceOf(VillagerBioScreen.class, screen());
        // The friendships were added on Bob's side, and Alice's list shows none.
        openBio(alice);
        Host.press("FRIENDS");
        assertTrue(shown().contains("No friends yet"));
    }

    @Test
    void familyTreeShowsLoadedAncestorsStoredParentsAndOffspring() {
        world.clientPlayer("Steve", 0, 64, 0);
        Villager dad = villager(world, "Dad", "namekian", 2), me = villager(world, "Me", "namekian", 3);
        Villager kid = villager(world, "Kid", "namekian", 4), grandkid = villager(world, "Grandkid", "namekian", 5);
        CompoundTag mine = me.getPersistentData();
        // Dad's own father is stored only as a name, which is enough for the paternal
        // grandfather's line.
        dad.getPersistentData().m_128359_("dmz_father_name", "Grandpa Joe");
        mine.m_128362_("dmz_father_uuid", dad.getUUID());
        mine.m_128359_("dmz_father_name", "Dad");
        // The mother's UUID matches no loaded villager, so only her stored name can be shown.
        mine.m_128362_("dmz_mother_uuid", UUID.randomUUID());
        mine.m_128359_("dmz_mother_name", "Mum");
        kid.getPersistentData().m_128362_("dmz_mother_uuid", me.getUUID());
        kid.m_6863_(true);
        grandkid.getPersistentData().m_128362_("dmz_father_uuid", kid.getUUID());
        // Steve has met each of them: their client copies hold what the HUD asked for.
        for (Villager relative : List.of(dad, kid, grandkid)) hud(world, relative);
        // Me is opened last, after its relatives have been synced by their own HUD visits.
        openBio(me);
        Host.press("Family Tree");
        assertInstanceOf(VillagerFamilyTreeScreen.class, screen());
        // The mother is not loaded, so her parents are Unknown though her name is stored.
        List<String> tree = shown();
        // The slice runs from the first heading up to BACK, with empty strings as spacers. Kid is
        // found through its mother UUID and Grandkid through its father UUID, which is Kid.
        assertEquals(List.of("PATERNAL GRANDPARENTS", "Grandpa: Grandpa Joe", "Grandma: Unknown", "", "MATERNAL GRANDPARENTS", "Grandpa: Unknown", "Grandma: Unknown",
                "PARENTS / NPC", "Father: Dad", "Mother: Mum", "", "SELECTED NPC", "Me", "Race: Namekian", "Adult",
                "OFFSPRING", "Child: Kid", "  Grandchild: Grandkid"), tree.subList(tree.indexOf("PATERNAL GRANDPARENTS"), tree.indexOf("BACK")));
    }

    @Test
    void theGroupScreenCreatesTheGroupNamesRanksAndPromotesARecruit() {
        ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
        Villager goku = villager(world, "Goku", "saiyan", 2);
        openBio(goku);
        Host.press("⚔ GROUP");
        assertInstanceOf(PlayerGroupScreen.class, screen());
        retype("Group name", "Red Ribbon");
        // GANG sets the group's type.
        Host.press("GANG");
        retype("skills", "kicontrol,ki_blast");
        // Paging the ranks keeps the typed name and skills.
        Host.press("RANK ▶");
        // The ranks start at RANK 1, so two pages forward land on the third rank, index 2, which
        // is the one renamed to Sensei.
        Host.press("RANK ▶");
        retype("Rank", "Sensei");
        // One SAVE sends the name, type, rank name and comma-split skill list together. The tick
        // applies them to Steve's group.
        Host.press("SAVE");
        world.tick(1);
        List<Object> group = List.of("Red Ribbon", "GANG", "Sensei", List.of("kicontrol", "ki_blast"));
        assertEquals(group, List.of(PlayerGroupData.name(steve), PlayerGroupData.type(steve), PlayerGroupData.ranks(steve).get(2), PlayerGroupData.training(steve)));
        // After saving, the group screen shows the type the server now holds.
        assertTrue(shown().contains("Type: GANG"));

        Host.press("BACK");
        // Goku is the villager whose biography was open, so RECRUIT stores Steve as his army
        // owner.
        Host.press("RECRUIT");
        world.tick(1);
        assertEquals(steve.getUUID(), goku.getPersistentData().m_128342_("dmz_army_owner"));
        // The reopened screen starts from the group the server sent, so an unchanged SAVE keeps it.
        Host.press("⚔ GROUP");
        Host.press("RANK ▶");
        // Two pages forward reach the third rank again. PROMOTE gives the selected recruit that
        // rank, stored as its index 2.
        Host.press("RANK ▶");
        Host.press("PROMOTE");
        Host.press("SAVE");
        world.tick(1);
        assertEquals(2, goku.getPersistentData().m_128451_("dmz_group_rank"));
        assertEquals(group, List.of(PlayerGroupData.name(steve), PlayerGroupData.type(steve), PlayerGroupData.ranks(steve).get(2), PlayerGroupData.training(steve)));
        // The page reads 3 / 50, while Goku's rank is stored from zero as 2.
        assertTrue(shown().containsAll(List.of("Type: GANG", "RANK 3 / 50", "Selected: Goku", "Rank: 2")));
    }

    @Test
    void aGroupMadeBeforeReachesTheClientAtLogin() {
        // world.player has no client yet, so the group exists only on the server until
        // Host.connect.
        ServerPlayer steve = world.player("Steve", 0, 64, 0);
        PlayerGroupData.create(steve, "Red Ribbon", "GANG");
        Host.connect(steve);
        openBio(villager(world, "Goku", "saiyan", 2));
        Host.press("⚔ GROUP");
        assertTrue(shown().contains("Type: GANG"));
    }

    @Test
    void recruitingNeedsAGroupAndOnlyTheOwnerPromotes() {
        ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
        Villager goku = villager(world, "Goku", "saiyan", 2);
        openBio(goku);
        Host.press("RECRUIT");
        world.tick(1);
        // With no group, RECRUIT only sends the player this message.
        assertEquals("Create and name a group before recruiting NPCs.", lastMessage(steve));
        assertFalse(goku.getPersistentData().m_128403_("dmz_army_owner"));
        // Goku has no army owner, so this direct promote request leaves his rank at 0.
        world.send(new GroupActionPacket("promote", "", 3, goku.getId()));
        assertEquals(0, goku.getPersistentData().m_128451_("dmz_group_rank"));
        // Paging back from the first rank wraps to the fiftieth.
        Host.press("⚔ GROUP");
        Host.press("◀ RANK");
        // Paging back from rank 1 wraps to rank 50.
        assertTrue(shown().contains("RANK 50 / 50"));
    }
}
