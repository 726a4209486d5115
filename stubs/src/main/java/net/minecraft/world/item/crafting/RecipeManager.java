// Stand-in for Minecraft's recipe manager, holding the game's smelting recipe for raw beef.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class RecipeManager {
    /**
     * Holds only the beef smelting recipe; the game loads every recipe from data packs.
     */
    private final List<Recipe<?>> recipes = List.of(
            new Recipe<>(new ResourceLocation("minecraft", "cooked_beef"), RecipeType.f_44108_, Ingredient.of(Items.BEEF), new ItemStack(Items.COOKED_BEEF)));

    @SuppressWarnings("unchecked")
    public <C extends SimpleContainer> Optional<Recipe<C>> m_44015_(RecipeType<?> type, C container, Level level) {
        for (Recipe<?> recipe : recipes) {
            if (recipe.type() == type && ((Recipe<C>) recipe).matches(container)) return Optional.of((Recipe<C>) recipe);
        }
        return Optional.empty();
    }

    public Collection<Recipe<?>> m_44051_() { return recipes; }
}
