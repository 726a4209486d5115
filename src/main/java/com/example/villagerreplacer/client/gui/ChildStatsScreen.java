/*
 * Lets the player spend training points on a villager's seventeen stats, two stats per page, and
 * then sends the result to the server. The constructor copies the villager's stats into values and
 * its effective TP into trainingPoints, and it records both starting figures for RESET. The layout
 * method builds the plus/minus buttons for the current page and runs again after every click. The
 * render method draws the two cards from the same geometry, so both must change together. save
 * works out a race and sends all seventeen values in one packet.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.UpdateChildDataPacket;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/** Fixed-slot child stat allocator with exactly two stats per page. */
public final class ChildStatsScreen extends Screen {
    private static final ResourceLocation STATS_TEXTURE = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_stats.png");
    private static final int TEX_W = 1536;
    private static final int TEX_H = 864;
    private final Screen parent;
    private final int entityId;
    /**
     * Stats are stored in a fixed order that NAMES, SHORT, DESC, the accent palette and the packet
     * in save all share, so index i means the same stat everywhere.
     */
    private final int[] values = new int[17];
    private int page = 0;
    private int trainingPoints;
    /**
     * The starting stat total and TP are kept so RESET can turn the stats above the 85-point
     * baseline (17 stats × 5) back into training points.
     */
    private int originalTotal;
    private int originalTP;

    private static final int MAX = 9999;
    private static final int DEFAULT = 5;
    private static final String[] NAMES = {"Strength","Strike Power","Resistance","Vitality","Ki Power","Energy","Speed","Dexterity","Accuracy","Evasion","Crit","Crit Damage","Willpower","Flight","Ki Control","Ki Damage","Ki Defense"};
    private static final String[] SHORT = {"STR","ATK","RES","VIT","KI","ENG","SPD","DEX","ACC","EVA","CRT","CRD","WIL","FLY","KIC","KID","KDF"};
    private static final String[] DESC = {"Physical force and melee damage.","Martial attack and combo power.","Reduces incoming physical damage.","Health and survivability.","Raw power behind Ki techniques.","Ki capacity and sustain.","Ground movement and chase speed.","Reaction and attack timing.","Hit consistency and ranged aim.","Chance to avoid attacks.","Critical-hit chance.","Critical-hit damage bonus.","Stagger, knockback and focus resistance.","Air movement and flight speed.","Ki efficiency and cooldown control.","Ki technique damage.","Reduces incoming Ki damage."};

