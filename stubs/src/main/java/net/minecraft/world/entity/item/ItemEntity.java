// Stand-in for Minecraft's dropped item; players pick it up once its delay has passed.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack m_32055_() { return item; }
    public ItemStack getItem() { return m_32055_(); }
    public void m_32045_(ItemStack item) { this.item = item; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public boolean canBePickedUp() { return pickupDelay == 0 && !item.m_41619_(); }

    /**
     * Only counts down the pickup delay; unlike the game, the item never ages or despawns.
     */
    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
    }
}
