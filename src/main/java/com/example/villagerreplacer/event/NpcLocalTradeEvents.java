/*
 * Runs a small economy among the villagers of each server level. Each villager that passes the two
 * entity checks gets a one-time stock of the currency item. Then, unless it has a day off, it may
 * gather lumber, cook, craft a missing work tool or buy job supplies from the nearest villager
 * that holds them. levelTick is the only entry point, and the other methods are reached from it
 * directly or through seekTrade, tickCrafting and tickCooking. State lives in each villager's
 * persistent data tag: the wallet, day-off, crafting and last-trade keys, plus a current-task text
 * that busy() reads back. Work is spread out by staggering each villager on its entity id modulo a
 * period.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the Forge event bus, so the annotated static method is found without manual
 * registration.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcLocalTradeEvents {
    /**
     * Keys in each villager's persistent tag: WALLET marks the one-time currency grant, LAST_TRADE
     * holds the tick of the last trade on either side, CRAFTING routes the villager into
     * tickCrafting, and the two day-off keys hold the flag and the day number it belongs to.
     */
    private static final String WALLET = "dmz_wallet_initialized";
    private static final String LAST_TRADE = "dmz_last_local_trade";
    private static final String CRAFTING = "dmz_local_trade_crafting";
    private static final String DAY_OFF = "dmz_day_off";
    private static final String DAY_OFF_DAY = "dmz_day_off_day";

    /**
     * Item tags matched by id; because they are only looked up by name, a tag that no loaded data
     * defines matches no item.
     */
    private static final TagKey<Item> HERBS = itemTag("vital_herbs", "herbs");
    private static final TagKey<Item> CROPS = itemTag("forge", "crops");
    private static final TagKey<Item> VEGETABLES = itemTag("forge", "vegetables");
    private static final TagKey<Item> FRUITS = itemTag("forge", "fruits");
    private static final TagKey<Item> RAW_MEATS = itemTag("forge", "raw_meats");
    private static final TagKey<Item> SEEDS = itemTag("minecraft", "seeds");
    private static final TagKey<Item> LOGS = itemTag("minecraft", "logs");
    private static final TagKey<Item> PLANKS = itemTag("minecraft", "planks");

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on server levels does work; client levels and the START phase return
        // at once.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // now is read once per level tick and shared by every schedule and cooldown check below.
        long now = level.m_46467_();
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager villager) || !villager.m_6084_() || villager.m_6162_()) continue;
            initializeWallet(villager);
            // A villager on its day off does none of the work below that day.
            if (onDayOff(villager, now)) continue;
            // Lumber pickup runs before the crafting check, so wood gathered this tick already
            // counts toward the three-unit threshold.
            collectLumberStock(level, villager);
            VillagerCivilizationData.initialize(villager);
            VillagerJob job = VillagerCivilizationData.getJob(villager);
            // Cooking jobs run tickCooking once every 400 ticks at an offset taken from the entity
            // id; for id 1234 that is when now % 400 equals 34, and floorMod keeps the offset in
            // 0..399 for negative ids.
            if ((job == VillagerJob.CHEF || job == VillagerJob.COOK || job == VillagerJob.BUTCHER)
                && now % 400L == Math.floorMod(villager.m_19879_(), 400)) tickCooking(level, villager);
            // Three plank units cover either tool recipe (two for a weaponsmith, three otherwise),
            // so reaching that without a tool switches the villager to crafting.
            if (needsWorkTool(job) && !hasWorkTool(villager, job) && woodUnits(villager) >= 3)
                villager.getPersistentData().m_128379_(CRAFTING, true);
            // While CRAFTING is set the villager does no trading; tickCrafting clears the flag
            // when it crafts, when wood or room runs short, or when it finds the tool already
            // present.
            if (villager.getPersistentData().m_128471_(CRAFTING)) { tickCrafting(level, villager); continue; }
            // Each villager gets its own trade slot every 100 ticks, with a cooldown after a trade
            if (now % 100L != Math.floorMod(villager.m_19879_(), 100)) continue;
            // Sellers are stamped too, so a seller stamped at tick 5020 whose own slot falls at
            // 5057 skips that buying slot.
            if (now - villager.getPersistentData().m_128454_(LAST_TRADE) < 100L) continue;
            // Buying needs a purchasing job, at least one currency item, no task text that busy()
            // matches, and either fewer than 8 wanted items in total or a missing tool.
            if (isPurchasingJob(job) && emeralds(villager) > 0 && !busy(villager)
                && (wantedStockCount(job, villager) < 8 || needsWorkTool(job) && !hasWorkTool(villager, job)))
                seekTrade(level, villager, job, now);
        }
    }

    /**
     * The flag is written before the 64 items are added, so the grant is never repeated, whatever
     * amount fits.
     */
    private static void initializeWallet(Villager villager) {
        if (villager.getPersistentData().m_128471_(WALLET)) return;
        villager.getPersistentData().m_128379_(WALLET, true);
        villager.m_35311_().m_19173_(new ItemStack(Items.f_42616_, 64));
    }

    /**
     * The day_off command sets the flag; the day it is first seen here is stored, and the flag is
     * cleared once the next Minecraft day (24000 ticks) begins.
     */
    private static boolean onDayOff(Villager villager, long now) {
        CompoundTag data = villager.getPersistentData();
        if (!data.m_128471_(DAY_OFF)) return false;
        if (!data.m_128441_(DAY_OFF_DAY)) data.m_128356_(DAY_OFF_DAY, now / 24000L);
        // For example, now 50000 stores day 2, and the villager stays off until now reaches 72000.
        if (data.m_128454_(DAY_OFF_DAY) == now / 24000L) return true;
        data.m_128473_(DAY_OFF);
        data.m_128473_(DAY_OFF_DAY);
        return false;
    }

    /**
     * Chooses the closest other villager within a 32-block expansion of the buyer's box whose
     * stock matches, comparing by squared distance. needWood limits the goods to logs and planks
     * only when a tool is missing and fewer than three units are held; with three or more,
     * levelTick has already switched to crafting.
     */
    private static void seekTrade(ServerLevel level, Villager villager, VillagerJob job, long now) {
        boolean needWood = needsWorkTool(job) && !hasWorkTool(villager, job) && woodUnits(villager) < 3;
        Villager seller = level.m_6443_(Villager.class,
                villager.m_20191_().m_82400_(32D),
                    candidate -> candidate != villager && candidate.m_6084_() && !candidate.m_6162_()
                        && (needWood ? hasWoodStock(candidate) : hasWantedStock(job, candidate))).stream()
                .min(Comparator.comparingDouble(villager::m_20280_)).orElse(null);
        if (seller == null) {
            villager.getPersistentData().m_128359_("dmz_current_task", "Looking around town for job supplies");
            return;
        }
        // 3.2 squared is 10.24, compared with the squared distance; a farther seller is walked to,
        // and since seekTrade runs only on the buyer's 100-tick slot, the path is renewed at that
        // pace until the buyer is in range.
        if (villager.m_20280_(seller) > 3.2D * 3.2D) {
            villager.m_21573_().m_5624_(seller, 0.85D);
            villager.m_21563_().m_24960_(seller, 30.0F, 30.0F);
            villager.getPersistentData().m_128359_("dmz_current_task", "Going to buy supplies from " + seller.m_7755_().getString());
            return;
        }
        executeTrade(villager, seller, job, now, needWood);
    }

    /**
     * The first qualifying seller slot decides: if that stack is unaffordable or nothing fits in
     * the buyer's inventory, the method returns with no trade rather than trying later slots.
     */
    private static void executeTrade(Villager villager, Villager seller, VillagerJob job, long now, boolean needWood) {
        for (int i = 0; i < seller.m_35311_().m_6643_(); i++) {
            ItemStack wanted = seller.m_35311_().m_8020_(i);
            boolean valid = needWood ? (wanted.m_204117_(LOGS) || wanted.m_204117_(PLANKS)) : wantedBy(job, wanted);
            if (!valid) continue;
            int price = unitPrice(wanted);
            // With 10 currency items and a herb-tagged stack of 16 priced at 3, amount is min(4,
            // min(16, 3)) = 3.
            int amount = Math.min(4, Math.min(wanted.m_41613_(), emeralds(villager) / price));
            if (amount <= 0) return;
            ItemStack purchase = wanted.m_41777_();
            purchase.m_41764_(amount);
            // What does not fit comes back as leftover, so only the accepted count is paid for and
            // taken from the seller; offering 3 at price 3 with 1 returned moves 2 items for 6
            // currency.
            int accepted = amount - villager.m_35311_().m_19173_(purchase).m_41613_();
            if (accepted <= 0) return;
            int total = accepted * price;
            villager.m_35311_().m_19170_(Items.f_42616_, total);
            seller.m_35311_().m_19173_(new ItemStack(Items.f_42616_, total));
            wanted.m_41774_(accepted);
            seller.m_35311_().m_6596_();
            villager.m_35311_().m_6596_();
            villager.getPersistentData().m_128356_(LAST_TRADE, now);
            seller.getPersistentData().m_128356_(LAST_TRADE, now);
            villager.getPersistentData().m_128359_("dmz_current_task", "Bought job supplies");
            seller.getPersistentData().m_128359_("dmz_current_task", "Sold supplies to " + villager.m_7755_().getString());
            // Buying wood for a tool job sets CRAFTING; if the buyer already has the tool,
            // tickCrafting clears the flag on its next run.
            if (needsWorkTool(job) && (purchase.m_204117_(LOGS) || purchase.m_204117_(PLANKS))) {
                villager.getPersistentData().m_128379_(CRAFTING, true);
            }
            villager.m_21573_().m_26573_();
            return;
        }
    }

    private static boolean hasWantedStock(VillagerJob job, Villager villager) {
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++)
            if (wantedBy(job, villager.m_35311_().m_8020_(i))) return true;
        return false;
    }

    /**
     * Sums item counts over all matching slots, not the number of stacks; levelTick compares the
     * total with 8.
     */
    private static int wantedStockCount(VillagerJob job, Villager villager) {
        int total = 0;
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (wantedBy(job, stack)) total += stack.m_41613_();
        }
        return total;
    }

    private static boolean hasWoodStock(Villager villager) { return woodUnits(villager) > 0; }

    // Counts wood in plank units; a log is worth four planks
    private static int woodUnits(Villager villager) {
        // Two logs and one plank give 2 * 4 + 1 = 9 units.
        int total = 0;
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (stack.m_204117_(PLANKS)) total += stack.m_41613_();
            else if (stack.m_204117_(LOGS)) total += stack.m_41613_() * 4;
        }
        return total;
    }

    private static boolean wantedBy(VillagerJob job, ItemStack stack) {
        // Empty stacks and the currency item are never wanted. A missing registry key leaves
        // namespace and path empty, so only the tag checks can match.
        if (stack.m_41619_() || stack.m_150930_(Items.f_42616_)) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String namespace = key == null ? "" : key.m_135827_();
        String path = key == null ? "" : key.m_135815_();
        boolean herb = stack.m_204117_(HERBS) || namespace.equals("vital_herbs") && path.endsWith("_seeds");
        boolean food = herb || stack.m_204117_(CROPS) || stack.m_204117_(VEGETABLES) || stack.m_204117_(FRUITS)
            || stack.m_204117_(RAW_MEATS) || stack.m_204117_(SEEDS) || isDelightFood(namespace, path, stack);
        // Jobs not named here want nothing. Seed, mining and smithing jobs also accept logs and
        // planks, which needWood buying relies on.
        return switch (job) {
            case CHEF, COOK, BUTCHER -> food;
            case ALCHEMIST, DOCTOR -> herb;
            case HERBOLOGIST -> stack.m_204117_(SEEDS) || path.endsWith("_seeds");
            case HORTICULTURIST, BOTANIST, FARMER -> stack.m_204117_(SEEDS) || path.endsWith("_seeds") || stack.m_204117_(LOGS) || stack.m_204117_(PLANKS);
            case MINER -> mineral(path, namespace) || stack.m_204117_(LOGS) || stack.m_204117_(PLANKS);
            case ARMORER, WEAPONSMITH, TOOLSMITH, BLACKSMITH -> smithMaterial(path) || stack.m_204117_(LOGS) || stack.m_204117_(PLANKS);
            default -> false;
        };
    }

    private static boolean mineral(String path, String namespace) {
        // Matches only items in the vital_herbs namespace.
        return namespace.equals("vital_herbs")
            && (path.contains("aura_crystal") || path.startsWith("green_slate")
            || path.equals("blue_ice_shard") || path.equals("polished_shell"));
    }

    private static boolean isDelightFood(String namespace, String path, ItemStack stack) {
        // The item must have food properties, checked with no entity, and come from one of the
        // listed namespaces; paths containing knife or stove are excluded.
        return stack.getFoodProperties(null) != null && switch (namespace) {
            case "farmersdelight", "vintagedelight", "nethersdelight", "brewinandchewin",
                "crabbersdelight", "farmersrespite", "fruitsdelight", "mynethersdelight",
                "aquaculturedelight", "cavedelight", "vanilladelight", "vital_delight", "mealmastery", "vital_herbs" ->
                !path.contains("knife") && !path.contains("stove");
            default -> false;
        };
    }

    private static boolean smithMaterial(String path) {
        return path.endsWith("_ingot") || path.endsWith("_nugget") || path.equals("coal")
            || path.equals("charcoal") || path.equals("diamond");
    }

    /**
     * Checks run in order, so the herb tag wins: a herb-tagged item whose path ends in _ingot
     * costs 3, not 2. Path checks ignore the namespace, and the price is never below 1, so the
     * division in executeTrade never divides by zero.
     */
    private static int unitPrice(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = key == null ? "" : key.m_135815_();
        if (stack.m_204117_(HERBS)) return 3;
        if (path.contains("aura_crystal") || path.equals("diamond")) return 4;
        if (path.endsWith("_ingot")) return 2;
        return 1;
    }

    private static int emeralds(Villager villager) {
        return villager.m_35311_().m_18947_(Items.f_42616_);
    }

    private static boolean isPurchasingJob(VillagerJob job) {
        return switch (job) {
            case CHEF, COOK, BUTCHER, ALCHEMIST, DOCTOR, HERBOLOGIST,
                HORTICULTURIST, BOTANIST, FARMER, MINER, ARMORER,
                WEAPONSMITH, TOOLSMITH, BLACKSMITH -> true;
            default -> false;
        };
    }

    private static boolean busy(Villager villager) {
        // A case-insensitive substring match on the current-task text, so "Defending the gate"
        // counts as busy.
        String task = villager.getPersistentData().m_128461_("dmz_current_task").toLowerCase();
        return task.contains("court") || task.contains("defend") || task.contains("fight")
            || task.contains("hiding") || task.contains("arrest") || task.contains("prisoner");
    }

    private static TagKey<Item> itemTag(String namespace, String path) {
        return ItemTags.create(new ResourceLocation(namespace, path));
    }

    private static void collectLumberStock(ServerLevel level, Villager villager) {
        // Only lumberjacks gather, once every 10 ticks at their id offset, and only from dropped
        // log or plank items within 3 blocks.
        if (VillagerCivilizationData.getJob(villager) != VillagerJob.LUMBERJACK) return;
        if (level.m_46467_() % 10L != Math.floorMod(villager.m_19879_(), 10)) return;
        List<ItemEntity> items = level.m_6443_(ItemEntity.class,
                villager.m_20191_().m_82400_(3.0D),
                item -> item.m_6084_() && (item.m_32055_().m_204117_(LOGS) || item.m_32055_().m_204117_(PLANKS)));
        for (ItemEntity itemEntity : items) {
            ItemStack stack = itemEntity.m_32055_();
            // Adding a copy leaves the dropped stack untouched until the picked count is known; it
            // is then shrunk, and the entity is removed if the stack is empty or else given the
            // remainder.
            ItemStack leftover = villager.m_35311_().m_19173_(stack.m_41777_());
            int picked = stack.m_41613_() - leftover.m_41613_();
            if (picked <= 0) continue;
            stack.m_41774_(picked);
            if (stack.m_41619_()) itemEntity.m_146870_(); else itemEntity.m_32045_(stack);
            villager.getPersistentData().m_128359_("dmz_current_task", "Stocking lumber for the village");
        }
    }

    /**
     * Called every tick while CRAFTING is set; finds the nearest crafting table within 18 blocks
     * across and 5 up or down, walks to it, then turns wood into one tool.
     */
    private static void tickCrafting(ServerLevel level, Villager villager) {
        VillagerJob job = VillagerCivilizationData.getJob(villager);
        if (!needsWorkTool(job) || hasWorkTool(villager, job)) {
            villager.getPersistentData().m_128379_(CRAFTING, false);
            return;
        }
        BlockPos table = nearestCraftingTable(level, villager.m_20183_(), 18);
        if (table == null) {
            villager.getPersistentData().m_128359_("dmz_current_task", "Looking for a crafting table");
            return;
        }
        // Squared distance 9 means 3 blocks from the table's top center. The path request is
        // renewed only every 10 ticks of the villager's own counter.
        if (villager.m_20275_(table.m_123341_() + .5D, table.m_123342_(), table.m_123343_() + .5D) > 9.0D) {
            if (villager.f_19797_ % 10 == 0) villager.m_21573_().m_26519_(table.m_123341_() + .5D, table.m_123342_(), table.m_123343_() + .5D, .9D);
            villager.getPersistentData().m_128359_("dmz_current_task", "Taking lumber to a crafting table");
            return;
        }
        // The job groups here mirror the suffix groups in hasWorkTool; weaponsmiths pay 2 units
        // and all other jobs 3.
        ItemStack tool = switch (job) {
            case WEAPONSMITH -> new ItemStack(Items.f_42420_);
            case LUMBERJACK -> new ItemStack(Items.f_42423_);
            case FARMER, HORTICULTURIST, BOTANIST -> new ItemStack(Items.f_42424_);
            default -> new ItemStack(Items.f_42422_);
        };
        // Running out of wood clears the flag so the villager returns to trading for more. With no
        // room for the tool, the flag clears before any wood is used.
        if (!villager.m_35311_().m_19183_(tool) || !consumeWood(villager, job == VillagerJob.WEAPONSMITH ? 2 : 3)) { villager.getPersistentData().m_128379_(CRAFTING, false); return; }
        villager.m_35311_().m_19173_(tool);
        villager.getPersistentData().m_128379_(CRAFTING, false);
        villager.getPersistentData().m_128359_("dmz_current_task", "Crafted a work tool; returning to work");
        villager.m_21573_().m_26573_();
    }


    /**
     * Makes at most one item per call. Slots are scanned in order, and the first slot with a
     * usable recipe either sends the villager walking to that station or is processed at once.
     */
    private static void tickCooking(ServerLevel level, Villager villager) {
        if (busy(villager)) return;
        // Stations are matched by a substring of the block id path, within 18 blocks across and 4
        // up or down; a missing station skips that recipe kind.
        BlockPos stove = nearestStation(level, villager.m_20183_(), 18, "furnace");
        BlockPos board = nearestStation(level, villager.m_20183_(), 18, "cutting_board");
        for (int slot = 0; slot < villager.m_35311_().m_6643_(); slot++) {
            ItemStack raw = villager.m_35311_().m_8020_(slot);
            if (raw.m_41619_()) continue;
            ItemStack output = ItemStack.f_41583_; BlockPos station = null;
            if (stove != null) {
                // The stove recipe is looked up with a container holding the slot's item.
                SimpleContainer input = new SimpleContainer(raw.m_255036_(1));
                output = level.m_7465_().m_44015_(RecipeType.f_44108_, input, level)
                    .map(recipe -> recipe.m_8043_(level.m_9598_()).m_41777_()).orElse(ItemStack.f_41583_);
                station = stove;
            }
            // Fall back to any cutting recipe whose first ingredient matches
            if (output.m_41619_() && board != null) {
                // Every loaded recipe is scanned, and the first match in iteration order wins.
                for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
                    if (!recipe.m_6423_().m_135815_().contains("cutting") || recipe.m_7527_().isEmpty()
                        || !recipe.m_7527_().get(0).test(raw) || recipe.m_8043_(level.m_9598_()).m_41619_()) continue;
                    output = recipe.m_8043_(level.m_9598_()).m_41777_(); station = board; break;
                }
            }
            if (output.m_41619_() || station == null) continue;
            // A station farther than 3.2 blocks ends this call with a walk, so later slots wait
            // until the villager arrives.
            if (villager.m_20275_(station.m_123341_() + .5D, station.m_123342_(), station.m_123343_() + .5D) > 3.2D * 3.2D) {
                villager.m_21573_().m_26519_(station.m_123341_() + .5D, station.m_123342_(), station.m_123343_() + .5D, .85D);
                villager.getPersistentData().m_128359_("dmz_current_task", "Preparing food at " + level.m_8055_(station).m_60734_().m_49954_().getString());
                return;
            }
            // With no room for the result the ingredient is kept, unless it is the last one and
            // frees its own slot.
            if (raw.m_41613_() > 1 && !villager.m_35311_().m_19183_(output)) continue;
            raw.m_41774_(1); villager.m_35311_().m_19173_(output); villager.m_35311_().m_6596_();
            villager.getPersistentData().m_128359_("dmz_current_task", "Cooked " + output.m_41786_().getString());
            return;
        }

        // Reached only when no slot produced anything this call. It needs 3, 2, 1 and 3 of four
        // fixed items, removes them and adds one item of one kind and three of another.
        if (villager.m_35311_().m_18947_(Items.f_42405_) >= 3 && villager.m_35311_().m_18947_(Items.f_42501_) >= 2
            && villager.m_35311_().m_18947_(Items.f_42521_) >= 1 && villager.m_35311_().m_18947_(Items.f_42455_) >= 3) {
            villager.m_35311_().m_19170_(Items.f_42405_, 3);
            villager.m_35311_().m_19170_(Items.f_42501_, 2);
            villager.m_35311_().m_19170_(Items.f_42521_, 1);
            villager.m_35311_().m_19170_(Items.f_42455_, 3);
            villager.m_35311_().m_19173_(new ItemStack(Items.f_42502_));
            villager.m_35311_().m_19173_(new ItemStack(Items.f_42446_, 3));
            villager.getPersistentData().m_128359_("dmz_current_task", "Baked a cake");
        }
    }

    /**
     * Scans (2r+1) squared times 9 positions; r = 18 gives 37 * 37 * 9 = 12321 blocks per call. On
     * equal distances the first position found is kept.
     */
    private static BlockPos nearestStation(ServerLevel level, BlockPos center, int radius, String token) {
        BlockPos best = null; double score = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
            if (key == null || !key.m_135815_().contains(token)) continue;
            double distance = pos.m_123331_(center); if (distance < score) { score = distance; best = pos.m_7949_(); }
        }
        return best;
    }

    /**
     * The same search as nearestStation but with a height of 11, so 37 * 37 * 11 = 15059 blocks at
     * radius 18, and it matches one block type instead of an id substring.
     */
    private static BlockPos nearestCraftingTable(ServerLevel level, BlockPos pos, int radius) {
        BlockPos best = null;
        double score = Double.MAX_VALUE;
        for (BlockPos probe : BlockPos.m_121940_(pos.m_7918_(-radius, -5, -radius), pos.m_7918_(radius, 5, radius))) {
            if (!level.m_8055_(probe).m_60713_(Blocks.f_50091_)) continue;
            double distance = probe.m_123331_(pos);
            if (distance < score) { score = distance; best = probe.m_7949_(); }
        }
        return best;
    }

    // Uses planks first, then whole logs (one log covers up to four plank units)
    private static boolean consumeWood(Villager villager, int amount) {
        int available = 0;
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (stack.m_204117_(PLANKS)) available += stack.m_41613_();
            else if (stack.m_204117_(LOGS)) available += stack.m_41613_() * 4;
        }
        // The total is checked first, so wood is never partly used when there is too little.
        if (available < amount) return false;
        int missing = amount;
        for (int i = 0; i < villager.m_35311_().m_6643_() && missing > 0; i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (!stack.m_204117_(PLANKS)) continue;
            int used = Math.min(missing, stack.m_41613_()); stack.m_41774_(used); missing -= used;
        }
        for (int i = 0; i < villager.m_35311_().m_6643_() && missing > 0; i++) {
            ItemStack stack = villager.m_35311_().m_8020_(i);
            if (!stack.m_204117_(LOGS)) continue;
            // Spending 3 units from 1 plank and 2 logs takes the plank, leaving 2 missing, then
            // removes one log; its 2 spare units are lost.
            stack.m_41774_(1); missing -= Math.min(4, missing);
        }
        villager.m_35311_().m_6596_();
        return true;
    }

    /**
     * Only these jobs are checked for and crafted a tool; any other job never enters crafting.
     */
    private static boolean needsWorkTool(VillagerJob job) {
        return job == VillagerJob.MINER || job == VillagerJob.LUMBERJACK || job == VillagerJob.TOOLSMITH
            || job == VillagerJob.BLACKSMITH || job == VillagerJob.WEAPONSMITH || job == VillagerJob.FARMER
            || job == VillagerJob.HORTICULTURIST || job == VillagerJob.BOTANIST;
    }

    /**
     * Suffixes are matched on registry paths in any namespace, so any item ending in _pickaxe
     * satisfies a miner, toolsmith or blacksmith. The held item is checked first, then every
     * inventory slot.
     */
    private static boolean hasWorkTool(Villager villager, VillagerJob job) {
        String needed = job == VillagerJob.WEAPONSMITH ? "_sword"
            : job == VillagerJob.LUMBERJACK ? "_axe"
            : job == VillagerJob.FARMER || job == VillagerJob.HORTICULTURIST || job == VillagerJob.BOTANIST ? "_hoe" : "_pickaxe";
        ResourceLocation held = ForgeRegistries.ITEMS.getKey(villager.m_21205_().m_41720_());
        if (held != null && held.m_135815_().endsWith(needed)) return true;
        for (int i = 0; i < villager.m_35311_().m_6643_(); i++) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(villager.m_35311_().m_8020_(i).m_41720_());
            if (key != null && key.m_135815_().endsWith(needed)) return true;
        }
        return false;
    }

    /**
     * Private constructor: the class holds only static handlers and helpers.
     */
    private NpcLocalTradeEvents() {}
}
