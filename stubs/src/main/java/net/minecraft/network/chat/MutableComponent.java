// Stand-in for Minecraft's styled chat text: its string is the text plus every appended part.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String text) { this.text = text; }

    /**
     * Replaces the single kept format; the game merges each format into the style, so two calls
     * combine.
     */
    public MutableComponent m_130940_(ChatFormatting style) { this.style = style; return this; }
    public MutableComponent withStyle(ChatFormatting style) { return m_130940_(style); }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(Component sibling) { return m_7220_(sibling); }

    public ChatFormatting style() { return style; }

    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
