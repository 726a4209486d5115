/*
 * Lets a player view a villager's trained skills or the forms its race offers, buy or activate
 * forms, force a form, assign forms to three HUD slots, and send follow or stay commands.
 * Everything shown is read from the client-side copy of the villager and its persistent data.
 * Every action only sends a packet to the server, and most actions then replace the screen with a
 * fresh instance that keeps the tab and page. Each layout pass requests a sync, and m_86600_
 * compares a summary of the villager's state with the one recorded at layout time, laying the
 * buttons out again when it differs. Both tabs list three rows per page.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerTrainingScreen extends Screen {
    private final Screen parent;
    private final int entityId;
    /**
     * Selects the tab: true shows catalog forms, false shows owned skills.
     */
    private boolean forms;
    /**
     * Zero-based page of three rows; the tab buttons reset it to 0.
     */
    private int listPage;
    /** The villager's skills, forms and active form that the row buttons were built from. */
    private String rowsBuiltFrom = "";

    /**
     * Each row holds an id, a name and a description, then four numbers that teachPreset parses
     * from indices 3 to 6 as power, ki cost, cooldown and TP cost.
     */
    private static final String[][] SKILLS = {
            {"ki_blast","Ki Blast","Basic ranged ki attack","10","5","20","5"},
            {"ki_wave","Ki Wave","Focused beam technique","30","15","60","8"},
            {"galick_gun","Galick Gun","Heavy purple beam","42","22","75","12"},
            {"masenko","Masenko","Fast focused beam","38","18","65","10"},
            {"kamehameha","Kamehameha","Signature full-power wave","55","28","95","15"},
            {"final_flash","Final Flash","Massive piercing wave","70","36","120","20"},
            {"big_bang_attack","Big Bang Attack","Dense explosive blast","48","24","85","14"},
            {"special_beam_cannon","Special Beam Cannon","High-power precision shot","60","30","105","18"},
            {"destructo_disc","Destructo Disc","Sharp high-speed ki projectile","45","22","80","13"},
            {"spirit_bomb","Spirit Bomb","Slow devastating energy attack","90","50","150","25"},
            {"ki_boost","Ki Boost","Temporarily increases Ki attack power","18","12","100","8"},
            {"ki_protection","Ki Protection","Reinforces defense with Ki","16","10","100","8"},
            {"ki_sense","Ki Sense","Improves target detection and awareness","0","4","40","6"},
            {"dragon_fist","Dragon Fist","High-power rushing fighting technique","65","18","120","18"},
            {"super_god_fist","Super God Fist","Fast divine-impact fighting technique","58","14","95","16"},
            {"oozaru_fist","Oozaru Fist","Brutal rising great-ape technique","72","22","135","20"},
            {"afterimage","Afterimage","Quick movement technique","0","10","80","6"},
            {"guard","Ki Guard","Reinforces the body with ki","15","8","50","6"},
    };

    public VillagerTrainingScreen(Screen parent, int entityId) { this(parent, entityId, false); }
    public VillagerTrainingScreen(Screen parent, int entityId, boolean forms) { super(Component.m_237113_("Skills & Forms")); this.parent = parent; this.entityId = entityId; this.forms = forms; }

    @Override
    protected void m_7856_() {
        m_169413_();
        // Every layout pass, including each rebuild, asks the server for fresh villager data.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "request_sync", "", ""));
        int cx = f_96543_ / 2;
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("SKILLS"), b -> { forms = false; listPage = 0; rebuild(); }).bounds(cx - 135, 34, 125, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("FORMS"), b -> { forms = true; listPage = 0; rebuild(); }).bounds(cx + 10, 34, 125, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("FOLLOW ME"), b -> command("follow"))
                .bounds(cx - 240, 34, 90, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("STAY HERE"), b -> command("stay"))
                .bounds(cx + 150, 34, 90, 18).build());
        if (!forms) buildSkills(cx); else buildForms(cx);
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent)).bounds(cx - 45, f_96544_ - 22, 90, 18).build());
        // Recorded only after the buttons exist, so m_86600_ compares against the state these rows
        // were built from.
        rowsBuiltFrom = rowState();
    }

    /** The synced state arrives after init: once it changes what the rows show, they are built again. */
    @Override
    public void m_86600_() {
        if (!rowsBuiltFrom.equals(rowState())) m_232761_();
    }

    /**
     * Skills enter the summary only by their count, while forms enter as the list of learned
     * catalog entries, together with the active form id and group; with no villager the summary is
     * an empty string.
     */
    private String rowState() {
        Villager villager = villager();
        return villager == null ? "" : ownedSkills().size() + " " + formsForNpc().stream().filter(this::learnedForm).toList() + " " + villager.getPersistentData().m_128461_("dmz_active_form")
                + " " + villager.getPersistentData().m_128461_("dmz_active_form_group");
    }

    private void buildSkills(int cx) {
        var owned = ownedSkills();
        // Converts the page into the index of its first row, for example page 2 starting at index
        // 6.
        int first = listPage * 3;
        int end = Math.min(owned.size(), first + 3);
        for (int i = first; i < end; i++) {
            // Owned skills get a label button that does nothing when clicked.
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("UNLOCKED"), b -> {}).bounds(cx + 45, 68 + (i - first) * 52, 150, 20).build());
        }
        addPager(cx, owned.size());
    }

    private void buildForms(int cx) {
        var availableForms = formsForNpc();
        int first = listPage * 3;
        int end = Math.min(availableForms.size(), first + 3);
        for (int i = first; i < end; i++) {
            var entry = availableForms.get(i);
            int y = 68 + (i - first) * 52;
            boolean owned = learnedForm(entry);
            // The label is ACTIVE if the form is current, USE if it is learned, and otherwise the
            // purchase price.
            m_142416_(NpcGuiTheme.builder(Component.m_237113_(activeForm(entry) ? "ACTIVE" : owned ? "USE" : "Buy • " + entry.cost() + " TP"), b -> formAction(entry)).bounds(cx + 15, y, 105, 20).build());
            // FORCE is offered for every listed form, learned or not.
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("FORCE"), b -> forceForm(entry)).bounds(cx + 125, y, 78, 20).build());
            for (int slot = 1; slot <= 3; slot++) {
                // Copied into a per-iteration local so each lambda keeps its own slot number.
                int chosenSlot = slot;
                // The three slot buttons sit in a row under the main button, 38 px apart.
                m_142416_(NpcGuiTheme.builder(Component.m_237113_("S" + slot), b -> assignHudSlot(chosenSlot, entry))
                        .bounds(cx + 15 + (slot - 1) * 38, y + 24, 34, 18).build());
            }
        }
        addPager(cx, availableForms.size());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("FORM DOWN"), b -> {
            NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "base_form", "", ""));
            rebuild();
        }).bounds(cx - 45, f_96544_ - 42, 90, 18).build());
    }

    /**
     * Forward paging uses the total passed at layout time; with total 7, page 1 may advance (6 <
     * 7) but page 2 may not (9 >= 7).
     */
    private void addPager(int cx, int total) {
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("◀"), b -> { if (listPage > 0) { listPage--; rebuild(); } })
                .bounds(cx - 135, f_96544_ - 42, 28, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("▶"), b -> { if ((listPage + 1) * 3 < total) { listPage++; rebuild(); } })
                .bounds(cx - 102, f_96544_ - 42, 28, 18).build());
    }

    private List<DmzFormCatalog.Entry> formsForNpc() {
        Villager villager = villager();
        if (villager == null) return List.of();
        List<DmzFormCatalog.Entry> result = new ArrayList<>();
        // The race is read from persistent data. Every catalog form of the race is listed, so the
        // ones the villager lacks can be bought.
        for (DmzFormCatalog.Entry entry : DmzFormCatalog.forRace(villager.getPersistentData().m_128461_("dmz_race"))) {
            result.add(entry);
        }
        return result;
    }

    private List<VillagerTrainingData.Skill> ownedSkills() {
        Villager villager = villager();
        // The owned list comes from VillagerTrainingData; with no villager it is empty.
        return villager == null ? List.of() : VillagerTrainingData.skills(villager);
    }

    private void teachPreset(String[] s) {
        // Nothing is sent if the skill is already known or the client-side TP is below the cost in
        // column 6.
        if (learnedSkill(s[0])) return;
        int cost = Integer.parseInt(s[6]);
        if (tp() < cost) return;
        NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "skill", "", s[0], s[1], s[2], Integer.parseInt(s[3]), Integer.parseInt(s[4]), Integer.parseInt(s[5]), cost));
        rebuild();
    }

    private void forceForm(DmzFormCatalog.Entry entry) {
        // The id and group are sent without any client-side ownership or TP check.
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "force_form", entry.id(), entry.group()));
        rebuild();
    }

    private void assignHudSlot(int slot, DmzFormCatalog.Entry entry) {
        // A click on a slot button for an unlearned form does nothing.
        if (!learnedForm(entry)) return;
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "assign_form_slot_" + slot, entry.id(), entry.group()));
        rebuild();
    }

    private void command(String action) {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, action, "", ""));
    }

    /**
     * An unlearned form sends a purchase packet carrying its cost, but only if the effective TP
     * covers it. A learned form sends an activate packet with zero cost, even when that form is
     * already active.
     */
    private void formAction(DmzFormCatalog.Entry entry) {
        if (!learnedForm(entry)) {
            if (tp() < entry.cost()) return;
            NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "form", entry.group(), entry.id(), entry.name(), "DMZ " + entry.group() + " form", 0, 0, 0, entry.cost()));
        } else {
            NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "activate_form", entry.group(), entry.id(), entry.name(), "", 0, 0, 0, 0));
        }
        rebuild();
    }

    private boolean learnedForm(DmzFormCatalog.Entry entry) {
        Villager villager = villager();
        return villager != null && VillagerTrainingData.hasForm(villager, entry.group(), entry.id());
    }

    private boolean activeForm(DmzFormCatalog.Entry entry) {
        Villager villager = villager();
        if (villager == null) return false;
        // Both id and group must match, case-insensitively, for the form to count as active.
        return entry.id().equalsIgnoreCase(villager.getPersistentData().m_128461_("dmz_active_form"))
                && entry.group().equalsIgnoreCase(villager.getPersistentData().m_128461_("dmz_active_form_group"));
    }

    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        return Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager villager ? villager : null;
    }

    /**
     * Built with the two-argument constructor, so the tab and page are copied in afterwards before
     * the new screen is opened.
     */
    private void rebuild() {
        VillagerTrainingScreen next = new VillagerTrainingScreen(parent, entityId);
        next.forms = forms;
        next.listPage = listPage;
        Minecraft.m_91087_().m_91152_(next);
    }

    private boolean learnedSkill(String id) { Villager villager = villager(); return villager != null && VillagerTrainingData.hasSkill(villager, id); }

    private int tp() {
        Villager villager = villager();
        if (villager == null) return 0;
        // The effective TP is computed from both the villager and the local player.
        return VillagerTPData.getEffective(villager, Minecraft.m_91087_().f_91074_);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        // The panel is capped at 560x360 and kept 12 px from the sides and 17 px from the top and
        // bottom.
        int panelWidth = Math.min(560, f_96543_ - 24);
        int panelHeight = Math.min(f_96544_ - 34, 360);
        int left = (f_96543_ - panelWidth) / 2;
        int top = (f_96544_ - panelHeight) / 2;
        NpcGuiTheme.panel(g, left, top, panelWidth, panelHeight);
        g.m_280137_(f_96547_, "NPC TRAINING", f_96543_ / 2, top + 12, 0xFFF1F4F8);
        g.m_280137_(f_96547_, forms ? "Forms • DMZ + Addons" : "Techniques • Training Points", f_96543_ / 2, top + 29, 0xFF9BA7B7);
        g.m_280488_(f_96547_, "TP: " + tp(), left + panelWidth - 65, top + 12, 0xFFFFD24A);
        if (forms) {
            List<DmzFormCatalog.Entry> availableForms = formsForNpc();
            // Clamping to the list size means a page past the end shows no rows; with 4 forms and
            // listPage 2, first and end are both 4.
            int first = Math.min(listPage * 3, Math.max(0, availableForms.size()));
            int end = Math.min(availableForms.size(), first + 3);
            int row = 0;
            for (int i = first; i < end; i++) {
                var item = availableForms.get(i);
                // Text rows step 62 px starting at y 84, while their buttons were laid out 52 px
                // apart starting at 68.
                int y = 84 + (row++) * 62;
                g.m_280488_(f_96547_, item.name(), f_96543_ / 2 - 220, y, 0xFFF1F4F8);
                g.m_280488_(f_96547_, item.group() + " • " + (item.stack() ? "Stack" : "Race form"), f_96543_ / 2 - 220, y + 14, 0xFF9BA7B7);
                g.m_280488_(f_96547_, "Cost " + item.cost() + " TP", f_96543_ / 2 - 55, y + 12, 0xFF9BA7B7);
            }
            // The page count is the ceiling of size/3, but at least 1, so an empty list reads
            // "Page 1 / 1".
            g.m_280488_(f_96547_, "Page " + (listPage + 1) + " / " + Math.max(1, (availableForms.size() + 2) / 3), f_96543_ / 2 - 40, f_96544_ - 58, 0xFF9BA7B7);
        } else {
            var owned = ownedSkills();
            int first = listPage * 3;
            int end = Math.min(owned.size(), first + 3);
            int row = 0;
            for (int i = first; i < end; i++) {
                var skill = owned.get(i);
                int y = 84 + (row++) * 62;
                g.m_280488_(f_96547_, skill.name(), f_96543_ / 2 - 220, y, 0xFFF1F4F8);
                g.m_280488_(f_96547_, skill.description(), f_96543_ / 2 - 220, y + 14, 0xFF9BA7B7);
                g.m_280488_(f_96547_, "Power " + skill.power() + " • Ki " + skill.kiCost() + " • CD " + skill.cooldown(), f_96543_ / 2 - 55, y + 12, 0xFF9BA7B7);
            }
            // The empty message is drawn only on the skills tab.
            if (owned.isEmpty()) g.m_280137_(f_96547_, "NO SKILLS UNLOCKED", f_96543_ / 2, f_96544_ / 2, 0xFF9BA7B7);
        }
        // Widgets are drawn directly here, after all panel text, rather than through the
        // superclass render.
        for (Renderable renderable : f_169369_) renderable.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
