// Stand-in for the other mod's dragon fist: a short rush launched as soon as it is set up.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SPDragonFistEntity extends AbstractKiProjectile {
    public static final EntityType<SPDragonFistEntity> TYPE = new EntityType<>(null, 1.0F, 1.0F, "Dragon Fist");

    public SPDragonFistEntity(Level level, LivingEntity owner) { super(TYPE, level); }

    public void setupDragonFist(LivingEntity owner, float damage, float speed) {
        setup(owner, damage, speed);
        fireHability(20);
    }
}
