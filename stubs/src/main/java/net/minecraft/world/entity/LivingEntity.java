// Stand-in for Minecraft's living entity: attributes, health, the hurt and death sequence with
// Forge's events (attack, hurt, death, and the living tick event each tick), equipment, the
// attacker records and a random source.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private boolean baby;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.put(Attributes.f_22276_, new AttributeInstance(20.0));
        attributes.put(Attributes.f_22279_, new AttributeInstance(0.5));
        health = 20.0F;
    }

    public RandomSource m_217043_() { return random; }
    public RandomSource getRandom() { return m_217043_(); }

    public boolean m_6162_() { return baby; }
    public boolean isBaby() { return m_6162_(); }
    public void m_6863_(boolean baby) { this.baby = baby; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    /** Status effects are not part of the stand-in world, so none is ever active. */
    public Collection<MobEffectInstance> m_21220_() { return List.of(); }

    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(m_21233_(), health)); }
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }
    public float getMaxHealth() { return m_21233_(); }
    public void heal(float amount) { if (health > 0) m_21153_(health + amount); }

    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** The stand-in has no beds or nights, so nobody is ever asleep. */
    public boolean isSleeping() { return false; }
    public boolean m_5803_() { return isSleeping(); }
    public void m_5796_() {}

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public void m_6703_(LivingEntity attacker) {
        lastHurtByMob = attacker;
        lastHurtByMobTimestamp = f_19797_;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    /** The arm swing is only drawn by the game's renderer, which the stand-in does not have. */
    public void m_6674_(InteractionHand hand) {}
    public void swing(InteractionHand hand) { m_6674_(hand); }

    public void m_6074_() { m_6469_(level().m_269111_().genericKill(), Float.MAX_VALUE); }

    /**
     * The attack event may cancel the hit and the hurt event may change the amount. A hit within
     * the first half of the cool-down after the last one is ignored. Health reaching 0 posts the
     * death event; a death that no listener cancels ends the entity.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (level().f_46443_ || health <= 0 || isRemoved()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (f_19802_ > 10) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        f_19802_ = 20;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
            attacker.lastHurtMob = this;
        }
        health = Math.max(0, health - Math.max(0, hurt.getAmount()));
        if (health <= 0) {
            if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) health = Math.max(health, 1.0F);
            else die();
        }
        return true;
    }

    /** A dead mob is removed; players stay dead until they respawn. */
    protected void die() { discard(); }

    @Override public void syncFrom(Entity source) {
        super.syncFrom(source);
        if (!(source instanceof LivingEntity living)) return;
        attributes.forEach((attribute, instance) -> instance.copyFrom(living.m_21051_(attribute)));
        health = living.health;
        baby = living.baby;
    }

    /** Forge's living tick event comes first; a cancelled one skips the rest of the tick. */
    @Override public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        aiStep();
    }

    protected void aiStep() {}
}
