/*
 * Shared drawing helpers for the mod's screens. background tiles the whole screen with dark bands,
 * section and panel draw framed cards, and builder makes buttons whose render override paints a
 * filled box, an outline and a centred label. Screens call background first, then sections, then
 * their widgets.
 */
package com.example.villagerreplacer.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The shared look of the mod's screens: a dark backdrop, framed sections and panels, and cyan
 * outlined buttons.
 */
public final class NpcGuiTheme {
    private static final int TEXT = 0xFFEAF8FF;
    private static final int ACCENT = 0xFF55E9FF;

    private NpcGuiTheme() {
    }

    public static Builder builder(Component label, Button.OnPress onPress) {
        return new Builder(label, onPress);
    }

    /** A vertical gradient of dark blue bands over the whole screen. */
    public static void background(GuiGraphics g, int screenWidth, int screenHeight) {
        // Band edges use integer division, so the bands meet with no gaps. For example, a height
        // of 250 gives edges at 0, 31, 62 and so on, up to 250.
        int bands = 8;
        for (int i = 0; i < bands; i++) {
            int top = screenHeight * i / bands, bottom = screenHeight * (i + 1) / bands;
            // Each colour channel brightens with the band index. Band 0 is 0xF008101C and band 7
            // is 0xF00F1E31, at a fixed alpha of 0xF0.
            g.m_280509_(0, top, screenWidth, bottom, 0xF0000000 | (0x08 + i) << 16 | (0x10 + i * 2) << 8 | (0x1C + i * 3));
        }
    }

    /** A dark card framed in the accent colour, with a brighter top edge. */
    public static void section(GuiGraphics g, int x, int y, int w, int h, int accentArgb) {
        g.m_280509_(x, y, x + w, y + h, 0xD0081420);
        g.m_280637_(x, y, w, h, accentArgb);
        // A two-pixel strip just inside the top of the frame gives the brighter top edge.
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 3, accentArgb);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        section(g, x, y, w, h, ACCENT);
    }

    public static final class Builder {
        private final Component label;
        private final Button.OnPress onPress;
        /**
         * Without a bounds call, a button sits at 0,0 and is 150 by 20.
         */
        private int x, y, w = 150, h = 20;

        private Builder(Component label, Button.OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public Button build() {
            return new ThemedButton(x, y, w, h, label, onPress);
        }
    }

    private static final class ThemedButton extends Button {
        private ThemedButton(int x, int y, int w, int h, Component label, OnPress onPress) {
            // The narration argument is passed straight through from Button, so only the look
            // changes.
            super(x, y, w, h, label, onPress, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // When hot is true, the fill, border and label all switch to their brighter colours.
            boolean hot = this.m_198029_();
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(), this.m_252907_() + this.m_93694_(), hot ? 0xE02B4E73 : 0xC0102740);
            g.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), hot ? 0xFFFFFFFF : ACCENT);
            // The label is centred horizontally on the middle of the button. It is placed
            // vertically by (height - 8) / 2, which gives an offset of 6 for the default height of
            // 20.
            g.m_280137_(Minecraft.m_91087_().f_91062_, this.getMessage().getString(), this.m_252754_() + this.m_5711_() / 2,
                    this.m_252907_() + (this.m_93694_() - 8) / 2, hot ? 0xFFFFFFFF : TEXT);
        }
    }
}
