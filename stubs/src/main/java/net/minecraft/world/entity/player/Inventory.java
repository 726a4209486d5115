// Stand-in for Minecraft's player inventory: 36 slots.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public Inventory() { super(36); }

    /** True when the whole stack fit. */
    public boolean add(ItemStack stack) { return m_19173_(stack).m_41619_(); }

    public ItemStack getItem(int slot) { return m_8020_(slot); }

    public int getContainerSize() { return m_6643_(); }
}
