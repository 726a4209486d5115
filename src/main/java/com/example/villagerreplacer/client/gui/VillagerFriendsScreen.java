/*
 * Friends list for one villager, drawn fresh every frame from NpcFriendshipData on the client copy
 * of the entity. It has only a BACK button. Rows are cut off before they reach that button.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.NpcFriendshipData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

/** Read-only list of a villager's friendships as last synced, with each friend's status. */
public final class VillagerFriendsScreen extends Screen {
    private final Screen parent;
    private final int entityId;

    public VillagerFriendsScreen(Screen parent, int entityId) {
        super(Component.m_237113_("Friends"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // BACK sits centred, 30 above the bottom edge. The row cut-off in the render method keeps
        // text clear of it.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), button -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(f_96543_ / 2 - 35, f_96544_ - 30, 70, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        NpcGuiTheme.section(g, 18, 14, f_96543_ - 36, f_96544_ - 52, 0xFFB75CFF);
        // The villager is looked up again each frame, so the screen switches to the unavailable
        // message as soon as the entity leaves the client world.
        Villager villager = Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager v ? v : null;
        if (villager == null) {
            g.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, f_96544_ / 2, 0xFFFF7777);
        } else {
            g.m_280137_(f_96547_, villager.m_7755_().getString() + "'s friends", f_96543_ / 2, 26, 0xFFFFD24A);
            List<NpcFriendshipData.Friend> friends = NpcFriendshipData.all(villager);
            // The empty message is drawn at y 50. With no friends the loop below draws nothing, so
            // the two never overlap.
            if (friends.isEmpty()) g.m_280137_(f_96547_, "No friends yet", f_96543_ / 2, 50, 0xFF9BA7B7);
            int y = 46;
            // Rows stop above the BACK button.
            for (NpcFriendshipData.Friend friend : friends) {
                // Rows advance by the font height plus 3. With a height of 240 and a font height
                // of 9, the rows run from y 46 to y 178, which is 12 rows, and the next at 190
                // breaks because 199 > 196.
                if (y + f_96547_.f_92710_ > f_96544_ - 44) break;
                g.m_280488_(f_96547_, friend.name() + " - " + friend.status(), 30, y, 0xFFF1F4F8);
                y += f_96547_.f_92710_ + 3;
            }
        }
        // super draws the BACK button over the card and rows.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
