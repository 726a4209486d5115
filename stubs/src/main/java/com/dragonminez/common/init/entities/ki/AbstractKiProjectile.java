// Stand-in for the other mod's ki projectile. Set up from its owner (from the owner's eyes, along
// its look), it joins the owner's level when fired, flies a fixed step each tick for its
// lifetime, and hurts the first living entity it meets other than its owner with a damage source
// whose direct entity is the projectile and whose cause is the owner.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractKiProjectile extends Entity {
    private LivingEntity owner;
    private float damage;
    private float speed;
    private boolean blockDestruction = true;
    private int life;
    private Vec3 direction = Vec3.ZERO;

    protected AbstractKiProjectile(EntityType<?> type, Level level) { super(type, level); }

    protected void setup(LivingEntity owner, float damage, float speed) {
        this.owner = owner;
        this.damage = damage;
        this.speed = Math.max(0.1F, speed);
        this.direction = owner.getLookAngle();
        m_7678_(owner.getX(), owner.m_20188_() - 0.2, owner.getZ(), owner.getYRot(), owner.getXRot());
    }

    public Entity m_19749_() { return owner; }
    public float damage() { return damage; }
    public boolean blockDestruction() { return blockDestruction; }
    public void setBlockDestructionEnabled(boolean enabled) { blockDestruction = enabled; }

    /** Launches the projectile for the given number of ticks, joining the level if it has not yet. */
    public void fireHability(int lifetime) {
        life = Math.max(1, lifetime);
        if (level().m_6815_(getId()) != this) level().m_7967_(this);
    }

    @Override public void tick() {
        super.tick();
        if (life <= 0) return;
        setPos(getX() + direction.x * speed, getY() + direction.y * speed, getZ() + direction.z * speed);
        for (LivingEntity target : level().m_6443_(LivingEntity.class, m_20191_().m_82400_(0.5), entity -> entity != owner && entity.m_6084_())) {
            hit(target);
            return;
        }
        if (--life <= 0) expire();
    }

    protected void hit(LivingEntity target) {
        target.m_6469_(new DamageSource(DamageTypes.INDIRECT_MAGIC, this, owner), damage);
        discard();
    }

    protected void expire() { discard(); }
}
