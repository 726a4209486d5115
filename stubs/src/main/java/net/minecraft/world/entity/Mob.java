// Stand-in for Minecraft's mob: a target, goal and target selectors, navigation, a look control
// and line-of-sight sensing, run each tick after the living tick event.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    /** The game sets up a newly spawned mob here; the stand-in has nothing to set up. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, net.minecraft.nbt.CompoundTag tag) { return data; }

    public LivingEntity m_5448_() { return target; }
    public LivingEntity getTarget() { return m_5448_(); }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public void setTarget(LivingEntity target) { m_6710_(target); }

    public PathNavigation m_21573_() { return navigation; }
    public PathNavigation getNavigation() { return m_21573_(); }
    public LookControl m_21563_() { return lookControl; }
    public LookControl getLookControl() { return m_21563_(); }
    public Sensing m_21574_() { return sensing; }

    @Override protected void aiStep() {
        if (level().f_46443_) return;
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
    }
}
