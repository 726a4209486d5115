// Stand-in for Minecraft's item list: the items the mod's code and its runs use, registered under
// their game ids with their food values and tags.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item f_42616_ = register("emerald", new Item());
    public static final Item OAK_LOG = register("oak_log", new Item(null, "minecraft:logs"));
    public static final Item OAK_PLANKS = register("oak_planks", new Item(null, "minecraft:planks"));
    public static final Item f_42405_ = register("wheat", new Item(null, "forge:crops"));
    public static final Item BEEF = register("beef", new Item(new FoodProperties(3), "forge:raw_meats"));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new FoodProperties(8)));
    public static final Item BREAD = register("bread", new Item(new FoodProperties(5)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new FoodProperties(4)));
    public static final Item f_42501_ = register("sugar", new Item());
    /**
     * Every untagged stack here holds 64; in the game eggs and empty buckets stack to 16, and
     * milk, cake, tools, helmets and writable books to 1.
     */
    public static final Item f_42521_ = register("egg", new Item());
    public static final Item f_42455_ = register("milk_bucket", new Item());
    public static final Item f_42502_ = register("cake", new Item());
    public static final Item f_42446_ = register("bucket", new Item());
    public static final Item f_42420_ = register("wooden_sword", new Item());
    public static final Item f_42422_ = register("wooden_pickaxe", new Item());
    public static final Item f_42423_ = register("wooden_axe", new Item());
    public static final Item f_42424_ = register("wooden_hoe", new Item());
    public static final Item GOLDEN_HELMET = register("golden_helmet", new Item());
    public static final Item LEAD = register("lead", new Item());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item());

    private Items() {}

    private static Item register(String id, Item item) { return ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item); }

    public static void bootstrap() {}
}
