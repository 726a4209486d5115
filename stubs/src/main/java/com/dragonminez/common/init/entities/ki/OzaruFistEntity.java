// Stand-in for the other mod's great-ape fist: a short rush launched as soon as it is set up.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class OzaruFistEntity extends AbstractKiProjectile {
    public static final EntityType<OzaruFistEntity> TYPE = new EntityType<>(null, 1.0F, 1.0F, "Oozaru Fist");

    public OzaruFistEntity(Level level, LivingEntity owner) { super(TYPE, level); }

    public void setupOzaruFist(LivingEntity owner, float damage, float speed) {
        setup(owner, damage, speed);
        fireHability(20);
    }
}
