// Stand-in for Minecraft's living entity: health, baby flag, equipment and a random source.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean baby;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public RandomSource m_217043_() { return random; }
    public RandomSource getRandom() { return m_217043_(); }

    public boolean m_6162_() { return baby; }
    public boolean isBaby() { return m_6162_(); }
    public void m_6863_(boolean baby) { this.baby = baby; }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.get(slot); }
}
