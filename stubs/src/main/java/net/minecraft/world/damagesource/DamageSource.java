// Stand-in for Minecraft's damage source: a type, the entity that dealt it directly and the entity
// behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public Entity m_7639_() { return causing; }
    public Entity getEntity() { return m_7639_(); }
    public Entity m_7640_() { return direct; }

    public boolean is(ResourceKey<DamageType> other) { return type.equals(other); }
}
