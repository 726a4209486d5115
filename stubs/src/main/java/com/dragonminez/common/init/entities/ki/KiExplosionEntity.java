// Stand-in for the other mod's ki explosion: it bursts around its owner when fired, through the
// level's explosion (and so Forge's detonate event), breaking blocks only while its block
// destruction is enabled.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiExplosionEntity extends AbstractKiProjectile {
    public static final EntityType<KiExplosionEntity> TYPE = new EntityType<>(null, 1.0F, 1.0F, "Ki Explosion");

    private float size;

    public KiExplosionEntity(Level level, LivingEntity owner) { super(TYPE, level); }

    public void setupExplosionPlayer(LivingEntity owner, float damage, float size, int primary, int secondary, int border) {
        setup(owner, damage, 0.1F);
        this.size = size;
        setPos(owner.getX(), owner.getY(), owner.getZ());
    }

    @Override public void fireHability(int lifetime) {
        super.fireHability(lifetime);
        level().explode(this, m_19749_(), getX(), getY(), getZ(), size, damage(), blockDestruction());
        discard();
    }
}
