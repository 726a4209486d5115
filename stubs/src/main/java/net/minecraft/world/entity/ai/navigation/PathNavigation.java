// Stand-in for Minecraft's path navigation: walks the mob straight toward its destination, a
// bounded step each tick, and stops short of blocks it cannot walk into.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        destination = new Vec3(x, y, z);
        this.speed = speed;
        // Always true here; the game's moveTo returns false when it finds no path.
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) { return m_26519_(x, y, z, speed); }

    public boolean m_5624_(Entity entity, double speed) { return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }
    public boolean moveTo(Entity entity, double speed) { return m_5624_(entity, speed); }

    public void m_26573_() { destination = null; }
    public void stop() { m_26573_(); }

    public boolean m_26571_() { return destination == null; }

    public BlockPos m_26567_() { return destination == null ? null : BlockPos.containing(destination.x, destination.y, destination.z); }

    public void tick() {
        mob.f_19862_ = false;
        if (destination == null) return;
        Vec3 offset = destination.m_82546_(mob.m_20182_());
        double distance = Math.sqrt(offset.x * offset.x + offset.y * offset.y + offset.z * offset.z);
        if (distance < 0.5) {
            destination = null;
            return;
        }
        Vec3 step = offset.m_82490_(Math.min(distance, 0.25 * speed) / distance);
        BlockPos next = BlockPos.containing(mob.m_20185_() + step.x, mob.m_20186_() + step.y, mob.m_20189_() + step.z);
        if (!mob.m_9236_().m_8055_(next).m_60812_(mob.m_9236_(), next).m_83281_()) {
            mob.f_19862_ = true;
            return;
        }
        // Sets the position directly; the game instead drives the mob through its move control.
        mob.setPos(mob.m_20185_() + step.x, mob.m_20186_() + step.y, mob.m_20189_() + step.z);
    }
}
