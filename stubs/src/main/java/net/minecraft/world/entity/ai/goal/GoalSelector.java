// Stand-in for Minecraft's goal selector. Each tick it stops running goals that may not continue,
// starts goals that may start when every flag they need is free or held by a goal of a worse
// (higher) priority, which is then stopped, and ticks the running goals. Goals with no flags run
// beside the others.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class GoalSelector {
    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Wrapped> goals = new ArrayList<>();
    private final Map<Goal.Flag, Wrapped> locks = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { goals.add(new Wrapped(priority, goal)); }

    public void tick() {
        for (Wrapped wrapped : goals) if (wrapped.running && !wrapped.goal.m_8045_()) stop(wrapped);
        for (Wrapped wrapped : goals) {
            if (wrapped.running || !free(wrapped) || !wrapped.goal.m_8036_()) continue;
            for (Goal.Flag flag : wrapped.goal.getFlags()) {
                Wrapped holder = locks.get(flag);
                if (holder != null) stop(holder);
                locks.put(flag, wrapped);
            }
            wrapped.running = true;
            wrapped.goal.m_8056_();
        }
        for (Wrapped wrapped : goals) if (wrapped.running) wrapped.goal.m_8037_();
    }

    private boolean free(Wrapped candidate) {
        for (Goal.Flag flag : candidate.goal.getFlags()) {
            Wrapped holder = locks.get(flag);
            if (holder != null && holder.priority <= candidate.priority) return false;
        }
        return true;
    }

    private void stop(Wrapped wrapped) {
        wrapped.running = false;
        wrapped.goal.m_8041_();
        locks.values().removeIf(holder -> holder == wrapped);
    }
}
