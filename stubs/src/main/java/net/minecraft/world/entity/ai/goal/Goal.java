// Stand-in for Minecraft's AI goal: may start, may continue, start, stop and tick, holding the
// control flags it needs.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    public abstract boolean m_8036_();

    public boolean m_8045_() { return m_8036_(); }

    public void m_8056_() {}

    public void m_8041_() {}

    public void m_8037_() {}

    public void m_7021_(EnumSet<Flag> flags) { this.flags = EnumSet.copyOf(flags); }

    public EnumSet<Flag> getFlags() { return flags; }
}
