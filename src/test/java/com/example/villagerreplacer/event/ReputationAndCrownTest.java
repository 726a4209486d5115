/*
 * Covers fame earned by defeating thugs and threats to villagers, along with its cap and its
 * fading, and the periodic Agora book of village events. It also covers the crown a fallen leader
 * drops and how players, princes or adults take it. Villagers come from QuietVillager so only the
 * behaviour under test starts fights, and killBy deals a million damage through a mob-attack
 * source. Tests then tick the shared world and read fame, messages, inventory slots, nearby
 * dropped items and persistent data. The succession tests check only after untilSuccessionPass
 * reaches a game time divisible by 40.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.Test;

class ReputationAndCrownTest {
    /**
     * 120000 ticks: five days of 24000.
     */
    private static final int FIVE_DAYS = 5 * 24000;
    private final TestWorld world = new TestWorld();

    private Villager villager(double x, double z, String combatType, VillagerJob job) {
        return QuietVillager.add(world, x, z, combatType, job);
    }

    private Villager thug(double x, double z) {
        return villager(x, z, "THUG", VillagerJob.CIVILIAN);
    }

    private void killBy(LivingEntity victim, LivingEntity killer) {
        // A million damage is far more than any health; the assert confirms the death.
        victim.m_6469_(world.level.m_269111_().mobAttack(killer), 1.0E6F);
        assertFalse(victim.isAlive());
    }

    private static boolean told(ServerPlayer player, String text) {
        return player.messages().stream().anyMatch(message -> message.getString().equals(text));
    }

    /** The book's text; no page passes 230 characters. */
    private static String pages(ItemStack book) {
        // Tag type 8 is string in NBT, so the pages are read as strings.
        ListTag pages = book.getTag().getList("pages", 8);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            assertTrue(pages.getString(i).length() <= 230);
            text.append(pages.getString(i));
        }
        return text.toString();
    }

    private List<ItemEntity> itemsNear(LivingEntity entity) {
        // The entity's bounding box grown by 2 on every side.
        return world.level.getEntitiesOfClass(ItemEntity.class, entity.getBoundingBox().inflate(2));
    }

    // Job 7: a player who defeats a thug earns fame, and the five-day Agora book tells of it.
    @Test
    void defeatingAThugEarnsFameAndTheFiveDayAgoraBookReportsIt() {
        ServerPlayer hero = world.player("Hero", 0, 64, 0);
        Villager thug = thug(2, 0);
        killBy(thug, hero);
        assertEquals(5, NpcReputationAndAgoraEvents.fame(hero));
        assertTrue(told(hero, "Fame 5: defeating a thug"));
        // One thug brings 5 fame, an announcement and an alignment of 2 in the stats capability.
        assertEquals(2, hero.getCapability(StatsCapability.INSTANCE).orElse(null).getResources().getAlignment());

        // At exactly five days slot 0 is still empty; the book arrives within the next 400 ticks.
        world.tick(FIVE_DAYS);
        assertTrue(hero.getInventory().getItem(0).isEmpty());
        world.tick(400);
        ItemStack book = hero.getInventory().getItem(0);
        assertTrue(pages(book).contains("- Thug " + thug.getName().getString() + " was defeated by Hero."));
    }

    @Test
    void fameComesOnlyFromThugsAndThreatsToVillagersAndIsCapped() {
        ServerPlayer hero = world.player("Hero", 0, 64, 0);
        Villager citizen = villager(3, 3, "NONE", VillagerJob.CIVILIAN);
        // The stalker targets the citizen and the wanderer targets no one, so only the stalker's
        // death earns fame.
        Monster stalker = EntityType.ZOMBIE.m_20615_(world.level), wanderer = EntityType.ZOMBIE.m_20615_(world.level);
        stalker.setTarget(citizen);
        killBy(wanderer, hero);
        assertEquals(0, NpcReputationAndAgoraEvents.fame(hero));
        killBy(stalker, hero);
        assertTrue(told(hero, "Fame 2: protecting " + citizen.getName().getString()));
        // A thug killed by the zombie and the citizen killed by the hero add nothing, so fame
        // stays at 2.
        killBy(thug(5, 0), stalker);
        killBy(citizen, hero);
        assertEquals(2, NpcReputationAndAgoraEvents.fame(hero));
        ListTag log = hero.getPersistentData().getList("dmz_agora_log", 8);
        assertEquals("Hero stopped a threat to " + citizen.getName().getString() + ".", log.getString(0));
        assertEquals("Citizen " + citizen.getName().getString() + " died. Responsible: Hero.", log.getString(2));

        hero.getPersistentData().putInt(NpcReputationAndAgoraEvents.FAME, 49_998);
        // From 49998, a thug's 5 would reach 50003, but fame stops at 50000.
        killBy(thug(-3, 0), hero);
        assertEquals(50_000, NpcReputationAndAgoraEvents.fame(hero));
    }

    @Test
    void fameFadesFortyTwoDaysAfterTheAward() {
        ServerPlayer hero = world.player("Hero", 0, 64, 0);
        killBy(thug(2, 0), hero);
        // Fame is still held 200 ticks before day 42 and is gone 200 ticks after it, with its key
        // removed.
        world.tick(42 * 24000 - 200);
        assertEquals(5, NpcReputationAndAgoraEvents.fame(hero));
        world.tick(400);
        assertEquals(0, NpcReputationAndAgoraEvents.fame(hero));
        assertFalse(hero.getPersistentData().contains(NpcReputationAndAgoraEvents.FAME));
        assertTrue(told(hero, "Your fame has faded; villagers see you as a regular traveler again."));
    }

    @Test
    void agoraBookHoldsTheLatestFortyLinesAndDropsWhenTheInventoryIsFull() {
        ServerPlayer reader = world.player("Reader", 0, 64, 0);
        // 41 citizens, V0 to V40, are named and then given m_6074_; the book keeps the newest 40,
        // so it runs from V1 to V40.
        for (int i = 0; i <= 40; i++) {
            Villager citizen = villager(10 + i, 10, "NONE", VillagerJob.CIVILIAN);
            citizen.m_6593_(Component.literal("V" + i));
            citizen.m_6074_();
        }
        world.tick(FIVE_DAYS + 400);
        String text = pages(reader.getInventory().getItem(0));
        assertTrue(text.startsWith("AGORA\n\n- Citizen V1 died. Responsible: unknown causes.\n"));
        assertTrue(text.endsWith("- Citizen V40 died. Responsible: unknown causes.\n"));
        // Splitting on "- Citizen" gives one more piece than there are entries.
        assertEquals(40, text.split("- Citizen").length - 1);

        // Slots 1 to 35 are filled and slot 0 still holds the first book, so the next book is
        // dropped beside the reader.
        for (int slot = 1; slot < 36; slot++) reader.getInventory().setItem(slot, new ItemStack(Items.f_42616_, 64));
        world.tick(FIVE_DAYS);
        // Nothing happened in the second period, so the book carries the empty-period line.
        assertEquals("AGORA\n\nNo executions, thug deaths, or major threats were reported during this period.",
            pages(itemsNear(reader).get(0).getItem()));
    }

    // Job 9: the fallen leader drops the crown and the player who picks it up claims it.
    @Test
    void fallenLeaderDropsTheCrownAndAPlayerClaimsIt() {
        ServerPlayer player = world.player("Heir", 0, 64, 0);
        Villager leader = villager(0, 0, "NONE", VillagerJob.LEADER);
        world.tick(1);
        leader.m_6074_();
        assertEquals("Village Crown", itemsNear(player).get(0).getItem().getHoverName().getString());

        // 11 ticks after the drop, the crown is a golden helmet in slot 0 and the player's data
        // records the leader's UUID.
        world.tick(11);
        assertEquals(Items.GOLDEN_HELMET, player.getInventory().getItem(0).getItem());
        assertTrue(player.getPersistentData().getBoolean("dmz_owns_village_crown"));
        assertEquals(leader.getUUID(), player.getPersistentData().getUUID("dmz_claimed_village_leader"));
        assertTrue(player.messages().get(0).getString().startsWith("You claimed the Village Crown."));
    }

    @Test
    void onlyALeaderDropsOneCrownAndOnlyACrownIsClaimed() {
        Villager citizen = villager(0, 0, "NONE", VillagerJob.CIVILIAN);
        Villager leader = villager(20, 0, "NONE", VillagerJob.LEADER);
        world.tick(1);
        citizen.m_6074_();
        // A civilian's death leaves no crown.
        assertTrue(itemsNear(citizen).isEmpty());
        // The death event twice for the same leader gives one crown.
        for (int i = 0; i < 2; i++) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(leader, world.level.m_269111_().genericKill()));
        assertEquals(1, itemsNear(leader).size());

        ServerPlayer player = world.player("Finder", 40, 64, 0);
        player.drop(new ItemStack(Items.GOLDEN_HELMET).setHoverName(Component.literal("Village Crown")), false);
        // One helmet is only named Village Crown and one is plain; both are picked up, yet neither
        // sets the ownership flag.
        player.drop(new ItemStack(Items.GOLDEN_HELMET), false);
        world.tick(11);
        assertEquals(2, player.getInventory().m_18947_(Items.GOLDEN_HELMET));
        assertFalse(player.getPersistentData().getBoolean("dmz_owns_village_crown"));
    }

    private ItemEntity crownAt(double x, double z) {
        ItemStack crown = new ItemStack(Items.GOLDEN_HELMET);
        // The random VillageLeader UUID marks this helmet as a crown for the succession tests.
        crown.getOrCreateTag().putUUID("VillageLeader", UUID.randomUUID());
        ItemEntity item = new ItemEntity(world.level, x, 64, z, crown);
        world.level.addFreshEntity(item);
        return item;
    }

    private void untilSuccessionPass() {
        // Ticks at least once, then keeps going until the game time is a multiple of 40.
        do world.tick(1); while (world.level.getGameTime() % 40 != 0);
    }

    /** A prince who joined with its combat AI, so it fights its rivals itself. */
    private Villager prince(double x) {
        Villager prince = world.villager(x, 64, 0.5);
        VillagerCivilizationData.setJob(prince, VillagerJob.CIVILIAN);
        VillagerRoyaltyData.markPrince(prince, true);
        return prince;
    }

    @Test
    void rivalPrincesDuelForTheCrownAndTheSurvivorBesideItIsCrowned() {
        ItemEntity crown = crownAt(0.5, 0.5);
        Villager first = prince(-0.5), second = prince(1.5);
        untilSuccessionPass();
        // On the first pass the two princes, 2 blocks apart around the crown, target each other
        // and are flagged for a duel; the crown remains.
        assertSame(second, first.getTarget());
        assertSame(first, second.getTarget());
        assertTrue(first.getPersistentData().getBoolean("dmz_succession_duel"));
        assertTrue(crown.isAlive());

        // Allows up to 1200 ticks for one prince to fall.
        for (int i = 0; i < 1200 && first.isAlive() && second.isAlive(); i++) world.tick(1);
        Villager heir = first.isAlive() ? first : second;
        assertFalse((heir == first ? second : first).isAlive(), "one prince fell in the duel");
        // At x 4.5 the survivor is 4 blocks from the crown and does not take it; at x 2, 1.5 away,
        // it does, becoming KING and losing the duel flag.
        heir.setPos(4.5, 64, 0.5);
        untilSuccessionPass();
        assertTrue(crown.isAlive());

        heir.setPos(2, 64, 0.5);
        untilSuccessionPass();
        assertFalse(crown.isAlive());
        assertEquals(VillagerJob.KING, VillagerCivilizationData.getJob(heir));
        assertFalse(heir.getPersistentData().contains("dmz_succession_duel"));
    }

    @Test
    void withoutAPrinceAnAdultNonJudgeBesideTheCrownTakesIt() {
        ItemEntity crown = crownAt(0.5, 0.5);
        // A judge and a villager given m_6863_(true) stand beside the crown, and both are passed
        // over.
        villager(1.5, 0.5, "NONE", VillagerJob.JUDGE);
        villager(0.5, 1.5, "NONE", VillagerJob.CIVILIAN).m_6863_(true);
        untilSuccessionPass();
        assertTrue(crown.isAlive());
        // A plain civilian 2 blocks away takes the crown on the next pass.
        Villager citizen = villager(-1.5, 0.5, "NONE", VillagerJob.CIVILIAN);
        untilSuccessionPass();
        assertEquals(VillagerJob.KING, VillagerCivilizationData.getJob(citizen));
    }
}
