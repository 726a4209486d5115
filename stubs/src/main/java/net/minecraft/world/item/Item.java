// Stand-in for Minecraft's item type: its food value, if it is food, and the tags it belongs to
// (what the game's data packs declare).
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;

public class Item {
    private final FoodProperties food;
    private final Set<ResourceLocation> tags;

    public Item() { this(null); }

    public Item(FoodProperties food, String... tags) {
        this.food = food;
        this.tags = Set.of(java.util.Arrays.stream(tags).map(ResourceLocation::new).toArray(ResourceLocation[]::new));
    }

    public FoodProperties food() { return food; }

    public boolean is(TagKey<Item> tag) { return tags.contains(tag.location()); }
}
