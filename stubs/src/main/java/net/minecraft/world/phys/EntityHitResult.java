// Stand-in for Minecraft's ray hit on an entity, such as the one the crosshair points at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity) {
        super(Type.ENTITY);
        this.entity = entity;
    }

    public Entity m_82443_() { return entity; }
}
