/*
 * Gift picker over the local player's inventory. It collects the indices of the non-empty slots,
 * shows them as paged two-column buttons, and sends the chosen slot index in a
 * RelationshipActionPacket with the action "GIFT". Page buttons change the page field and rebuild
 * the buttons. Picking a gift returns to the parent screen.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.RelationshipActionPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Lists the player's inventory a page at a time; picking a stack gives one of it to the villager. */
public final class VillagerGiftScreen extends Screen {
    private final Screen parent;
    private final int entityId;
    private int page;

    public VillagerGiftScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Give a Gift"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        Inventory inventory = Minecraft.m_91087_().f_91074_ == null ? null : Minecraft.m_91087_().f_91074_.getInventory();
        List<Integer> gifts = new ArrayList<>();
        // Only non-empty slots become choices. gifts holds inventory slot indices, not stacks.
        for (int slot = 0; inventory != null && slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).m_41619_()) gifts.add(slot);
        }
        // Two columns of the non-empty slots, as many rows as fit above the BACK button (y up to
        // height - 56) on each page.
        int perPage = 2 * ((f_96544_ - 96) / 24 + 1);
        // With a height of 240, perPage is 2 * ((240 - 96) / 24 + 1), which is 14. Page 1 then
        // shows gifts 14 to 27, and the last row sits at y 184, which is height - 56.
        for (int shown = 0; shown < perPage && page * perPage + shown < gifts.size(); shown++) {
            // The button captures the real inventory slot index, so the packet names the slot, not
            // the button's position on the page.
            int gift = gifts.get(page * perPage + shown);
            ItemStack stack = inventory.getItem(gift);
            int x = f_96543_ / 2 + (shown % 2 == 0 ? -152 : 2), y = 40 + shown / 2 * 24;
            m_142416_(NpcGuiTheme.builder(Component.m_237113_(stack.m_41786_().getString() + " x" + stack.m_41613_()), button -> give(gift))
                    .bounds(x, y, 150, 20).build());
        }
        // Turning the page calls this method again. The inventory is listed afresh, so slots
        // emptied since the last build drop out.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("◀"), button -> { if (page > 0) { page--; m_169413_(); m_7856_(); } })
                .bounds(f_96543_ / 2 - 69, f_96544_ - 30, 30, 20).build());
        // The next page opens only if it would hold at least one gift. With 14 gifts and perPage
        // 14, (0 + 1) * 14 < 14 is false, so the page stays at 0.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("▶"), button -> { if ((page + 1) * perPage < gifts.size()) { page++; m_169413_(); m_7856_(); } })
                .bounds(f_96543_ / 2 + 39, f_96544_ - 30, 30, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), button -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(f_96543_ / 2 - 35, f_96544_ - 30, 70, 20).build());
    }

    private void give(int slot) {
        // The screen returns to the parent straight after sending, without waiting for a reply.
        NetworkHandler.CHANNEL.sendToServer(new RelationshipActionPacket(entityId, "GIFT", slot));
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        g.m_280137_(f_96547_, "CHOOSE A GIFT", f_96543_ / 2, 20, 0xFFFF78C8);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
