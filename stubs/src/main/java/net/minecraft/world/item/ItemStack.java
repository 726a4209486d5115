// Stand-in for Minecraft's item stack: an item, a count, an optional NBT tag and a custom name.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public Item getItem() { return m_41720_(); }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }
    public void m_41774_(int amount) { m_41764_(count - amount); }
    public boolean m_41619_() { return item == Items.AIR || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }

    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean is(Item other) { return m_150930_(other); }
    public boolean m_204117_(TagKey<Item> tagKey) { return !m_41619_() && item.is(tagKey); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }
    public ItemStack copy() { return m_41777_(); }

    public ItemStack m_255036_(int count) {
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** Stacks that carry a tag (named or written items) do not stack. */
    public int getMaxStackSize() { return tag == null ? 64 : 1; }

    public boolean hasTag() { return tag != null && !tag.m_128456_(); }
    public CompoundTag getTag() { return tag; }
    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack setHoverName(Component name) {
        getOrCreateTag().m_128365_("display", new CompoundTag());
        // Stores the plain string; the game writes the name as JSON text.
        tag.m_128469_("display").m_128359_("Name", name.getString());
        return this;
    }

    /** The custom name, or the item's id path. */
    public Component m_41786_() {
        if (tag != null && !tag.m_128469_("display").m_128461_("Name").isEmpty()) return Component.m_237113_(tag.m_128469_("display").m_128461_("Name"));
        // Falls back to the id path; the game shows the item's translated name.
        return Component.m_237113_(ForgeRegistries.ITEMS.getKey(m_41720_()).getPath());
    }
    public Component getHoverName() { return m_41786_(); }

    public FoodProperties getFoodProperties(LivingEntity entity) { return m_41619_() ? null : item.food(); }

    /** The saved form: item id, count and tag. */
    public CompoundTag save(CompoundTag out) {
        out.m_128359_("id", ForgeRegistries.ITEMS.getKey(m_41720_()).toString());
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack of(CompoundTag saved) {
        Item item = ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(saved.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", 10)) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    @Override public String toString() { return m_41613_() + " " + ForgeRegistries.ITEMS.getKey(m_41720_()); }
}
