/*
 * Draws a three-panel family tree for one villager. The villager is looked up by entity id on
 * every draw, so one that has left the level shows a notice instead of stale data. Parent links
 * are UUID and name keys in each villager's persistent data. Parents are resolved to live entities
 * by scanning the client level, and children are found by scanning for villagers that name this
 * one as father or mother. Nothing is cached between frames, so each draw runs several full entity
 * scans.
 */
package com.example.villagerreplacer.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerFamilyTreeScreen extends Screen {
    /**
     * These keys are shared by every villager. The UUID keys link to live relatives, while the
     * name keys still give a readable name when that relative is not loaded.
     */
    private static final String FATHER_ID = "dmz_father_uuid";
    private static final String FATHER_NAME = "dmz_father_name";
    private static final String MOTHER_ID = "dmz_mother_uuid";
    private static final String MOTHER_NAME = "dmz_mother_name";
    private final Screen parent;
    private final int entityId;

    public VillagerFamilyTreeScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Family Tree"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), button ->
                Minecraft.m_91087_().m_91152_(parent))
                .bounds(f_96543_ / 2 - 35, f_96544_ - 30, 70, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(graphics, f_96543_, f_96544_);
        int frameX = 18;
        int frameY = 14;
        int frameW = f_96543_ - 36;
        int frameH = f_96544_ - 52;
        graphics.m_280509_(frameX, frameY, frameX + frameW, frameY + frameH, 0xE407111D);
        graphics.m_280637_(frameX, frameY, frameW, frameH, 0xFF55E9FF);
        graphics.m_280637_(frameX + 3, frameY + 3, frameW - 6, frameH - 6, 0xFFB75CFF);

        Villager villager = villager();
        // When the villager is gone, the notice and the widgets are still drawn and only the
        // panels are skipped, so BACK keeps working.
        if (villager == null) {
            graphics.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, f_96544_ / 2, 0xFFFF7777);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }
        graphics.m_280137_(f_96547_, "FAMILY TREE", f_96543_ / 2, frameY + 12, 0xFFFFD24A);
        graphics.m_280137_(f_96547_, villager.m_7755_().getString() + "'s living and recorded family",
                f_96543_ / 2, frameY + 25, 0xFF9BA7B7);

        Villager father = relative(villager, FATHER_ID);
        Villager mother = relative(villager, MOTHER_ID);
        int panelGap = 8;
        // Removes 32 pixels of padding and two 8-pixel gaps, then splits the rest three ways with
        // integer division. On a 400-pixel screen frameW is 364, so panelW is (364 - 32 - 16) / 3
        // = 105 and the panels start at x 26, 139 and 252.
        int panelW = (frameW - 32 - panelGap * 2) / 3;
        int panel1 = frameX + 8;
        int panel2 = panel1 + panelW + panelGap;
        int panel3 = panel2 + panelW + panelGap;
        int panelY = frameY + 45;
        int panelH = frameH - 58;

        List<String> ancestors = ancestors(father, mother);
        panel(graphics, panel1, panelY, panelW, panelH, "ANCESTORS", ancestors);

        List<String> center = new ArrayList<>();
        center.add("Father: " + savedName(villager, FATHER_NAME));
        center.add("Mother: " + savedName(villager, MOTHER_NAME));
        center.add("");
        center.add("SELECTED NPC");
        center.add(villager.m_7755_().getString());
        center.add("Race: " + pretty(villager.getPersistentData().m_128461_("dmz_race")));
        center.add(villager.m_6162_() ? "Child" : "Adult");
        panel(graphics, panel2, panelY, panelW, panelH, "PARENTS / NPC", center);

        List<String> descend = descendants(villager);
        panel(graphics, panel3, panelY, panelW, panelH, "OFFSPRING", descend);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private List<String> ancestors(Villager father, Villager mother) {
        List<String> lines = new ArrayList<>();
        lines.add("PATERNAL GRANDPARENTS");
        // Grandparent names come from the parent entity's own saved names. A parent that is not
        // loaded gives Unknown for both of its parents, even when this villager has a saved name
        // for that parent.
        lines.add("Grandpa: " + (father == null ? "Unknown" : savedName(father, FATHER_NAME)));
        lines.add("Grandma: " + (father == null ? "Unknown" : savedName(father, MOTHER_NAME)));
        lines.add("");
        lines.add("MATERNAL GRANDPARENTS");
        lines.add("Grandpa: " + (mother == null ? "Unknown" : savedName(mother, FATHER_NAME)));
        lines.add("Grandma: " + (mother == null ? "Unknown" : savedName(mother, MOTHER_NAME)));
        return lines;
    }

    private List<String> descendants(Villager villager) {
        // Covers two generations, each child followed by that child's children. Every childrenOf
        // call is a full level scan, so the cost grows with children times loaded entities.
        List<Villager> children = childrenOf(villager.m_20148_());
        List<String> lines = new ArrayList<>();
        if (children.isEmpty()) lines.add("No recorded offspring");
        for (Villager child : children) {
            lines.add((child.m_6162_() ? "Child: " : "Adult child: ") + child.m_7755_().getString());
            for (Villager grandChild : childrenOf(child.m_20148_())) {
                lines.add("  Grandchild: " + grandChild.m_7755_().getString());
            }
        }
        return lines;
    }

    private void panel(GuiGraphics g, int x, int y, int w, int h, String title, List<String> lines) {
        g.m_280509_(x, y, x + w, y + h, 0xB30A1725);
        g.m_280637_(x, y, w, h, 0xAA55E9FF);
        g.m_280137_(f_96547_, title, x + w / 2, y + 7, 0xFF77E9FF);
        int cursor = y + 23;
        for (String line : lines) {
            // Stops before a row would come within 8 pixels of the panel bottom, so long lists are
            // cut off rather than drawn past the panel.
            if (cursor + f_96547_.f_92710_ > y + h - 8) break;
            // Rows ending in GRANDPARENTS or equal to SELECTED NPC are the headings built by
            // ancestors and the centre list, so they get the heading colour.
            fitted(g, line, x + 7, cursor, w - 14,
                    line.endsWith("GRANDPARENTS") || line.equals("SELECTED NPC")
                            ? 0xFFFFD24A : 0xFFF1F4F8);
            cursor += f_96547_.f_92710_ + 4;
        }
    }

    // Draws the text scaled down so it never exceeds the given width.
    private void fitted(GuiGraphics g, String text, int x, int y, int max, int color) {
        // The width is held at 1 or more so empty text cannot divide by zero, and the scale is
        // capped at 1 so short text is never enlarged. A 200-pixel line in 100 pixels of space
        // gets scale 0.5.
        float scale = Math.min(1, max / (float) Math.max(1, f_96547_.m_92895_(text)));
        // The pose is pushed before the translate and scale and popped after drawing, so the
        // transform affects only this line. The text is drawn at 0, 0 because the translate
        // already moved it.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private List<Villager> childrenOf(UUID parentId) {
        List<Villager> out = new ArrayList<>();
        if (f_96541_ == null || f_96541_.f_91073_ == null) return out;
        for (Entity entity : f_96541_.f_91073_.m_104735_()) {
            // A villager that lists the id as both father and mother is still added once, since
            // each entity is tested once.
            if (entity instanceof Villager candidate && isParent(candidate, parentId)) {
                out.add(candidate);
            }
        }
        return out;
    }

    private boolean isParent(Villager villager, UUID parentId) {
        return (villager.getPersistentData().m_128403_(FATHER_ID)
                && parentId.equals(villager.getPersistentData().m_128342_(FATHER_ID)))
                || (villager.getPersistentData().m_128403_(MOTHER_ID)
                && parentId.equals(villager.getPersistentData().m_128342_(MOTHER_ID)));
    }

    private Villager relative(Villager villager, String key) {
        // Returns null when the key is absent or there is no level, and callers show null as
        // Unknown.
        if (!villager.getPersistentData().m_128403_(key) || f_96541_ == null || f_96541_.f_91073_ == null) return null;
        UUID id = villager.getPersistentData().m_128342_(key);
        for (Entity entity : f_96541_.f_91073_.m_104735_()) {
            if (entity instanceof Villager candidate && id.equals(candidate.m_20148_())) return candidate;
        }
        return null;
    }

    private String savedName(Villager villager, String key) {
        String name = villager.getPersistentData().m_128461_(key);
        return name.isBlank() ? "Unknown" : name;
    }

    private Villager villager() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;
        // A missing entity and one that is not a villager both give null, which rendering turns
        // into the unavailable notice.
        Entity entity = f_96541_.f_91073_.m_6815_(entityId);
        return entity instanceof Villager villager ? villager : null;
    }

    private static String pretty(String raw) {
        if (raw == null || raw.isBlank()) return "Unknown";
        // Underscores and hyphens become spaces and only the first character is capitalised, so
        // dark_elf becomes Dark elf. The blank check guarantees charAt(0) exists.
        String out = raw.replace('_', ' ').replace('-', ' ');
        return Character.toUpperCase(out.charAt(0)) + out.substring(1);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
