package com.example.villagerreplacer.client;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Noise burst drawn after any screen of this mod finishes rendering, driven by wall-clock time. */
@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuiStaticPulseEvents {
    private GuiStaticPulseEvents() { }

    @SubscribeEvent
    public static void afterScreen(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        Screen screen = minecraft.f_91080_;
        // Only screens whose classes live in this mod's gui package are affected.
        if (screen == null || !screen.getClass().getName().startsWith("com.example.villagerreplacer.client.gui.")) return;
        // Alternates every second between the normal GUI and the noise overlay.
        if (Util.m_137550_() / 1000L % 2L == 0L) return;

        GuiGraphics g = event.getGuiGraphics();
        int width = screen.f_96543_;
        int height = screen.f_96544_;
        // The seed changes every 55 ms, so the pattern reshuffles about 18 times a second.
        long seed = Util.m_137550_() / 55L; // time-based
        g.m_280509_(0, 0, width, height, 0x3309DFFF); // faint tinted backdrop

        // Draws at least 18 bars. For example, a height of 240 gives 34 bars.
        for (int index = 0; index < Math.max(18, height / 7); index++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // floorMod keeps x and y inside the screen even when the seed has gone negative.
            int y = Math.floorMod(seed, height);
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            int x = Math.floorMod(seed, width);
            // For a width of 300, bar widths range from 12 to 111.
            int rowWidth = 12 + Math.floorMod(seed >>> 12, Math.max(13, width / 3));
            int color = (index & 1) == 0 ? 0x9955E9FF : 0x887D49FF; // alternating translucent bar colours
            // Bars are clipped to the screen edges and are 1 to 3 pixels tall.
            g.m_280509_(x, y, Math.min(width, x + rowWidth), Math.min(height, y + 1 + (index % 3)), color);
        }
        // Faint horizontal scan lines every 4 pixels.
        for (int y = 0; y < height; y += 4) g.m_280509_(0, y, width, y + 1, 0x22000000);
    }
}
