// Stand-in for Minecraft's block type.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    public BlockState m_49966_() { return defaultState; }

    /** The registry path in words: "crafting_table" reads "Crafting Table". */
    public Component m_49954_() {
        // Builds a literal name from the id; the game returns a translatable key for the client's
        // language.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        StringBuilder name = new StringBuilder();
        for (String word : (id == null ? "block" : id.getPath()).split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    @Override public String toString() { return String.valueOf(ForgeRegistries.BLOCKS.getKey(this)); }
}
