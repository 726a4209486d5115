// Stand-in for the game's inventory screen helper that draws an entity preview; nothing is drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void m_274545_(GuiGraphics graphics, int x, int y, int size, float mouseX, float mouseY, LivingEntity entity) {}
}
