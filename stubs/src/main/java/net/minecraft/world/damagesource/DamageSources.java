// Stand-in for Minecraft's damage source factory.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DamageSources {
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource mobAttack(LivingEntity mob) { return m_269333_(mob); }

    public DamageSource fall() { return new DamageSource(DamageTypes.FALL, null, null); }

    public DamageSource genericKill() { return new DamageSource(DamageTypes.GENERIC_KILL, null, null); }

    /**
     * Always the explosion type here; Minecraft uses player explosion when both entities are
     * given.
     */
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(DamageTypes.EXPLOSION, direct, causing); }
}
