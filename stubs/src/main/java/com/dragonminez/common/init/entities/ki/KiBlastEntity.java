// Stand-in for the other mod's ki blast (also its large spirit-bomb form).
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class KiBlastEntity extends AbstractKiProjectile {
    public KiBlastEntity(EntityType<? extends KiBlastEntity> type, Level level) { super(type, level); }

    /**
     * The colours and size go unused here, unlike in the mod's blast.
     */
    public void setupKiBlastPlayer(LivingEntity owner, float damage, float speed, int primary, int secondary, int border, float size) { setup(owner, damage, speed); }

    public void setupKiGenkiPlayer(LivingEntity owner, float damage, float speed) { setup(owner, damage, speed); }
}
