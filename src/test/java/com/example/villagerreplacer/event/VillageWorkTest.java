/*
 * Checks villagers' everyday work: getting past walls, rebuilding structures, gathering, crafting,
 * cooking and trading with each other. Villagers come from QuietVillager.add with combat type
 * NONE. broke marks the wallet as initialized and fills the inventory with the given stacks, so
 * those villagers' trades depend only on what the test hands them. Each test lays out blocks with
 * set, ticks the world, and reads blocks with block, inventory counts with count and the
 * dmz_current_task string with task.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import org.junit.jupiter.api.Test;

class VillageWorkTest {
    private final TestWorld world = new TestWorld();

    private Villager villager(double x, double z, VillagerJob job) {
        return QuietVillager.add(world, x, z, "NONE", job);
    }

    /** A villager whose wallet was already handed out and is empty, so it buys nothing. */
    private Villager broke(double x, double z, VillagerJob job, ItemStack... goods) {
        Villager villager = villager(x, z, job);
        // With the flag set before any tick, the villager keeps only the currency the goods list
        // gives, none if absent; a plain villager instead holds 64 of f_42616_ after one tick, as
        // the farmer test shows.
        villager.getPersistentData().putBoolean("dmz_wallet_initialized", true);
        for (ItemStack stack : goods) villager.m_35311_().m_19173_(stack);
        return villager;
    }

    private void set(int x, int y, int z, Block block) {
        world.level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    private Block block(int x, int y, int z) {
        return world.level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    private static String task(Villager villager) {
        return villager.getPersistentData().getString("dmz_current_task");
    }

    private static int count(Villager villager, Item item) {
        return villager.m_35311_().m_18947_(item);
    }

    /** A villager walking toward x 6.5 into a two-high wall at x 1, on a stone floor at y 63 if asked. */
    private Villager walkerIntoWall(int z0, boolean floor) {
        // When floor is false the inner loop condition fails at once, leaving no stone under the
        // villager, which the no-floor case relies on.
        for (int x = -3; x <= 3; x++) for (int z = z0 - 3; z <= z0 + 3 && floor; z++) set(x, 63, z, Blocks.STONE);
        set(1, 64, z0, Blocks.STONE);
        set(1, 65, z0, Blocks.STONE);
        Villager villager = villager(0.5, z0 + 0.5, VillagerJob.CIVILIAN);
        // The goal at x 6.5 lies past the two-high wall at x 1, so the villager presses into the
        // wall until it is moved.
        villager.getNavigation().moveTo(6.5, 64, z0 + 0.5, 1.0);
        return villager;
    }

    // Job 11: a villager that keeps walking into a wall is set on a free spot beside it and goes on.
    @Test
    void villagerStuckAtAWallIsMovedAsideAndReachesItsDestination() {
        Villager villager = walkerIntoWall(0, true);
        world.tick(120);
        // Within 120 ticks it ends within half a block of the goal (6.5, 0.5).
        assertEquals(6.5, villager.getX(), 0.5);
        assertEquals(0.5, villager.getZ(), 0.5);
    }

    @Test
    void aLadderNearbyIsClimbedInsteadOfMovingAside() {
        set(-2, 64, 0, Blocks.LADDER);
        set(-2, 65, 0, Blocks.LADDER);
        Villager villager = walkerIntoWall(0, true);
        BlockPos goal = villager.getNavigation().m_26567_();
        // Ticks until the navigation target changes, up to 100 ticks, then expects the target to
        // be (-2, 66, 0), just above the two ladder blocks.
        for (int i = 0; i < 100 && goal.equals(villager.getNavigation().m_26567_()); i++) world.tick(1);
        assertEquals(new BlockPos(-2, 66, 0), villager.getNavigation().m_26567_());
    }

    @Test
    void onlyWalkingAdultsWithASafeSpotAreMoved() {
        // Each walker gets its own wall at z 0, 10 and 20: one flagged as flying, one turned into
        // a baby, one with no floor.
        Villager flying = walkerIntoWall(0, true), baby = walkerIntoWall(10, true), noFloor = walkerIntoWall(20, false);
        flying.getPersistentData().putBoolean("dmz_flying", true);
        baby.m_6863_(true);
        Villager idle = villager(-2.5, 0.5, VillagerJob.CIVILIAN);
        world.tick(100);
        assertEquals(-2.5, idle.getX());
        assertEquals(0.5, idle.getZ());
        // All three stay between x 0.5 and 1, pressed against the wall, and the idle villager with
        // no path does not move at all.
        for (Villager blocked : new Villager[] {flying, baby, noFloor}) assertTrue(blocked.getX() > 0.5 && blocked.getX() < 1);
    }

    /** A LOAD-mode structure block at the origin, saved with the three planks above it. */
    private StructureBlockEntity hut() {
        set(0, 64, 0, Blocks.STRUCTURE_BLOCK);
        for (int x = 0; x < 3; x++) set(x, 65, 0, Blocks.OAK_PLANKS);
        StructureBlockEntity marker = (StructureBlockEntity) world.level.getBlockEntity(new BlockPos(0, 64, 0));
        marker.setStructureName("village:hut");
        world.level.getStructureManager().getOrCreate(new ResourceLocation("village:hut"))
            .fillFromWorld(world.level, new BlockPos(0, 65, 0), new Vec3i(3, 1, 1), false, Blocks.STRUCTURE_BLOCK);
        return marker;
    }

    // Job 12: a villager near a LOAD-mode structure block puts back a missing block of its structure.
    @Test
    void villagerRebuildsAMissingBlockOfTheStructure() {
        hut();
        set(2, 65, 0, Blocks.AIR);
        // The builder stands within a few blocks of the missing plank, puts it back within 20
        // ticks and names the structure in its task.
        Villager builder = villager(1.5, 2.5, VillagerJob.CIVILIAN);
        world.tick(20);
        assertSame(Blocks.OAK_PLANKS, block(2, 65, 0));
        assertEquals("Repairing village:hut", task(builder));
    }

    @Test
    void repairsTakeTheNearestBlockFirstOneEveryThirtyTicksAndSpareOtherSolidBlocks() {
        hut();
        set(0, 65, 0, Blocks.STONE);
        set(1, 65, 0, Blocks.GRASS);
        set(2, 65, 0, Blocks.AIR);
        villager(2.5, 1.5, VillagerJob.CIVILIAN);
        // Stone, grass and air replace the three planks; the villager at x 2.5 restores the air at
        // x 2 first, the grass at x 1 is still there 20 ticks later and planks by 40, while the
        // stone at x 0 survives 100 more ticks.
        for (int i = 0; i < 20 && block(2, 65, 0) != Blocks.OAK_PLANKS; i++) world.tick(1);
        assertSame(Blocks.OAK_PLANKS, block(2, 65, 0));
        world.tick(20);
        assertSame(Blocks.GRASS, block(1, 65, 0));
        world.tick(20);
        assertSame(Blocks.OAK_PLANKS, block(1, 65, 0));
        world.tick(100);
        assertSame(Blocks.STONE, block(0, 65, 0));
    }

    @Test
    void aDistantVillagerWalksOverAndOnlyLoadModeMarkersCount() {
        StructureBlockEntity marker = hut();
        marker.setMode(StructureMode.SAVE);
        set(2, 65, 0, Blocks.AIR);
        Villager builder = villager(12.5, 0.5, VillagerJob.CIVILIAN);
        // In SAVE mode the marker is ignored and the task stays empty for 40 ticks.
        world.tick(40);
        assertEquals("", task(builder));

        marker.setMode(StructureMode.LOAD);
        world.tick(20);
        // Switched to LOAD, the task is set within 20 ticks, but the plank about 10 blocks away
        // goes back only after the builder has walked below x 6.
        assertEquals("Repairing village:hut", task(builder));
        assertSame(Blocks.AIR, block(2, 65, 0));
        world.tick(100);
        assertTrue(builder.getX() < 6);
        assertSame(Blocks.OAK_PLANKS, block(2, 65, 0));
    }

    // Job 13: a lumberjack gathers a log, a farmer buys it and crafts the hoe it lacks at a table.
    @Test
    void farmerBuysLumberFromTheLumberjackAndCraftsAHoe() {
        Villager lumberjack = villager(0.5, 0.5, VillagerJob.LUMBERJACK);
        // The lumberjack holds f_42423_ and picks up the log dropped 1.5 blocks away within 11
        // ticks.
        lumberjack.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42423_));
        Villager farmer = villager(2.5, 0.5, VillagerJob.FARMER);
        world.level.addFreshEntity(new ItemEntity(world.level, 0.5, 64, 2, new ItemStack(Items.OAK_LOG)));
        set(9, 64, 8, Blocks.f_50091_);
        world.tick(1);
        // After one tick each plain villager holds 64 of f_42616_, its starting wallet.
        assertEquals(64, count(farmer, Items.f_42616_));
        world.tick(10);
        assertEquals(1, count(lumberjack, Items.OAK_LOG));
        // Within 300 more ticks the farmer has paid one f_42616_ for the log, used the log to make
        // one f_42424_ and stands within squared distance 9 of the f_50091_ block at (9, 64, 8).
        world.tick(300);
        assertEquals(1, count(farmer, Items.f_42424_));
        assertEquals(0, count(farmer, Items.OAK_LOG));
        assertTrue(farmer.distanceToSqr(9.5, 64, 8.5) <= 9);
        assertEquals(63, count(farmer, Items.f_42616_));
        assertEquals(65, count(lumberjack, Items.f_42616_));

        set(41, 64, 0, Blocks.f_50091_);
        ItemStack[] logs = new ItemStack[8];
        for (int i = 0; i < logs.length; i++) logs[i] = new ItemStack(Items.OAK_LOG, 64);
        // Eight stacks of 64 logs fill the villager's eight-slot inventory, and all 512 logs
        // remain after 20 ticks.
        Villager full = broke(40.5, 0.5, VillagerJob.LUMBERJACK, logs);
        world.tick(20);
        assertEquals(512, count(full, Items.OAK_LOG), "with no room for the axe, no wood is used");
    }

    // Job 35: after the client's day_off command the villager does no work until the next day.
    @Test
    void aVillagerOnItsDayOffGathersNothingUntilTheNextDay() {
        Villager lumberjack = villager(0.5, 0.5, VillagerJob.LUMBERJACK);
        lumberjack.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42423_));
        world.clientPlayer("Boss", 0.5, 64, -4);
        // The day_off command arrives as a VillagerCommandPacket from a client player, addressed
        // by m_19879_.
        world.send(new VillagerCommandPacket(lumberjack.m_19879_(), "day_off", "", ""));
        world.level.addFreshEntity(new ItemEntity(world.level, 0.5, 64, 2, new ItemStack(Items.OAK_LOG)));
        // Ticks up to game time 23990, just short of the 24000 day boundary; the log stays on the
        // ground until the next 20 ticks cross into the new day.
        world.tick(23990 - (int) world.level.getGameTime());
        assertEquals(0, count(lumberjack, Items.OAK_LOG));
        world.tick(20);
        assertEquals(1, count(lumberjack, Items.OAK_LOG));
    }

    @Test
    void cooksCookOneItemATurnAtANearbyFurnaceAndBakeCakeWithoutOne() {
        set(2, 64, 0, Blocks.FURNACE);
        // The cook has 2 beef and a furnace 1.5 blocks away; the chef 12 blocks away has to walk
        // to it; the butcher at x 40 has no furnace nearby and bakes from its four ingredient
        // stacks.
        Villager cook = broke(0.5, 0.5, VillagerJob.COOK, new ItemStack(Items.BEEF, 2));
        Villager walker = broke(0.5, 12.5, VillagerJob.CHEF, new ItemStack(Items.BEEF));
        Villager baker = broke(40.5, 0.5, VillagerJob.BUTCHER, new ItemStack(Items.f_42405_, 3),
            new ItemStack(Items.f_42501_, 2), new ItemStack(Items.f_42521_), new ItemStack(Items.f_42455_, 3));
        world.tick(400);
        // After 400 ticks only one beef is cooked, and the second only after another 400, so one
        // item is done per turn.
        assertEquals(1, count(cook, Items.BEEF));
        assertEquals(1, count(cook, Items.COOKED_BEEF));
        assertEquals("Preparing food at Furnace", task(walker));
        assertTrue(walker.getZ() < 12.5);
        // Baking uses up all four ingredients and yields one f_42502_ and three f_42446_.
        assertEquals(1, count(baker, Items.f_42502_));
        assertEquals(3, count(baker, Items.f_42446_));
        for (Item used : new Item[] {Items.f_42405_, Items.f_42501_, Items.f_42521_, Items.f_42455_}) assertEquals(0, count(baker, used));
        world.tick(400);
        assertEquals(2, count(cook, Items.COOKED_BEEF));
    }

    @Test
    void buyersPayWhatTheyCanAffordAndOnlyWhileFreeAndShortOfStock() {
        // The seller holds 20 beef; poor has 2 of f_42616_, stocked already has 8 beef, busy is
        // marked as hiding, and distant stands 20 blocks away.
        Villager seller = broke(0.5, 0.5, VillagerJob.CIVILIAN, new ItemStack(Items.BEEF, 20));
        Villager poor = broke(2.5, 0.5, VillagerJob.COOK, new ItemStack(Items.f_42616_, 2));
        Villager stocked = broke(0.5, 2.5, VillagerJob.COOK, new ItemStack(Items.BEEF, 8), new ItemStack(Items.f_42616_, 9));
        Villager busy = villager(-1.5, 0.5, VillagerJob.COOK);
        busy.getPersistentData().putString("dmz_current_task", "Hiding from a thug");
        busy.getPersistentData().putLong("dmz_next_ambient_talk", Long.MAX_VALUE); // no idle talk replaces that task
        Villager distant = villager(20.5, 0.5, VillagerJob.COOK);
        world.tick(199);

        // Poor ends with 2 beef and no currency, one per beef; stocked and busy buy nothing, so
        // the seller goes from 20 to 18 beef and gains 2.
        assertEquals(2, count(poor, Items.BEEF));
        assertEquals(0, count(poor, Items.f_42616_));
        assertEquals(8, count(stocked, Items.BEEF));
        assertEquals(0, count(busy, Items.BEEF));
        assertEquals(18, count(seller, Items.BEEF));
        assertEquals(2, count(seller, Items.f_42616_));
        // The distant cook sets out toward the seller rather than trading from 20 blocks away.
        assertEquals("Going to buy supplies from " + seller.getName().getString(), task(distant));
        assertTrue(distant.getX() < 20.5);
    }
}
