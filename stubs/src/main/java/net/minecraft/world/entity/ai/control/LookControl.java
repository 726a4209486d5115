// Stand-in for Minecraft's look control: turns the mob to face what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity target, float maxYaw, float maxPitch) {
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        if (dx * dx + dz * dz > 1.0E-6) mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }

    public void setLookAt(Entity target, float maxYaw, float maxPitch) { m_24960_(target, maxYaw, maxPitch); }
}
