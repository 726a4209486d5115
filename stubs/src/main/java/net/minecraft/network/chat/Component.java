// Stand-in for Minecraft's chat text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    static MutableComponent literal(String text) { return m_237113_(text); }

    static MutableComponent m_237119_() { return m_237113_(""); }
}