    public ChildStatsScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Statistics"));
        this.parent = parent; this.entityId = entityId;
        Villager villager = villager();
        if (villager != null) {
            VillagerStatsData.Values v = VillagerStatsData.get(villager);
            // The assignment order must match NAMES and the argument order of
            // UpdateChildDataPacket in save, or stats would be shown and saved under the wrong
            // label.
            values[0]=v.strength(); values[1]=v.strikePower(); values[2]=v.resistance(); values[3]=v.vitality(); values[4]=v.kiPower(); values[5]=v.energy(); values[6]=v.speed(); values[7]=v.dexterity(); values[8]=v.accuracy(); values[9]=v.evasion(); values[10]=v.crit(); values[11]=v.critDamage(); values[12]=v.willpower(); values[13]=v.flight(); values[14]=v.kiControl(); values[15]=v.kiDamage(); values[16]=v.kiDefense();
            // When no loaded villager has this id, every stat starts at 5 with 100 TP, and the
            // recorded total of 85 equals 17 × 5.
            trainingPoints = VillagerTPData.getEffective(villager, Minecraft.m_91087_().f_91074_); originalTotal = v.total(); originalTP = trainingPoints;
        } else { Arrays.fill(values, DEFAULT); trainingPoints = 100; originalTotal = 85; originalTP = trainingPoints; }
    }

    @Override protected void m_7856_() {
        this.m_169413_();
        // The panel is at most 900 wide and keeps a 16:9 shape inside a 16-pixel margin; for
        // example, a 1000×500 window gives width 900 and height min(484, 506) = 484.
        int width = Math.min(900, this.f_96543_ - 16), height = Math.min(this.f_96544_ - 16, Math.round(width * 9f / 16f));
        int left = (this.f_96543_ - width) / 2, top = (this.f_96544_ - height) / 2;
        int cardX0 = left + Math.round(width * 0.350f), cardX1 = left + Math.round(width * 0.660f);
        int cardW = Math.round(width * 0.280f), cardH = Math.round(height * 0.250f);
        // Page p shows indices 2p and 2p+1; on the last page (page 8) index1 is 17, so its buttons
        // are skipped and only Ki Defense appears.
        int index0 = page * 2, index1 = index0 + 1;
        if (index0 < values.length) addStatButtons(index0, cardX0, top + Math.round(height * 0.300f), cardW, cardH);
        if (index1 < values.length) addStatButtons(index1, cardX1, top + Math.round(height * 0.300f), cardW, cardH);

        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("◀"), button -> { if (page > 0) { page--; m_7856_(); } }).bounds(left + 14, top + height - 28, 30, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("▶"), button -> { if (page < pageCount() - 1) { page++; m_7856_(); } }).bounds(left + 48, top + height - 28, 30, 20).build());
        // RESET sets every stat to 5 and gives back the original total's excess over 85 on top of
        // the original TP, clamped to 0..999999; for example, total 120 with 10 TP gives 10 + 120
        // − 85 = 45 TP, whatever clicks were made since the screen opened.
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("RESET"), button -> { Arrays.fill(values, DEFAULT); trainingPoints = Math.max(0, Math.min(999999, originalTP + originalTotal - 85)); m_7856_(); }).bounds(left + 84, top + height - 28, 72, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), button -> save()).bounds(this.f_96543_ / 2 - 36, top + height - 28, 72, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), button -> Minecraft.m_91087_().m_91152_(parent)).bounds(left + width - 76, top + height - 28, 62, 20).build());
    }

    /**
     * Rounds up, so 17 stats give 9 pages.
     */
    private int pageCount() { return (values.length + 1) / 2; }
    private void addStatButtons(int index, int cardX, int cardY, int cardW, int cardH) {
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("−"), button -> change(index, -1)).bounds(cardX + cardW - 48, cardY + cardH - 28, 20, 20).build());
        this.m_142416_(NpcGuiTheme.builder(Component.m_237113_("+"), button -> change(index, 1)).bounds(cardX + cardW - 24, cardY + cardH - 28, 20, 20).build());
    }

    /**
     * One point per click. Raising a stat needs TP and room below MAX, and lowering it refunds a
     * point, but never below 0, which can go under the default of 5.
     */
    private void change(int index, int direction) {
        if (direction > 0) {
            // A raise with no TP left, or at MAX, returns without changing anything, so
            // trainingPoints never drops below zero.
            if (trainingPoints <= 0 || values[index] >= MAX) return;
            values[index] = Math.min(MAX, values[index] + 1); trainingPoints--;
        } else if (values[index] > 0) {
            values[index]--; trainingPoints++;
        }
        m_7856_();
    }

    private void save() {
        Villager villager = villager();
        // With the villager gone, the screen returns to the parent without sending, and the edits
        // are lost.
        if (villager == null) { Minecraft.m_91087_().m_91152_(parent); return; }
        // The race comes first from the "dmz_race" persistent tag, then from the villager's
        // character data, and "human" is the last fallback.
        String race = villager.getPersistentData().m_128461_("dmz_race");
        if (race.isBlank()) race = VillagerCharacterData.get(villager).getRaceName();
        if (race == null || race.isBlank()) race = "human";
        NetworkHandler.CHANNEL.sendToServer(new UpdateChildDataPacket(entityId, race, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10], values[11], values[12], values[13], values[14], values[15], values[16]));
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Returns null when there is no client level or when the id belongs to an entity that is not a
     * Villager.
     */
    private Villager villager() { return Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager villager ? villager : null; }
    @Override public boolean m_7043_() { return false; }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(graphics, this.f_96543_, this.f_96544_);
        int width = Math.min(900, this.f_96543_ - 16), height = Math.min(this.f_96544_ - 16, Math.round(width * 9f / 16f));
        int left = (this.f_96543_ - width) / 2, top = (this.f_96544_ - height) / 2;
        // Stretches the whole 1536×864 texture over the panel; both are 16:9, so the art keeps its
        // proportions.
        graphics.m_280411_(STATS_TEXTURE, left, top, width, height, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        graphics.m_280137_(this.f_96547_, "NPC STATISTICS", this.f_96543_ / 2, top + 12, 0xFFF1F4F8);
        graphics.m_280137_(this.f_96547_, "Page " + (page + 1) + " / " + pageCount() + "  •  Two stats per page", this.f_96543_ / 2, top + 30, 0xFF9BA7B7);
        // BP is the sum of all seventeen stats, with a floor of 1; for example, the default of 17
        // × 5 shows BP 85.
        graphics.m_280488_(this.f_96547_, "BP: " + battlePower(), left + 14, top + 30, 0xFFFFD24A);
        graphics.m_280488_(this.f_96547_, "TP: " + trainingPoints, left + width - 58, top + 12, 0xFFFFD24A);

        int index0 = page * 2, index1 = index0 + 1;
        if (index0 < values.length) drawCard(graphics, left + Math.round(width * 0.350f), top + Math.round(height * 0.300f), Math.round(width * 0.280f), Math.round(height * 0.250f), index0);
        if (index1 < values.length) drawCard(graphics, left + Math.round(width * 0.660f), top + Math.round(height * 0.300f), Math.round(width * 0.280f), Math.round(height * 0.250f), index1);
        // Widgets are drawn after the cards so the plus/minus buttons sit on top of them.
        for (Renderable widget : this.f_169369_) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawCard(GuiGraphics g, int x, int y, int w, int h, int i) {
        int a = accent(i); NpcGuiTheme.section(g, x, y, w, h, a);
        g.m_280488_(this.f_96547_, SHORT[i], x + 12, y + 10, a);
        g.m_280488_(this.f_96547_, NAMES[i], x + 54, y + 9, 0xFFF1F4F8);
        g.m_280488_(this.f_96547_, Integer.toString(values[i]), x + 54, y + 28, 0xFFFFD24A);
        g.m_280488_(this.f_96547_, "/ " + MAX, x + 88, y + 28, 0xFF9BA7B7);
        g.m_280488_(this.f_96547_, DESC[i], x + 12, y + 49, 0xFF9BA7B7);
        // The bar fill is value / 9999; for example, a stat of 5000 fills about half the bar.
        int barY = y + h - 15; drawBar(g, x + 12, barY, w - 24, 6, values[i] / (double) MAX, a);
    }
    /**
     * The palette has seventeen colours, one per stat; the modulo only keeps the lookup in range.
     */
    private int accent(int i){ int[] c={0xFFFF6B6B,0xFFFFB34D,0xFF7ED6FF,0xFF7CFFB2,0xFFB99CFF,0xFF55D6FF,0xFFFFFF66,0xFFFF8FB3,0xFF7FAAFF,0xFFB8A7FF,0xFFFFD24A,0xFFFFA15C,0xFF8CE0C4,0xFF6BE7FF,0xFF8CC8FF,0xFFFF72D2,0xFF7BC7FF}; return c[i % c.length]; }
    private int battlePower(){int s=0;for(int v:values)s+=v;return Math.max(1,s);} 
    /**
     * Clamps pct to 0..1, draws a dark track, then fills it inset by one pixel; for example, w =
     * 100 at pct 0.5 fills round(98 × 0.5) = 49 pixels.
     */
    private void drawBar(GuiGraphics g,int x,int y,int w,int h,double pct,int c){pct=Math.max(0,Math.min(1,pct));g.m_280509_(x,y,x+w,y+h,0xFF292F39);int f=(int)Math.round((w-2)*pct);if(f>0)g.m_280509_(x+1,y+1,x+1+f,y+h-1,c);} 
}
