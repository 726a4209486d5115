// Stand-in for the other mod's ki wave beam.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiWaveEntity extends AbstractKiProjectile {
    public static final EntityType<KiWaveEntity> TYPE = new EntityType<>(null, 1.0F, 1.0F, "Ki Wave");

    public KiWaveEntity(Level level, LivingEntity owner) { super(TYPE, level); }

    public void setupKiHamePlayer(LivingEntity owner, float damage, float speed, float size) { setup(owner, damage, speed); }

    /**
     * The size and colours go unused here, unlike in the mod's wave.
     */
    public void setupKiWavePlayer(LivingEntity owner, float damage, float speed, int primary, int secondary, float size) { setup(owner, damage, speed); }
}
