/*
 * Lists the forms registered for the selected villager's race, four per page. The player can buy
 * them with the villager's TP or place them on HUD slots 1 to 3. Buttons and their labels are
 * built once during setup, so every action sends a packet to the server and then swaps in a fresh
 * copy of this screen. The draw pass repeats the setup pass's card layout arithmetic to place text
 * beside those buttons, so the two must change together.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.DmzFormCatalog;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerTPData;
import com.example.villagerreplacer.data.VillagerTrainingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.TrainVillagerPacket;
import com.example.villagerreplacer.network.VillagerCommandPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerFormsScreen extends Screen {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("villager_replacer", "textures/gui/npc_forms.png");
    private final Screen parent;
    private final int entityId;
    private final int targetSlot;
    /**
     * The page survives a reopen only because rebuild copies it into the new screen.
     */
    private int page;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public VillagerFormsScreen(Screen parent, int entityId) { this(parent, entityId, 0); }
    public VillagerFormsScreen(Screen parent, int entityId, int targetSlot) {
        super(Component.m_237113_("NPC Forms"));
        this.parent = parent;
        this.entityId = entityId;
        // Clamped to 0..3. Zero means plain buying and 1 to 3 name the HUD slot being configured,
        // so 7 becomes 3 and -2 becomes 0.
        this.targetSlot = Math.max(0, Math.min(3, targetSlot));
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 650 by 400. On smaller windows it keeps 12 pixels at each side
        // and 15 above and below, and it is then centred.
        panelW = Math.min(650, f_96543_ - 24);
        panelH = Math.min(400, f_96544_ - 30);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        List<DmzFormCatalog.Entry> forms = raceForms();
        // Clamps the page to the last one holding forms. Nine forms give (9 - 1) / 4 = 2, so pages
        // 0 to 2 are valid, and an empty list forces page 0.
        page = Math.min(page, Math.max(0, (forms.size() - 1) / 4));
        int first = page * 4;
        int last = Math.min(forms.size(), first + 4);
        for (int i = first; i < last; i++) {
            DmzFormCatalog.Entry entry = forms.get(i);
            int local = i - first;
            int col = local % 2;
            int row = local / 2;
            // Two columns split the panel width minus 72 pixels of margins and gap. At panelW 650
            // each card is 289 wide, the second column starts 331 pixels in, and rows are 106
            // pixels apart starting 128 below the panel top.
            int cardW = (panelW - 72) / 2;
            int cardX = panelX + 30 + col * (cardW + 12);
            int cardY = panelY + 128 + row * 106;
            boolean unlocked = learned(entry);
            // In slot mode the label offers to assign a learned form or to buy and assign an
            // unlearned one. Otherwise it shows UNLOCKED or the price, and clicking UNLOCKED does
            // nothing because formAction skips learned forms.
            m_142416_(NpcGuiTheme.builder(Component.m_237113_(targetSlot > 0
                    ? (unlocked ? "ASSIGN S" + targetSlot : "BUY + S" + targetSlot + "  " + entry.cost() + " TP")
                    : (unlocked ? "UNLOCKED" : "BUY " + entry.cost() + " TP")), button ->
                    primaryAction(entry)).bounds(cardX + 10, cardY + 66, 124, 19).build());
            // Every card gets S1 to S3 buttons, but assign ignores them until the form is learned.
            for (int slot = 1; slot <= 3; slot++) {
                final int assignSlot = slot;
                m_142416_(NpcGuiTheme.builder(Component.m_237113_("S" + slot), button ->
                        assign(assignSlot, entry))
                        .bounds(cardX + 140 + (slot - 1) * 35, cardY + 66, 31, 19).build());
            }
        }
        int pager = panelY + 100;
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("<"), b -> {
            if (page > 0) { page--; rebuild(); }
        }).bounds(panelX + 18, pager, 30, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(">"), b -> {
            // Checks the list captured during setup, allowing the next page only while a form lies
            // beyond the current four.
            if ((page + 1) * 4 < forms.size()) { page++; rebuild(); }
        }).bounds(panelX + 54, pager, 30, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BASE FORM"), b -> baseForm())
                .bounds(panelX + 96, pager, 92, 18).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(panelX + panelW - 98, pager, 80, 18).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_96541_ == null || f_96547_ == null) return;
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        g.m_280411_(BACKGROUND, panelX, panelY, panelW, panelH, 0.0F, 0.0F, 1536, 1024, 1536, 1024);
        Villager npc = villager();
        String race = npc == null ? "Unknown" : pretty(VillagerCharacterData.displayRace(npc));
        List<DmzFormCatalog.Entry> forms = raceForms();
        g.m_280137_(f_96547_, race.toUpperCase() + " FORM ARCHIVE", f_96543_ / 2, panelY + 14, 0xFF8CF7FF);
        g.m_280137_(f_96547_, "RACE FORMS ONLY / DMZ REGISTRY", f_96543_ / 2, panelY + 29, 0xFFCA8CFF);
        if (targetSlot > 0) g.m_280056_(f_96547_, "CONFIGURING HUD SLOT S" + targetSlot, panelX + 16, panelY + 15, 0xFFFFD75C, false);
        g.m_280056_(f_96547_, "TP " + tp(), panelX + panelW - 64, panelY + 15, 0xFFFFD24A, false);
        if (forms.isEmpty()) g.m_280137_(f_96547_, "NO FORMS ARE REGISTERED FOR THIS RACE", f_96543_ / 2, panelY + panelH / 2, 0xFFFF7799);
        int first = page * 4;
        int last = Math.min(forms.size(), first + 4);
        for (int i = first; i < last; i++) {
            DmzFormCatalog.Entry entry = forms.get(i);
            int local = i - first;
            int col = local % 2;
            int row = local / 2;
            int cardW = (panelW - 72) / 2;
            int cardX = panelX + 30 + col * (cardW + 12);
            int cardY = panelY + 128 + row * 106;
            // When choosing the cost-line colour, active takes precedence over learned, and
            // learned over locked.
            int color = active(entry) ? 0xFF70FF94 : learned(entry) ? 0xFF55E9FF : 0xFFB45CFF;
            g.m_280056_(f_96547_, entry.name(), cardX + 12, cardY + 10, 0xFFFFFFFF, false);
            g.m_280056_(f_96547_, "GROUP  " + pretty(entry.group()), cardX + 12, cardY + 27, 0xFF9BA7B7, false);
            g.m_280056_(f_96547_, learned(entry) ? "UNLOCKED" : "COST  " + entry.cost() + " TP", cardX + 12, cardY + 44, color, false);
        }
        // Page count is the ceiling of size over four with a minimum of one, so 0 forms show PAGE
        // 1 / 1 and 9 forms show 3 pages.
        int pages = Math.max(1, (forms.size() + 3) / 4);
        g.m_280056_(f_96547_, "PAGE " + (page + 1) + " / " + pages, panelX + 198, panelY + 105, 0xFF9BA7B7, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private List<DmzFormCatalog.Entry> raceForms() {
        Villager npc = villager();
        if (npc == null) return List.of();
        // The displayed race is normalised before the catalogue lookup. Entries flagged stack are
        // dropped, so only race forms are listed.
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(npc));
        return DmzFormCatalog.forRace(race).stream().filter(entry -> !entry.stack()).toList();
    }

    private void formAction(DmzFormCatalog.Entry entry) {
        // This is a local precheck: a learned form or too little TP sends no packet.
        if (learned(entry) || tp() < entry.cost()) return;
        NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "form", entry.group(), entry.id(),
                entry.name(), "DMZ race form", 0, 0, 0, entry.cost()));
        rebuild();
    }
    private void primaryAction(DmzFormCatalog.Entry entry) {
        if (targetSlot <= 0) {
            formAction(entry);
            return;
        }
        // In slot mode a learned form is only assigned, never bought again.
        if (learned(entry)) {
            assign(targetSlot, entry);
            return;
        }
        if (tp() < entry.cost()) return;
        // Buys the form and assigns it to the configured slot in one request.
        NetworkHandler.CHANNEL.sendToServer(new TrainVillagerPacket(entityId, "form_assign_slot_" + targetSlot,
                entry.group(), entry.id(), entry.name(), "DMZ race form", 0, 0, 0, entry.cost()));
        rebuild();
    }
    private void assign(int slot, DmzFormCatalog.Entry entry) {
        if (!learned(entry)) return;
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "assign_form_slot_" + slot,
                entry.id(), entry.group()));
        rebuild();
    }
    private void baseForm() {
        NetworkHandler.CHANNEL.sendToServer(new VillagerCommandPacket(entityId, "base_form", "", ""));
        rebuild();
    }
    private boolean learned(DmzFormCatalog.Entry entry) {
        Villager npc = villager();
        return npc != null && VillagerTrainingData.hasForm(npc, entry.group(), entry.id());
    }
    private boolean active(DmzFormCatalog.Entry entry) {
        Villager npc = villager();
        // Both id and group must match the villager's active form, ignoring case.
        return npc != null && entry.id().equalsIgnoreCase(VillagerTrainingData.activeForm(npc)) && entry.group().equalsIgnoreCase(VillagerTrainingData.activeFormGroup(npc));
    }
    private int tp() {
        Villager npc = villager();
        // The effective TP takes the local player as well as the villager. The header, the buy
        // checks and primaryAction all use this same value.
        return npc == null ? 0 : VillagerTPData.getEffective(npc, Minecraft.m_91087_().f_91074_);
    }
    private Villager villager() {
        if (Minecraft.m_91087_().f_91073_ == null) return null;
        return Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager villager ? villager : null;
    }
    // Reopens the screen so the buttons reflect the current page and state.
    private void rebuild() {
        VillagerFormsScreen next = new VillagerFormsScreen(parent, entityId, targetSlot);
        // Copying the page is safe even if the form list has shrunk, because setup clamps it to
        // the last valid page.
        next.page = page;
        Minecraft.m_91087_().m_91152_(next);
    }
    private static String pretty(String raw) {
        if (raw == null || raw.isBlank()) return "Unknown";
        String cleaned = raw.replace('_', ' ').replace('-', ' ');
        return Character.toUpperCase(cleaned.charAt(0)) + cleaned.substring(1);
    }
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
