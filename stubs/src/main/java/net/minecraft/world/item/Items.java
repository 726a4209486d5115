// Stand-in for Minecraft's item list: the items the mod's code and its runs use, registered under
// their game ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item f_42616_ = register("emerald", new Item());

    private Items() {}

    private static Item register(String id, Item item) { return ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item); }

    public static void bootstrap() {}
}
