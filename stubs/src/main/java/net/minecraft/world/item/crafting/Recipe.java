// Stand-in for Minecraft's recipe: an id, a type, its ingredients and its result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Recipe<C extends SimpleContainer> {
    private final ResourceLocation id;
    private final RecipeType<?> type;
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * Takes a single ingredient; the game's crafting recipes can take up to nine.
     */
    public Recipe(ResourceLocation id, RecipeType<?> type, Ingredient ingredient, ItemStack result) {
        this.id = id;
        this.type = type;
        this.ingredients = List.of(ingredient);
        this.result = result;
    }

    public ResourceLocation m_6423_() { return id; }
    public RecipeType<?> type() { return type; }
    public List<Ingredient> m_7527_() { return ingredients; }
    public ItemStack m_8043_(RegistryAccess access) { return result; }

    public boolean matches(C container) { return ingredients.get(0).test(container.m_8020_(0)); }
}
