// Stand-in for Minecraft's player: profile, inventory, game mode and permission level. The other
// mod's stats capability is attached to every player, as that mod does when a player is created.
// Each tick posts Forge's player tick events around the living tick, and the player picks up
// items it touches.
package net.minecraft.world.entity.player;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private int permissionLevel;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
        capabilities.put(StatsCapability.INSTANCE, new StatsData());
    }

    public GameProfile m_36316_() { return profile; }
    public GameProfile getGameProfile() { return m_36316_(); }

    /** A player is called by its profile name. */
    @Override public net.minecraft.network.chat.Component m_7755_() { return net.minecraft.network.chat.Component.m_237113_(profile.getName()); }

    public Inventory getInventory() { return inventory; }

    /** Shows the message in the chat, or above the hotbar. */
    public abstract void m_5661_(Component message, boolean actionBar);
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    /** The stand-in's players all play in survival mode. */
    public boolean m_7500_() { return false; }
    public boolean m_5833_() { return false; }

    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** Movement speed is not simulated, so sprinting changes nothing. */
    public void setSprinting(boolean sprinting) {}

    /** Drops the stack at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean thrown) {
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        level().m_7967_(item);
        return item;
    }

    @Override protected void die() {}

    /** The game keeps a player's own inventory in step, and the other mod its stats. */
    @Override public void syncFrom(Entity source) {
        super.syncFrom(source);
        if (!(source instanceof Player player)) return;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) inventory.setItem(slot, player.inventory.m_8020_(slot).m_41777_());
        getCapability(StatsCapability.INSTANCE).ifPresent(stats -> player.getCapability(StatsCapability.INSTANCE).ifPresent(stats::copyFrom));
    }

    @Override public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        if (!level().f_46443_ && m_6084_()) {
            for (ItemEntity item : level().m_6443_(ItemEntity.class, m_20191_().m_82400_(1.0), ItemEntity::canBePickedUp)) {
                if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(this, item))) continue;
                if (inventory.add(item.m_32055_())) item.discard();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
