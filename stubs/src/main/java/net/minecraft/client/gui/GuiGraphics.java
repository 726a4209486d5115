// Stand-in for the game's 2D drawing context. Nothing reaches a screen: it keeps the text it was
// asked to draw, in order, the textures it was asked to blit and the rectangles it was asked to
// fill, so a run can read what a screen shows.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();
    private final List<ResourceLocation> textures = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    /** A filled rectangle, corners and ARGB colour as given. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public List<String> texts() { return texts; }
    public List<ResourceLocation> textures() { return textures; }
    public List<Fill> fills() { return fills; }

    public PoseStack m_280168_() { return pose; }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }

    public void m_280137_(Font font, String text, int x, int y, int color) { texts.add(text); }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return m_280056_(font, text.text(), x, y, color, shadow); }

    public void m_280666_(Font font, List<Component> lines, int x, int y) { lines.forEach(line -> texts.add(line.getString())); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    public void m_280637_(int x, int y, int width, int height, int color) {}

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {}

    public void m_280618_() {}
}
