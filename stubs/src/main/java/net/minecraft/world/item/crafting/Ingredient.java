// Stand-in for Minecraft's recipe ingredient: matches stacks of one item.
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    private final Item item;

    private Ingredient(Item item) { this.item = item; }

    /**
     * Takes a single item, unlike Minecraft's of, which accepts any number of items.
     */
    public static Ingredient of(Item item) { return new Ingredient(item); }

    @Override public boolean test(ItemStack stack) { return stack != null && stack.m_150930_(item); }
}
