// Stand-in for the game's text box: focused by a click, it takes typed characters up to its
// maximum length, as long as the text stays acceptable to its filter; backspace deletes the last
// character.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() { return value; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        focused = m_5953_(mouseX, mouseY);
        return focused;
    }

    @Override public boolean m_5534_(char character, int modifiers) {
        if (!focused) return false;
        // Characters are always appended at the end here; the game's box inserts at its cursor and
        // replaces any selection.
        String next = value + character;
        if (next.length() <= maxLength && filter.test(next)) value = next;
        return true;
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        String next = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        if (filter.test(next)) value = next;
        return true;
    }

    @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, 0xFFE0E0E0, true);
    }
}
