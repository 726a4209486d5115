// Stand-in for the other mod's space pod, a vehicle with a hatch.
package com.dragonminez.common.init.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class SpacePodEntity extends PathfinderMob {
    private boolean openNave;

    public SpacePodEntity(EntityType<? extends SpacePodEntity> type, Level level) { super(type, level); }

    public void setOpenNave(boolean open) { openNave = open; }
    public boolean isOpenNave() { return openNave; }
}
