// Stand-in for Minecraft's retaliation goal: targets the last mob that hurt this one.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private int handledTimestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        return attacker != null && attacker.m_6084_() && mob.m_21213_() != handledTimestamp;
    }

    /**
     * Keeps any living target; the game's target goals also drop one beyond follow range.
     */
    @Override public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override public void m_8056_() {
        handledTimestamp = mob.m_21213_();
        mob.m_6710_(mob.m_21188_());
    }
}
