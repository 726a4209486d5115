// Stand-in for Minecraft's recipe types.
package net.minecraft.world.item.crafting;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<Recipe<?>> f_44108_ = new RecipeType<>();
}
