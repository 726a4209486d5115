// Stand-in for Minecraft's entity type: a factory with the type's size and name.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6F, 1.8F, "Player");
    /**
     * With a null factory, creating an item entity gives null here, while Minecraft's item type
     * creates one.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(null, 0.25F, 0.25F, "Item");
    public static final EntityType<Monster> ZOMBIE = new EntityType<>(Monster::new, 0.6F, 1.95F, "Zombie");
    public static final EntityType<Villager> f_20492_ = new EntityType<>(Villager::new, 0.6F, 1.95F, "Villager");

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width, height;
    private final String description;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height, String description) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.description = description;
    }

    /** Null for types that cannot be created this way, such as players. */
    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }
    public T create(Level level) { return m_20615_(level); }

    public float width() { return width; }
    public float height() { return height; }
    public String description() { return description; }
}
