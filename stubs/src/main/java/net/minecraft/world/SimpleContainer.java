// Stand-in for Minecraft's simple inventory: a fixed number of item slots.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... items) { this.items = items.clone(); }

    public int m_6643_() { return items.length; }

    public ItemStack m_8020_(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /** Marks the contents changed; the stand-in saves nothing, so there is nothing to mark. */
    public void m_6596_() {}

    public int m_18947_(Item item) {
        int total = 0;
        for (ItemStack stack : items) if (stack.m_150930_(item)) total += stack.m_41613_();
        return total;
    }

    /** Takes up to count of the item from the slots in order and returns what was taken. */
    public ItemStack m_19170_(Item item, int count) {
        int taken = 0;
        for (ItemStack stack : items) {
            if (taken >= count || !stack.m_150930_(item)) continue;
            int used = Math.min(count - taken, stack.m_41613_());
            stack.m_41774_(used);
            taken += used;
        }
        return taken == 0 ? ItemStack.f_41583_ : new ItemStack(item, taken);
    }

    /**
     * Adds a copy of the stack, first onto stacks of the same item, then into empty slots, and
     * returns what did not fit.
     */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (ItemStack held : items) {
            if (rest.m_41619_()) break;
            if (!held.m_41619_() && held.m_150930_(rest.m_41720_()) && !held.hasTag() && !rest.hasTag()) {
                int moved = Math.min(rest.m_41613_(), held.getMaxStackSize() - held.m_41613_());
                held.m_41764_(held.m_41613_() + moved);
                rest.m_41774_(moved);
            }
        }
        for (int i = 0; i < items.length && !rest.m_41619_(); i++) {
            if (!items[i].m_41619_()) continue;
            items[i] = rest.m_255036_(Math.min(rest.m_41613_(), rest.getMaxStackSize()));
            rest.m_41774_(items[i].m_41613_());
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    /** True when some of the stack would fit: an empty slot, or a stack of the same item with room. */
    public boolean m_19183_(ItemStack stack) {
        for (ItemStack held : items) {
            if (held.m_41619_() || held.m_150930_(stack.m_41720_()) && !held.hasTag() && !stack.hasTag() && held.m_41613_() < held.getMaxStackSize()) return true;
        }
        return false;
    }

    public void m_6211_() { Arrays.fill(items, ItemStack.f_41583_); }

    /** The non-empty stacks as NBT, in slot order. */
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack stack : items) if (!stack.m_41619_()) list.add(stack.save(new CompoundTag()));
        return list;
    }

    /** Adds each listed stack as m_19173_ does, to what is already held. */
    public void m_7797_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.of(list.m_128728_(i));
            if (!stack.m_41619_()) m_19173_(stack);
        }
    }
}
