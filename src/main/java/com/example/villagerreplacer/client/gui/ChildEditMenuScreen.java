/*
 * Client screen that shows one villager, looked up by entity id, on a HUD texture scaled to fit
 * the window, with live identity, stat bars, a radar, relationship, form slots, race glow,
 * genetics and status effects drawn over it. recalcHud sets the HUD rectangle, and sx, sy, sw and
 * sh map positions in the 1536x1024 texture onto it, so every anchor constant is in texture
 * pixels. The setup method sends two sync requests and places invisible hotspot buttons that open
 * sub-screens, send VillagerCommandPacket commands or select a form slot. selectedHudSlot is
 * shared by the slot hotspots, the transform hotspot and the slot highlight. Each frame the layout
 * is recomputed, the overlays are drawn only while the villager exists in the client level, then
 * the widgets, then any stat tooltip on top.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.client.RelationshipClientState;
import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerStatsData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;

public final class ChildEditMenuScreen extends Screen {
    private static final ResourceLocation HUD = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/futuristic_npc_gui.png");
    private static final ResourceLocation DNA = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/dna_genes.png");
    /**
     * Pixel size of the HUD texture; every anchor below and every hotspot coordinate is measured
     * in this space and converted by sx, sy, sw and sh.
     */
    private static final int TEX_W = 1536;
    private static final int TEX_H = 1024;

    // Pixel anchors inside the HUD texture.
    private static final int NAME_X = 330, NAME_Y = 78, NAME_W = 200;
    private static final int RACE_X = 330, RACE_Y = 111, RACE_W = 200;
    private static final int GENDER_X = 330, GENDER_Y = 145, GENDER_W = 140;
    private static final int AGE_X = 330, AGE_Y = 178, AGE_W = 140;
    private static final int BP_X = 330, BP_Y = 211, BP_W = 250;
    private static final int STAT_LABEL_X = 101;
    private static final int STAT_BAR_W = 215, STAT_BAR_H = 18;
    private static final int STAT_PLUS_X = 390, STAT_PLUS_W = 26, STAT_PLUS_H = 26;
    private static final int MAX_STAT = 9999;
    private static final int POWER_CARD_X = 760, POWER_CARD_Y = 790, POWER_CARD_H = 150;
    private static final int CHARACTER_X = 22, CHARACTER_Y = 28, CHARACTER_W = 620, CHARACTER_H = 180;
    private static final int RELATION_X = 1083, RELATION_Y = 893, RELATION_W = 295, RELATION_H = 24;
    private static final int RELATION_STATUS_X = 1444, RELATION_STATUS_Y = 901, RELATION_STATUS_W = 76;
    private static final int DNA_X = 1088, DNA_Y = 475, DNA_SIZE = 42;
    /**
     * Left edges of the four form slots, 94 texture pixels apart; index 0 is the Base slot and 1
     * to 3 are configurable.
     */
    private static final int[] FORM_SLOT_X = {1118, 1212, 1306, 1400};
    private static final int FORM_SLOT_Y = 244, FORM_SLOT_W = 78, FORM_SLOT_H = 78;

    /**
     * Client-side entity id of the villager; it is resolved again on each use through villager(),
     * so the screen keeps working while the entity is not loaded.
     */
    private final int entityId;
    /**
     * Screen-space rectangle of the scaled HUD, set by recalcHud on setup and again every frame.
     */
    private int hudX;
    private int hudY;
    private int hudW;
    private int hudH;
    /**
     * Selected form slot, 0 to 3; -1 means no slot has been chosen yet, so the default is applied
     * once and a later rebuild keeps the player's choice.
     */
    private int selectedHudSlot = -1;

    public ChildEditMenuScreen(int entityId) {
        super(Component.m_237113_("NPC HUD"));
        this.entityId = entityId;
    }

    /**
     * Builds the interactive layer: layout first, because every addHotspot call converts texture
     * coordinates with the fresh hudX, hudY, hudW and hudH, then the sync requests, then all the
     * hotspots and plus badges.
     */
    @Override
    protected void m_7856_() {
        recalcHud();
        this.m_169413_();
        // Asks the server for relationship data and the villager's state each time the hotspots
        // are rebuilt. Until a reply arrives, the bar draws whatever RelationshipClientState holds
        // for this id.
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId, "QUERY", -1));
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "request_sync", "", ""));

        // Top-right HUD tab buttons.
        addHotspot(660, 48, 150, 118, () -> open(new ChildStatsScreen(this, entityId)));
        addHotspot(812, 48, 150, 118, () -> open(new VillagerSkillsScreen(this, entityId)));
        addHotspot(964, 48, 150, 118, () -> open(new VillagerFormsScreen(this, entityId)));
        addHotspot(1116, 48, 150, 118, () -> open(new VillagerInventoryScreen(this, entityId)));
        addHotspot(1268, 48, 130, 118, () -> open(new VillagerBioScreen(this, entityId)));

        // Centered action panel.
        addHotspot(1100, 390, 190, 54, this::transformSelectedForm);
        // Sends base_form straight away, whatever slot is selected, unlike the transform hotspot
        // beside it.
        addHotspot(1300, 390, 190, 54, () -> command("base_form"));

        // Click any slot to select it. The selected slot is what the big transform button uses.
        // Empty slots open the form editor.
        addHotspot(FORM_SLOT_X[0], FORM_SLOT_Y, FORM_SLOT_W, FORM_SLOT_H, () -> selectHudForm(0));
        addHotspot(FORM_SLOT_X[1], FORM_SLOT_Y, FORM_SLOT_W, FORM_SLOT_H, () -> selectHudForm(1));
        addHotspot(FORM_SLOT_X[2], FORM_SLOT_Y, FORM_SLOT_W, FORM_SLOT_H, () -> selectHudForm(2));
        addHotspot(FORM_SLOT_X[3], FORM_SLOT_Y, FORM_SLOT_W, FORM_SLOT_H, () -> selectHudForm(3));

        // Default selection is the first configured form slot, or Base if this villager has none.
        if (selectedHudSlot < 0) selectedHudSlot = firstConfiguredSlot();

        // Bottom command bar.  Interact is an actual normal villager right-click.
        addHotspot(1080, 930, 110, 62, this::normalInteract);
        addHotspot(1194, 930, 100, 62, this::normalInteract);
        addHotspot(1296, 930, 105, 62, () -> command("follow"));
        // Sends stay and then runs the same close call the top-right hotspot uses, so the screen
        // shuts after the command is sent.
        addHotspot(1404, 930, 108, 62, () -> { command("stay"); m_7379_(); });

        // Clicking the large character panel opens the appearance editor.
        addHotspot(CHARACTER_X, CHARACTER_Y, CHARACTER_W, CHARACTER_H, () -> open(new VillagerAppearanceScreen(this, entityId)));

        // Nine plus badges, 53 texture pixels apart, one per stat row; their kind is read back in
        // the render method to pick which tooltip to show.
        addStatPlus(STAT_PLUS_X, 258, StatKind.HEALTH);
        addStatPlus(STAT_PLUS_X, 311, StatKind.KI);
        addStatPlus(STAT_PLUS_X, 364, StatKind.STAMINA);
        addStatPlus(STAT_PLUS_X, 417, StatKind.STRENGTH);
        addStatPlus(STAT_PLUS_X, 470, StatKind.SPEED);
        addStatPlus(STAT_PLUS_X, 523, StatKind.DEFENSE);
        addStatPlus(STAT_PLUS_X, 576, StatKind.ENERGY);
        addStatPlus(STAT_PLUS_X, 629, StatKind.HUNGER);
        addStatPlus(STAT_PLUS_X, 682, StatKind.THIRST);

        // Top-right hotspot that closes the screen.
        addHotspot(1420, 18, 88, 92, this::m_7379_);
    }

    /**
     * Worked example for a 1000x600 window: targets are 880 and 492, the scale is min(880/1536,
     * 492/1024) = 0.48046875, so the HUD is 738x492 at (131, 54). The smaller ratio always wins,
     * so the HUD never overflows either target.
     */
    private void recalcHud() {
        // Fit the texture into 88% x 82% of the screen, keeping its aspect ratio.
        int targetW = Math.max(1, Math.round(f_96543_ * 0.88f));
        int targetH = Math.max(1, Math.round(f_96544_ * 0.82f));
        double scale = Math.min(targetW / (double) TEX_W, targetH / (double) TEX_H);
        hudW = Math.max(1, (int) Math.round(TEX_W * scale));
        hudH = Math.max(1, (int) Math.round(TEX_H * scale));
        hudX = (f_96543_ - hudW) / 2;
        hudY = (f_96544_ - hudH) / 2;
    }

    /**
     * Texture-to-screen mapping: with hudW 738 and hudX 131, sx(1100) = 131 + round(528.52) = 660.
     * sw and sh never return less than 1, so tiny windows still give clickable and drawable sizes.
     */
    private int sx(int v) { return hudX + Math.round(v * (hudW / (float) TEX_W)); }
    private int sy(int v) { return hudY + Math.round(v * (hudH / (float) TEX_H)); }
    private int sw(int v) { return Math.max(1, Math.round(v * (hudW / (float) TEX_W))); }
    private int sh(int v) { return Math.max(1, Math.round(v * (hudH / (float) TEX_H))); }

    /**
     * Converts a texture rectangle to screen space once, at creation; buttons therefore only line
     * up again after the hotspots are rebuilt.
     */
    private void addHotspot(int x, int y, int w, int h, Runnable action) {
        // This button renders nothing at idle and only an outline on hover or focus.
        m_142416_(new HudHotspotButton(sx(x), sy(y), sw(w), sh(h), Component.m_237119_(), b -> action.run()));
    }

    private void addStatPlus(int x, int y, StatKind kind) {
        m_142416_(new StatPlusButton(sx(x), sy(y), sw(STAT_PLUS_W), sh(STAT_PLUS_H), kind, b -> {}));
    }

    private void open(Screen screen) { Minecraft.m_91087_().m_91152_(screen); }

    /**
     * Performs a normal villager interaction with the main hand through the client's game mode,
     * then sets the screen to null so the game's own response can show; if the player, villager or
     * game mode is missing, nothing happens and the HUD stays open.
     */
    private void normalInteract() {
        Minecraft mc = Minecraft.m_91087_();
        Villager villager = villager();
        if (mc.f_91074_ != null && villager != null && mc.f_91072_ != null) {
            mc.f_91072_.m_105226_(mc.f_91074_, villager, InteractionHand.MAIN_HAND);
            mc.m_91152_(null);
        }
    }

    /**
     * Commands carry only the verb; both extra string fields are sent empty.
     */
    private void command(String type) {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, type, "", ""));
    }

    /**
     * Looks the id up in the client level and returns null when there is no level or the entity is
     * not a Villager, which every caller checks for.
     */
    private Villager villager() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entityId) instanceof Villager e ? e : null;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // Skips the whole frame until the screen has a Minecraft instance and a font, since every
        // text helper uses the font.
        if (f_96541_ == null || f_96547_ == null) return;
        recalcHud();
        // Stretches the full 1536x1024 texture into the hudW by hudH rectangle.
        graphics.m_280411_(HUD, hudX, hudY, hudW, hudH, 0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);

        Villager v = villager();
        if (v != null) {
            drawIdentity(graphics, v);
            drawLiveState(graphics, v);
            drawDynamicStatBars(graphics, v);
            drawAttributeRadar(graphics, v);
            drawRelationshipBar(graphics);
            drawFormSlots(graphics, v);
            drawRaceGlow(graphics, v);
            drawGeneticPercentages(graphics, v);
            drawStatusEffectGlows(graphics, v);
            // Draws the villager model in the power card area, at least 18 pixels tall, with the
            // mouse position passed so the model can follow the cursor.
            InventoryScreen.m_274545_(graphics, sx(POWER_CARD_X), sy(POWER_CARD_Y), Math.max(18, sh(POWER_CARD_H)), mouseX, mouseY, v);
        }
        // The DNA image is a 1024x1024 texture drawn square, sized from the DNA_SIZE anchor but
        // never below 14 pixels, and it is drawn even when the villager is absent.
        graphics.m_280411_(DNA, sx(DNA_X), sy(DNA_Y), Math.max(14, sh(DNA_SIZE)), Math.max(14, sh(DNA_SIZE)), 0.0F, 0.0F, 1024, 1024, 1024, 1024);
        super.m_88315_(graphics, mouseX, mouseY, partial);

        if (v != null) {
            // Shows the tooltip of at most one badge: the loop stops at the first hovered plus
            // button, even if its tooltip is empty.
            for (GuiEventListener child : this.m_6702_()) {
                if (child instanceof StatPlusButton plus && plus.m_274382_()) {
                    List<Component> lines = tooltipFor(plus.kind, v);
                    if (!lines.isEmpty()) graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
                    break;
                }
            }
        }
    }

    private void drawIdentity(GuiGraphics g, Villager v) {
        String name = v.m_7755_().getString();
        String race = pretty(VillagerCharacterData.displayRace(v));
        String gender = pretty(VillagerCharacterData.get(v).getGender());
        String age = v.m_6162_() ? "Child" : "Adult";

        drawFit(g, name, NAME_X, NAME_Y, NAME_W, 0xFFEAF8FF);
        drawFit(g, race, RACE_X, RACE_Y, RACE_W, 0xFF77E9FF);
        drawFit(g, gender, GENDER_X, GENDER_Y, GENDER_W, 0xFFF6C4FF);
        drawFit(g, age, AGE_X, AGE_Y, AGE_W, 0xFFEAF8FF);
        // Battle power is worked out from the stats record by VillagerStatsData and shown as a
        // whole number.
        int battlePower = VillagerStatsData.battlePower(VillagerStatsData.get(v));
        drawFit(g, "Battle Power: " + battlePower, BP_X, BP_Y, BP_W, 0xFFFFD24A);
    }

    /**
     * Health takes its values from the entity: base comes from the max-health attribute, and bonus
     * is max minus base; if the attribute is missing, base equals max and the bonus is 0. Other
     * stats use a fixed max of 9999 and a base of 5, so Strength 42 shows "Bonus: +37".
     */
    private List<Component> tooltipFor(StatKind kind, Villager v) {
        if (kind == StatKind.HEALTH) {
            double current = v.m_21223_();
            double max = v.m_21233_();
            double base = v.m_21051_(Attributes.f_22276_) == null
                    ? max : v.m_21051_(Attributes.f_22276_).m_22115_();
            return statTooltip("Health", current, max, base, max - base);
        }
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        String label;
        double max = MAX_STAT;
        double base = 5.0D;
        double current;
        switch (kind) {
            case KI -> { label = "Ki"; current = s.kiPower(); }
            case STAMINA -> { label = "Stamina"; current = s.willpower(); }
            case STRENGTH -> { label = "Strength"; current = s.strength(); }
            case SPEED -> { label = "Speed"; current = s.speed(); }
            case DEFENSE -> { label = "Defense"; current = s.resistance(); }
            case ENERGY -> { label = "Energy"; current = s.energy(); }
            // Hunger is 100 minus the persistent food-need counter, floored at 0: a counter of 30
            // shows 70 of 100, and a counter of 120 shows 0.
            case HUNGER -> { label = "Hunger"; current = Math.max(0, 100 - v.getPersistentData().m_128451_("dmz_ai_need_food")); max = 100.0D; base = 100.0D; }
            case THIRST -> { label = "Thirst"; current = 100.0D; max = 100.0D; base = 100.0D; }
            default -> { return List.of(); }
        }
        return statTooltip(label, current, max, base, current - base);
    }

    /**
     * Five lines: a coloured label, then current over max, max, base and a signed bonus, all
     * formatted by number().
     */
    private List<Component> statTooltip(String label, double current, double max, double base, double bonus) {
        return List.of(
                Component.m_237113_(label).m_130940_(ChatFormatting.AQUA),
                Component.m_237113_("Current: " + number(current) + " / " + number(max)),
                Component.m_237113_("Max: " + number(max)),
                Component.m_237113_("Base: " + number(base)),
                Component.m_237113_("Bonus: " + signedNumber(bonus))
        );
    }

    /**
     * Rounds to one decimal with Math.rint, which rounds halves to even: 12.34 gives "12.3", 7.96
     * gives "8", and 0.25 gives "0.2". Whole results print without a decimal point, and
     * Locale.ROOT keeps the dot as the separator.
     */
    private static String number(double value) {
        double rounded = Math.rint(value * 10.0D) / 10.0D;
        return rounded == Math.rint(rounded)
                ? Long.toString(Math.round(rounded))
                : String.format(Locale.ROOT, "%.1f", rounded);
    }

    /**
     * Only non-negative values get a "+" added; negatives keep the minus that number() already
     * prints, so -3 gives "-3" and 0 gives "+0".
     */
    private static String signedNumber(double value) {
        return (value >= 0 ? "+" : "") + number(value);
    }

    private void drawLiveState(GuiGraphics g, Villager v) {
        String form = v.getPersistentData().m_128461_("dmz_active_form");
        // A blank active-form tag means the villager is in Base Form; otherwise the stored id is
        // shown through pretty().
        drawCenteredFit(g, form.isBlank() ? "Base Form" : pretty(form), 1290, 365, 320, 0xFFEAF8FF);
    }

    /**
     * Nine rows, 55 texture pixels apart starting at y 268, in the same order as the plus badges.
     * Each row fills by value over max, clamped to 0..1; apart from health, max is at least 100,
     * so a stat of 40 fills 40 percent and a stat of 250 fills the bar and reads 250 / 250.
     */
    private void drawDynamicStatBars(GuiGraphics g, Villager v) {
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        double hunger = Math.max(0, 100 - v.getPersistentData().m_128451_("dmz_ai_need_food"));
        double[] value = {
                v.m_21223_(), s.kiPower(), s.willpower(), s.strength(),
                s.speed(), s.resistance(), s.energy(), hunger, 100.0D
        };
        double[] max = {
                v.m_21233_(), Math.max(100, s.kiPower()), Math.max(100, s.willpower()),
                Math.max(100, s.strength()), Math.max(100, s.speed()), Math.max(100, s.resistance()),
                Math.max(100, s.energy()), 100, 100
        };
        // Fill colour per stat row.
        int[] color = {0xFFFF4B47, 0xFF27D9FF, 0xFFFFC928, 0xFF35CFFF, 0xFF54E67B, 0xFF62DC73, 0xFFFFD93A, 0xFFFF8C31, 0xFF1DDCFF};
        for (int i = 0; i < value.length; i++) {
            int x = sx(STAT_LABEL_X);
            int y = sy(268 + i * 55);
            int w = sw(STAT_BAR_W + 101);
            int h = Math.max(3, sh(STAT_BAR_H + 2));
            // Dividing by at least 1 avoids a divide-by-zero if the entity reports a max health of
            // 0.
            int fill = (int) Math.round(w * Math.max(0.0D, Math.min(1.0D, value[i] / Math.max(1.0D, max[i]))));
            // Subtle dark track plus a bright actual-value fill makes the current power legible.
            g.m_280509_(x + 2, y + 2, x + Math.max(2, fill - 2), y + h - 2, 0x55000000 | (color[i] & 0x00FFFFFF));
            g.m_280509_(x + 3, y + 4, x + Math.max(3, fill - 3), y + h - 4, color[i]);
            String text = number(value[i]) + " / " + number(max[i]);
            g.m_280137_(f_96547_, text, x + w / 2, y + (h - f_96547_.f_92710_) / 2, 0xFFFFFFFF);
        }
    }

    /**
     * Six stats on a hexagon, scaled together by the largest of them or 100, whichever is greater.
     * If strength is 50 and nothing exceeds 100, the strength point sits half a radius straight up
     * from the centre.
     */
    private void drawAttributeRadar(GuiGraphics g, Villager v) {
        VillagerStatsData.Values s = VillagerStatsData.get(v);
        double[] values = {s.strength(), s.resistance(), s.speed(), s.kiPower(), s.willpower(), s.energy()};
        double scale = 100.0D;
        for (double value : values) scale = Math.max(scale, value);

        int centerX = sx(226);
        int centerY = sy(892);
        // Uses the smaller scaled size so the radar stays circular when the horizontal and
        // vertical scales differ.
        int radius = Math.min(sw(67), sh(67));
        int[] ptX = new int[6];
        int[] ptY = new int[6];

        // Faint spokes from the centre to each scaled stat point.
        for (int i = 0; i < 6; i++) {
            // Starts at -90 degrees, which points up because screen y grows downward, and steps 60
            // degrees, placing strength, resistance, speed, ki, willpower and energy clockwise.
            double angle = -Math.PI / 2.0D + i * Math.PI / 3.0D;
            double ratio = Math.max(0.0D, Math.min(1.0D, values[i] / scale));
            double r = radius * ratio;
            ptX[i] = centerX + (int) Math.round(Math.cos(angle) * r);
            ptY[i] = centerY + (int) Math.round(Math.sin(angle) * r);
            drawLine(g, centerX, centerY, ptX[i], ptY[i], 0x6645EFFF);
        }
        // Joins each point to the next, with the sixth wrapping back to the first, to close the
        // outline, and marks every point with a small square.
        for (int i = 0; i < 6; i++) {
            int next = (i + 1) % 6;
            drawLine(g, ptX[i], ptY[i], ptX[next], ptY[next], 0xFF52F5FF);
            g.m_280509_(ptX[i] - 2, ptY[i] - 2, ptX[i] + 3, ptY[i] + 3, 0xFFB9FFFF);
        }
        g.m_280509_(centerX - 2, centerY - 2, centerX + 3, centerY + 3, 0xFFFFFFFF);
    }

    /**
     * Draws a line as a rectangle 2 pixels thick: the pose is moved to the start point and rotated
     * by atan2 of the direction, then a bar of ceil(distance) length is filled along the rotated x
     * axis. The push and pop keep the rotation from leaking into later drawing.
     */
    private void drawLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        int length = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy));
        // A zero-length line returns before the push, so pushes and pops stay paired.
        if (length <= 0) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x1, y1, 0.0F);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        g.m_280509_(0, -1, length, 1, color);
        g.m_280168_().m_85849_();
    }

    private void drawRelationshipBar(GuiGraphics g) {
        // Uses whatever relationship state the client last stored for this id, which the QUERY
        // request sent during setup is meant to fill in.
        var s = RelationshipClientState.get(entityId);
        int x = sx(RELATION_X);
        int y = sy(RELATION_Y);
        int w = sw(RELATION_W);
        int h = Math.max(4, sh(RELATION_H));
        // Fill follows the absolute heart count over 1000, capped at full, and a red colour marks
        // negative values: -250 hearts fills a quarter of the bar in red, while the text still
        // prints "-250 / 1000".
        double ratio = Math.min(1.0D, Math.abs(s.hearts()) / 1000.0D);
        int fill = (int) Math.round(w * ratio);
        int c = s.hearts() < 0 ? 0xFFFF3854 : 0xFFFF4FB5;
        g.m_280509_(x + 2, y + 2, x + Math.max(2, fill - 2), y + h - 2, 0x66000000 | (c & 0x00FFFFFF));
        g.m_280509_(x + 3, y + 5, x + Math.max(3, fill - 3), y + h - 5, c);
        g.m_280137_(f_96547_, s.hearts() + " / 1000", x + w / 2, y + (h - f_96547_.f_92710_) / 2, 0xFFFFFFFF);
        drawCenteredFit(g, pretty(s.status()), RELATION_STATUS_X, RELATION_STATUS_Y, RELATION_STATUS_W,
                s.hearts() < 0 ? 0xFFFF8795 : 0xFFEAF8FF);
    }

    /**
     * Shows at most six active effects, 68 texture pixels apart, each tinted by its effect's
     * colour with the alpha bits masked off.
     */
    private void drawStatusEffectGlows(GuiGraphics g, Villager v) {
        int shown = 0;
        for (MobEffectInstance effect : v.m_21220_()) {
            if (shown >= 6) break;
            int color = effect.m_19544_().m_19484_() & 0x00FFFFFF;
            int cx = sx(1115 + shown * 68);
            int cy = sy(786);
            int rx = Math.max(7, sw(25));
            int ry = Math.max(8, sh(30));
            // The sine term maps to 0..4 pixels of extra ring spread, and each effect's phase is
            // offset by 0.8 radians so neighbouring glows do not pulse in step.
            int pulse = (int) ((Math.sin(System.currentTimeMillis() / 145.0 + shown * 0.8) + 1.0) * 2.0);
            g.m_280509_(cx - rx, cy - ry, cx + rx, cy + ry, 0x48000000 | color);
            for (int ring = 0; ring < 4; ring++) {
                int expand = ring + pulse;
                // The four rings fade from alpha 236 to 92 as they move outward.
                int alpha = 236 - ring * 48;
                g.m_280637_(cx - rx - expand, cy - ry - expand, rx * 2 + expand * 2,
                        ry * 2 + expand * 2, (alpha << 24) | color);
            }
            g.m_280637_(cx - rx + 1, cy - ry + 1, rx * 2 - 2, ry * 2 - 2, 0xEFFFFFFF);
            shown++;
        }
    }

    /**
     * The normalised race picks a column and a colour; any race not listed falls back to column 0
     * with the human colour. Columns are 69 texture pixels apart, the same spacing as the genetic
     * percentages, so the glow sits over the matching label.
     */
    private void drawRaceGlow(GuiGraphics g, Villager v) {
        String active = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(v));
        int column = switch (active) {
            case "human" -> 0; case "saiyan" -> 1; case "namekian" -> 2;
            case "majin" -> 3; case "frostdemon" -> 4; case "bioandroid" -> 5;
            default -> 0;
        };
        int color = switch (active) {
            case "human" -> 0xFFBDF7FF;
            case "saiyan" -> 0xFFFFD52A;
            case "namekian" -> 0xFF62FF72;
            case "majin" -> 0xFFFF5CCF;
            case "frostdemon" -> 0xFFD9B6FF;
            case "bioandroid" -> 0xFF45F4FF;
            default -> 0xFFBDF7FF;
        };
        int cx = sx(1123 + column * 69);
        int cy = sy(622);
        // One sine cycle takes about 942 ms (2 pi times 150), growing the rings by 0 to 4 pixels.
        int pulse = (int) ((Math.sin(System.currentTimeMillis() / 150.0) + 1.0) * 2.0);
        int rx = Math.max(8, sw(25));
        int ry = Math.max(9, sh(31));
        int rgb = color & 0x00FFFFFF;
        g.m_280509_(cx - rx, cy - ry, cx + rx, cy + ry, 0x44000000 | rgb);
        for (int i = 0; i < 4; i++) {
            int expand = i + pulse;
            // The shift binds before the OR, so the alpha of 240, 196, 152 or 108 goes into the
            // top byte above the RGB.
            g.m_280637_(cx - rx - expand, cy - ry - expand, rx * 2 + expand * 2, ry * 2 + expand * 2, (240 - i * 44) << 24 | rgb);
        }
        g.m_280637_(cx - rx + 1, cy - ry + 1, rx * 2 - 2, ry * 2 - 2, 0xEFFFFFFF);
    }

    private void drawGeneticPercentages(GuiGraphics g, Villager v) {
        String[] columns = {"human", "saiyan", "namekian", "majin", "frostdemon", "bioandroid"};
        for (int i = 0; i < columns.length; i++) {
            // Each label is the villager's percentage for that race column, centred over the
            // column and shrunk to fit 55 texture pixels.
            String label = VillagerCharacterData.geneticPercent(v, columns[i]) + "%";
            drawCenteredFit(g, label, 1123 + i * 69, 662, 55, 0xFFFFFFFF);
        }
    }

    private void drawFormSlots(GuiGraphics g, Villager v) {
        // Slot 0 is always Base; empty slots show a plus.
        drawCenteredFit(g, "BASE", 39 + FORM_SLOT_X[0], 34 + FORM_SLOT_Y, 66, 0xFFEAF8FF);
        for (int i = 1; i <= 3; i++) {
            DmzFormCatalog.Entry entry = hudForm(v, i);
            drawCenteredFit(g, entry == null ? "+" : entry.name(), 39 + FORM_SLOT_X[i], 34 + FORM_SLOT_Y, 66, 0xFFEAF8FF);
        }
        // selectedHudSlot must already be between 0 and 3 here; setup fills it before the first
        // frame and selectHudForm clamps later changes.
        int x = sx(FORM_SLOT_X[selectedHudSlot] + FORM_SLOT_W / 2);
        int y = sy(FORM_SLOT_Y + FORM_SLOT_H / 2);
        int rx = Math.max(8, sw(42)), ry = Math.max(8, sh(44));
        g.m_280637_(x - rx, y - ry, rx * 2, ry * 2, 0xFFFFFFFF);
        g.m_280637_(x - rx - 2, y - ry - 2, rx * 2 + 4, ry * 2 + 4, 0xFF55E9FF);
    }

    /**
     * Returns null when the stored form id or group for the slot is blank; otherwise it returns
     * the catalog lookup for the villager's displayed race, and callers treat null as an empty
     * slot.
     */
    private DmzFormCatalog.Entry hudForm(Villager v, int slot) {
        String id = VillagerTrainingData.hudForm(v, slot), group = VillagerTrainingData.hudGroup(v, slot);
        return id.isBlank() || group.isBlank() ? null : DmzFormCatalog.find(VillagerCharacterData.displayRace(v), group, id);
    }

    /**
     * Checks slots 1 to 3 in order and returns the first with a form, falling back to 0 (Base)
     * when none is configured or the villager is not loaded.
     */
    private int firstConfiguredSlot() {
        Villager v = villager();
        if (v == null) return 0;
        for (int i = 1; i <= 3; i++) if (hudForm(v, i) != null) return i;
        return 0;
    }

    private void selectHudForm(int slot) {
        // Clamps to 0..3 so the slot arrays are never indexed out of range. Slot 0 never opens the
        // editor, and a slot is treated as empty when the villager cannot be found.
        selectedHudSlot = Math.max(0, Math.min(3, slot));
        Villager v = villager();
        // Selecting an empty form slot opens the form editor for it.
        if (selectedHudSlot > 0 && (v == null || hudForm(v, selectedHudSlot) == null)) open(new VillagerFormsScreen(this, entityId, selectedHudSlot));
    }

    /**
     * Base sends base_form; a configured slot sends force_form with the entry's id and group; an
     * empty slot opens the form editor for that slot instead of sending anything.
     */
    private void transformSelectedForm() {
        if (selectedHudSlot == 0) { command("base_form"); return; }
        Villager v = villager();
        DmzFormCatalog.Entry entry = v == null ? null : hudForm(v, selectedHudSlot);
        if (entry == null) open(new VillagerFormsScreen(this, entityId, selectedHudSlot));
        else NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "force_form", entry.id(), entry.group()));
    }

    // Scales text down only when it is wider than maxWidth.
    private void drawFit(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        if (text == null) text = "";
        // Example: a 200-pixel anchor scaled to 96 screen pixels, holding text 120 pixels wide,
        // gives a scale of 0.8; shorter text stays at 1. Text is left-aligned at the anchor with
        // no shadow.
        float scale = Math.min(1.0F, sw(maxWidth) / (float) Math.max(1, f_96547_.m_92895_(text)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(sx(x), sy(y), 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void drawRight(GuiGraphics g, String text, int rightX, int y, int color) {
        int width = f_96547_.m_92895_(text);
        g.m_280056_(f_96547_, text, sx(rightX) - width, sy(y), color, true);
    }

    /**
     * Translates to the centre point before scaling, so shrinking the text keeps it centred on the
     * anchor.
     */
    private void drawCenteredFit(GuiGraphics g, String text, int centerX, int y, int maxWidth, int color) {
        if (text == null) text = "";
        float scale = Math.min(1.0F, sw(maxWidth) / (float) Math.max(1, f_96547_.m_92895_(text)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(sx(centerX), sy(y), 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280137_(f_96547_, text, 0, 0, color);
        g.m_280168_().m_85849_();
    }

    /**
     * Turns underscores into spaces and capitalises only the first character, so "super_saiyan"
     * becomes "Super saiyan"; null or blank input gives "Unknown".
     */
    private static String pretty(String raw) {
        if (raw == null || raw.isBlank()) return "Unknown";
        String spaced = raw.replace('_', ' ');
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    @Override
    public boolean m_7043_() { return false; }

    private enum StatKind { HEALTH, KI, STAMINA, STRENGTH, SPEED, DEFENSE, ENERGY, HUNGER, THIRST }

    /**
     * Plus badge that remembers which stat row it belongs to, so the render method can build that
     * stat's tooltip.
     */
    private static final class StatPlusButton extends Button {
        private final StatKind kind;

        private StatPlusButton(int x, int y, int width, int height, StatKind kind, OnPress onPress) {
            super(x, y, width, height, Component.m_237113_("+"), onPress, f_252438_);
            this.kind = kind;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Filled badge with an outline and a centred plus; brighter on hover or focus.
            int color = this.m_198029_() ? 0xFFFFFFFF : 0xFF55E9FF;
            int background = this.m_198029_() ? 0xE02B4E73 : 0xC0102740;
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.m_5711_(),
                    this.m_252907_() + this.m_93694_(), background);
            graphics.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), color);
            // The 8 in the y offset centres an 8-pixel-tall glyph vertically in the badge.
            graphics.m_280137_(Minecraft.m_91087_().f_91062_, "+", this.m_252754_() + this.m_5711_() / 2,
                    this.m_252907_() + (this.m_93694_() - 8) / 2, this.m_198029_() ? 0xFFFFFFFF : 0xFF8FF5FF);
        }
    }

    /**
     * Invisible clickable region with an empty label; the screen's artwork underneath shows what
     * it does.
     */
    private static final class HudHotspotButton extends Button {
        private HudHotspotButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
            // Outline only on hover or focus; there is no idle fill.
            if (this.m_198029_()) {
                graphics.m_280637_(this.m_252754_(), this.m_252907_(), this.m_5711_(), this.m_93694_(), 0xCC55E9FF);
                graphics.m_280637_(this.m_252754_() + 1, this.m_252907_() + 1, Math.max(1, this.m_5711_() - 2),
                        Math.max(1, this.m_93694_() - 2), 0x885D7CFF);
            }
        }
    }
}
