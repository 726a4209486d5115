// Stand-in for the other mod's space pod, a vehicle with a hatch.
package com.dragonminez.common.init.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class SpacePodEntity extends PathfinderMob {
    public SpacePodEntity(EntityType<? extends SpacePodEntity> type, Level level) { super(type, level); }

    /** The hatch is only drawn, which the stand-in does not do. */
    public void setOpenNave(boolean open) {}
}
