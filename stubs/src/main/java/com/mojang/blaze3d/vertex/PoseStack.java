// Stand-in for the renderer's transform stack; nothing is drawn, so only the nesting is kept.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

public class PoseStack {
    private int depth;

    public void m_85836_() { depth++; }

    public void m_85849_() {
        if (depth == 0) throw new IllegalStateException("Pose stack popped more than pushed");
        depth--;
    }

    public void m_252880_(float x, float y, float z) {}

    public void m_85841_(float x, float y, float z) {}

    public void m_252781_(Quaternionf rotation) {}

    public int depth() { return depth; }
}
