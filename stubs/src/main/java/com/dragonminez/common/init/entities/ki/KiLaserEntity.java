// Stand-in for the other mod's ki laser.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiLaserEntity extends AbstractKiProjectile {
    public static final EntityType<KiLaserEntity> TYPE = new EntityType<>(null, 0.5F, 0.5F, "Ki Laser");

    public KiLaserEntity(Level level, LivingEntity owner) { super(TYPE, level); }

    public void setupKiMakkankosanpoPlayer(LivingEntity owner, float damage, float speed) { setup(owner, damage, speed); }

    public void setupKiDodonpaPlayer(LivingEntity owner, float damage, float speed) { setup(owner, damage, speed); }

    /**
     * The colours go unused here, unlike in the mod's laser.
     */
    public void setupKiLaserPlayer(LivingEntity owner, float damage, float speed, int primary, int secondary, int border) { setup(owner, damage, speed); }
}
