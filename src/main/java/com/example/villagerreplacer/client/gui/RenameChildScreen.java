/*
 * Screen for naming a child villager. It holds one text box and sends the trimmed name with the
 * entity id in a RenameChildPacket, then goes back to the screen that opened it. It keeps that
 * parent screen so both SAVE and BACK can return to it.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RenameChildPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A name box for one's own child; the server checks the parent and applies the name. */
public final class RenameChildScreen extends Screen {
    private final Screen parent;
    private final int entityId;
    private EditBox name;

    public RenameChildScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Name Child"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // The 180-wide box is centred horizontally and sits 10 above the vertical middle. Its
        // buttons are placed 18 below that middle.
        name = new EditBox(f_96547_, f_96543_ / 2 - 90, f_96544_ / 2 - 10, 180, 20, Component.m_237113_("Child name"));
        // The server keeps 32 characters, so the box takes no more.
        name.m_94199_(32);
        m_142416_(name);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), button -> save()).bounds(f_96543_ / 2 - 90, f_96544_ / 2 + 18, 86, 20).build());
        // BACK returns to the parent without sending anything, so the child keeps its old name.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), button -> Minecraft.m_91087_().m_91152_(parent)).bounds(f_96543_ / 2 + 4, f_96544_ / 2 + 18, 86, 20).build());
    }

    /** A blank name sends nothing and keeps the screen open. */
    private void save() {
        // Leading and trailing spaces are cut before the empty check. A name made only of spaces
        // therefore counts as blank.
        String value = name.m_94155_().trim();
        if (value.isEmpty()) return;
        NetworkHandler.CHANNEL.sendToServer(new RenameChildPacket(entityId, value));
        // The screen closes as soon as the packet is sent. It does not wait for the server to
        // accept the name.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        NpcGuiTheme.section(g, f_96543_ / 2 - 110, f_96544_ / 2 - 50, 220, 100, 0xFF55E9FF);
        g.m_280137_(f_96547_, "NAME YOUR CHILD", f_96543_ / 2, f_96544_ / 2 - 38, 0xFFFFD24A);
        // super draws the widgets last, so the box and buttons appear on top of the backdrop and
        // card.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
