/*
 * Shows a villager's carried items and its four clothing slots, reading both from the client copy
 * of the entity each frame. A slot button does not change anything locally. It picks the next item
 * id after the one worn and sends it in an UpdateVillagerClothingPacket, and the button label
 * changes once the server's sync reports the new clothing.
 */
package com.example.villagerreplacer.client.gui;

import com.example.villagerreplacer.data.VillagerClothingData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.UpdateVillagerClothingPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The villager's inventory as last synced, and its four clothing slots. Each slot button steps
 * through nothing and the items the villager carries, and sends the choice to the server.
 */
public final class VillagerInventoryScreen extends Screen {
    /**
     * The button order follows this array, from head at the top to feet at the bottom.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final Screen parent;
    private final int entityId;
    private final Button[] slotButtons = new Button[SLOTS.length];

    public VillagerInventoryScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Inventory"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        Villager villager = villager();
        // Slot buttons are made only when the villager is present. Otherwise the entries stay
        // null, which is why the render loop checks for null.
        for (int i = 0; villager != null && i < SLOTS.length; i++) {
            EquipmentSlot slot = SLOTS[i];
            slotButtons[i] = m_142416_(NpcGuiTheme.builder(label(villager, slot), button -> next(slot)).bounds(f_96543_ / 2 + 10, 40 + i * 24, 200, 20).build());
        }
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), button -> Minecraft.m_91087_().m_91152_(parent))
                .bounds(f_96543_ / 2 - 35, f_96544_ - 30, 70, 20).build());
    }

    /** The choice after the worn one, wrapping back to nothing after the last carried item. */
    private void next(EquipmentSlot slot) {
        Villager villager = villager();
        if (villager == null) return;
        // The empty string stands for wearing nothing and is always the first choice.
        List<String> choices = new ArrayList<>(List.of(""));
        SimpleContainer inventory = villager.m_35311_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(inventory.m_8020_(i).m_41720_());
            // Choices are unique item ids in inventory order, so two stacks of the same item give
            // one choice. Empty stacks are skipped even though their id was looked up.
            if (!inventory.m_8020_(i).m_41619_() && id != null && !choices.contains(id.toString())) choices.add(id.toString());
        }
        // With choices "", "a:hat" and "a:boots", wearing "a:boots" gives index 2, then (2 + 1) %
        // 3 = 0, which is nothing. A worn id that is not carried gives -1 + 1 = 0, so it also
        // becomes nothing.
        String choice = choices.get((choices.indexOf(VillagerClothingData.get(villager, slot)) + 1) % choices.size());
        // The slot is sent by its enum name.
        NetworkHandler.CHANNEL.sendToServer(new UpdateVillagerClothingPacket(entityId, slot.name(), choice));
    }

    private Villager villager() {
        // The result is null when there is no client world or the id is not a Villager. Every
        // caller must handle that null.
        return Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager v ? v : null;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        Villager villager = villager();
        if (villager == null) {
            g.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, f_96544_ / 2, 0xFFFF7777);
        } else {
            // The slot labels follow what the last sync says is worn.
            for (int i = 0; i < SLOTS.length; i++) if (slotButtons[i] != null) slotButtons[i].m_93666_(label(villager, SLOTS[i]));
            g.m_280137_(f_96547_, villager.m_7755_().getString() + "'s inventory", f_96543_ / 2, 20, 0xFFFFD24A);
            SimpleContainer inventory = villager.m_35311_();
            int y = 40;
            // The carried items are listed in the left column in slot order with their counts.
            // Empty slots are skipped, and the list has no height limit.
            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (stack.m_41619_()) continue;
                g.m_280488_(f_96547_, stack.m_41786_().getString() + " x" + stack.m_41613_(), f_96543_ / 2 - 200, y, 0xFFF1F4F8);
                y += f_96547_.f_92710_ + 3;
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private static Component label(Villager villager, EquipmentSlot slot) {
        String worn = VillagerClothingData.get(villager, slot);
        // An empty worn id is shown as "Nothing" rather than a blank label.
        return Component.m_237113_(slot.name() + ": " + (worn.isEmpty() ? "Nothing" : worn));
    }

    @Override public boolean m_7043_() { return false; }
}
