// Stand-in for the game's screen: opened with a size, it runs its init, holds its widgets, ticks, draws
// them, and passes clicks, key presses and typed characters to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    public Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) { this.title = title; }

    /**
     * Unlike the game's Forge-patched screen, no ScreenEvent.Init events are posted around the
     * init here.
     */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() {}

    /** Rebuilds the widgets: clears them and runs the init again. */
    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    /** Called once a client tick while the screen is open. */
    public void m_86600_() {}

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        f_169369_.add(widget);
        return widget;
    }

    protected void m_169413_() {
        children.clear();
        f_169369_.clear();
    }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(f_169369_)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) if (child.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    /**
     * Escape does not close the screen here, and keys go to each child in turn rather than only to
     * the focused one.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        for (GuiEventListener child : List.copyOf(children)) if (child.m_7933_(keyCode, scanCode, modifiers)) return true;
        return false;
    }

    @Override public boolean m_5534_(char character, int modifiers) {
        for (GuiEventListener child : List.copyOf(children)) if (child.m_5534_(character, modifiers)) return true;
        return false;
    }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public boolean m_7043_() { return true; }
}
