/*
 * Shows a paged, read-only list of a villager's trained skills and unlocked forms, read from the
 * client-side copy of the villager's persistent data. entries() rebuilds the full list from the
 * tags on every call, both when the buttons are laid out and on each render. Four cards are shown
 * per page in a two-by-two grid. Paging replaces the whole screen with a fresh instance that
 * carries only the page number, so the buttons are added again for the new page, while BACK and
 * m_7379_ both return to the parent screen.
 */
package com.example.villagerreplacer.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerSkillsScreen extends Screen {

    /**
     * Drawn stretched over the whole panel rectangle at render time.
     */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_skills.png");

    private final Screen parent;
    private final int entityId;
    /**
     * Zero-based index of the four-entry page shown; rebuild copies it into the next instance.
     */
    private int page;
    /**
     * These four panel bounds are set in m_7856_ from the screen size and read by the render
     * method to place every card and label.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public VillagerSkillsScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Skills"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 620x390 but shrinks to leave 12 px on each side and 15 px above
        // and below; a 500 px wide screen gives panelW 476 and panelX 12.
        panelW = Math.min(620, f_96543_ - 24);
        panelH = Math.min(390, f_96544_ - 30);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        List<ArchiveEntry> entries = entries();
        // Clamps a carried-over page to the last page that has entries: 9 entries give a last page
        // of (9-1)/4 = 2, and with 0 entries (-1)/4 is 0 in integer division, so page becomes 0.
        page = Math.min(page, Math.max(0, (entries.size() - 1) / 4));
        int y = panelY + 100;
        m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
            if (page > 0) {
                page--;
                rebuild();
            }
        }).m_252987_(panelX + 18, y, 30, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
            // The bound uses the list size captured at layout time; a next page exists only if it
            // starts before the end, so with 9 entries page 1 may advance (8 < 9) but page 2 may
            // not (12 >= 9).
            if ((page + 1) * 4 < entries.size()) {
                page++;
                rebuild();
            }
        }).m_252987_(panelX + 54, y, 30, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("BACK"), button -> Minecraft.m_91087_().m_91152_(parent))
                .m_252987_(panelX + panelW - 88, y, 70, 18).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn until the screen has a client and a font.
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        g.m_280411_(BACKGROUND, panelX, panelY, panelW, panelH, 0.0F, 0.0F, 1536, 1024, 1536, 1024);
        g.m_280137_(f_96547_, "UNLOCKED TECHNIQUES", f_96543_ / 2, panelY + 14, 0xFF8CF7FF);
        g.m_280137_(f_96547_, "KI / FIGHTING STYLES / SKILLS / FORMS", f_96543_ / 2, panelY + 29, 0xFFB48CFF);

        List<ArchiveEntry> entries = entries();
        // On an empty list the loop below draws nothing, so this message is the only body text.
        if (entries.isEmpty()) {
            g.m_280137_(f_96547_, "NOTHING UNLOCKED", f_96543_ / 2, panelY + panelH / 2, 0xFFFF7799);
        }
        int start = page * 4;
        int end = Math.min(entries.size(), start + 4);
        for (int i = start; i < end; i++) {
            ArchiveEntry entry = entries.get(i);
            int local = i - start;
            // Maps the card's position on the page, 0 to 3, onto the grid; for example local 3
            // gives column 1, row 1.
            int column = local % 2;
            int row = local / 2;
            // The two columns share the panel width minus 72 px of margins, and each card after
            // the first in a row is shifted by cardW plus a 12 px gap.
            int cardW = (panelW - 72) / 2;
            int x = panelX + 30 + column * (cardW + 12);
            int y = panelY + 128 + row * 106;
            int accent = entry.accent();
            g.m_280056_(f_96547_, entry.category(), x + 12, y + 8, accent, false);
            g.m_280056_(f_96547_, entry.name(), x + 12, y + 23, 0xFFFFFFFF, false);
            g.m_280056_(f_96547_, entry.description(), x + 12, y + 39, 0xFF9BB2C8, false);
            g.m_280056_(f_96547_, entry.details(), x + 12, y + 58, accent, false);
        }
        // The page count is the ceiling of size/4, but at least 1, so an empty list reads "PAGE 1
        // / 1".
        g.m_280056_(f_96547_, "PAGE " + (page + 1) + " / " + Math.max(1, (entries.size() + 3) / 4),
                panelX + 238, panelY + 105, 0xFF9BB2C8, false);
        // Buttons are drawn after the text so they sit on top of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Skills come first, then forms, each in tag order; with no villager loaded the result is an
     * empty list.
     */
    private List<ArchiveEntry> entries() {
        Villager villager = villager();
        if (villager == null) return List.of();
        List<ArchiveEntry> entries = new ArrayList<>();
        CompoundTag data = villager.getPersistentData();
        ListTag skills = data.m_128437_("dmz_trained_skills", Tag.TAG_COMPOUND);
        for (int i = 0; i < skills.size(); i++) {
            CompoundTag skill = skills.m_128728_(i);
            String id = skill.m_128461_("id");
            // The custom_ prefix is tested before the two fixed id sets, and any other id falls
            // through to KI ATTACK.
            String category = id.startsWith("custom_") ? "CUSTOM TECHNIQUE"
                    : isFighting(id) ? "FIGHTING TECHNIQUE"
                    : isUtility(id) ? "SUPPORT SKILL"
                    : "KI ATTACK";
            int accent = category.equals("FIGHTING TECHNIQUE") ? 0xFFFFA34D
                    : category.equals("SUPPORT SKILL") ? 0xFF65FF8A
                    : category.equals("CUSTOM TECHNIQUE") ? 0xFFFF72D2
                    : 0xFF55E9FF;
            entries.add(new ArchiveEntry(category, skill.m_128461_("name"), skill.m_128461_("description"),
                    "POWER " + skill.m_128451_("power") + "   KI " + skill.m_128451_("ki")
                            + "   CD " + skill.m_128451_("cooldown"), accent));
        }
        ListTag forms = data.m_128437_("dmz_unlocked_forms", Tag.TAG_STRING);
        for (int i = 0; i < forms.size(); i++) {
            // Stored as "group:formId"; entries without a separator have no group
            String raw = forms.m_128778_(i);
            // Only the first colon splits the string, so any later colons stay inside formId.
            int separator = raw.indexOf(':');
            String group = separator < 0 ? "" : raw.substring(0, separator);
            String formId = separator < 0 ? raw : raw.substring(separator + 1);
            String name = pretty(formId);
            // Only the form id is compared, case-insensitively, so a form with the same id in
            // another group also counts as active.
            boolean active = formId.equalsIgnoreCase(data.m_128461_("dmz_active_form"));
            String slots = assignedSlots(villager, formId, group);
            // Active takes precedence over slot assignment; a form that is neither active nor in a
            // HUD slot reads UNLOCKED.
            String status = active ? "ACTIVE FORM" : slots.isBlank() ? "UNLOCKED" : "ASSIGNED " + slots;
            entries.add(new ArchiveEntry("UNLOCKED FORM", name, "Form group: " + pretty(group), status,
                    active ? 0xFF65FF8A : 0xFFB45CFF));
        }
        return entries;
    }

    private static boolean isFighting(String id) {
        return id.equals("dragon_fist") || id.equals("super_god_fist") || id.equals("oozaru_fist");
    }

    private static boolean isUtility(String id) {
        return id.equals("ki_boost") || id.equals("ki_protection") || id.equals("ki_sense")
                || id.equals("afterimage") || id.equals("guard");
    }

    /**
     * Checks HUD slots 1 to 3; a slot counts only when both its form key and its group key match,
     * case-insensitively. The result is, for example, "S1, S3", or an empty string when no slot
     * matches.
     */
    private static String assignedSlots(Villager villager, String formId, String group) {
        StringBuilder slots = new StringBuilder();
        CompoundTag data = villager.getPersistentData();
        for (int slot = 1; slot <= 3; slot++) {
            if (formId.equalsIgnoreCase(data.m_128461_("dmz_hud_form_" + slot))
                    && group.equalsIgnoreCase(data.m_128461_("dmz_hud_group_" + slot))) {
                if (slots.length() > 0) slots.append(", ");
                slots.append("S").append(slot);
            }
        }
        return slots.toString();
    }

    /**
     * A null or blank value becomes "Base"; otherwise underscores become spaces and only the first
     * character is uppercased, so "super_form" becomes "Super form".
     */
    private static String pretty(String value) {
        if (value == null || value.isBlank()) return "Base";
        String cleaned = value.replace('_', ' ');
        return Character.toUpperCase(cleaned.charAt(0)) + cleaned.substring(1);
    }

    /**
     * Returns null when there is no client level or the entity with this id is not a Villager.
     */
    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        return Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager villager ? villager : null;
    }

    /**
     * A new instance is opened instead of changing this one, so the page buttons are laid out
     * again for the copied page.
     */
    private void rebuild() {
        VillagerSkillsScreen next = new VillagerSkillsScreen(parent, entityId);
        next.page = page;
        Minecraft.m_91087_().m_91152_(next);
    }

    /**
     * Closing returns to the parent screen instead of leaving the screen stack.
     */
    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Holds one card's four text lines and the colour used for its category and details lines.
     */
    private record ArchiveEntry(String category, String name, String description, String details, int accent) {}
}
