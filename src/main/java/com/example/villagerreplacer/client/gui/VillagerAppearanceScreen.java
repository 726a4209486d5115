/*
 * Client editor for a villager's look. It reads the villager's character data once and keeps it as
 * a working copy. The four part buttons step that copy through values that
 * VillagerCharacterData.sanitize allows, and the head button cycles the race's head bones. Colour
 * boxes accept hex text. SAVE writes the chosen head and colours into the copy and sends its saved
 * form in an UpdateVillagerAppearancePacket. If the villager is not found in the client world,
 * only BACK is built.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.stats.character.Character;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.UpdateVillagerAppearancePacket;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

/**
 * Edits a villager's look with the parts and colours the offspring screen offers, within the
 * ranges its race allows, and sends it to the server.
 */
public final class VillagerAppearanceScreen extends Screen {
    private static final String[] PARTS = {"Body", "Eyes", "Nose", "Mouth"};
    private final Screen parent;
    private final int entityId;
    private final Button[] partButtons = new Button[PARTS.length];
    private Character character;
    /**
     * The single empty entry means heads[headIndex] and the modulo step never meet an empty array,
     * even when the race offers no head bones.
     */
    private String[] heads = {""};
    private int headIndex;
    private Button headButton;
    private EditBox bodyColor, bodyColor2, bodyColor3, eyeColor;

    public VillagerAppearanceScreen(Screen parent, int entityId) {
        super(Component.m_237113_("NPC Appearance"));
        this.parent = parent;
        this.entityId = entityId;
    }

    @Override
    protected void m_7856_() {
        // The villager is looked up by id in the client world. The result is null when there is no
        // world, or when the id does not resolve to a Villager.
        Villager villager = Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_6815_(entityId) instanceof Villager v ? v : null;
        // x is the left column for the part buttons and cx is the right column for the colour
        // boxes. y is kept at 38 or lower on the screen so small windows do not clip the top.
        int x = f_96543_ / 2 - 180, y = Math.max(38, f_96544_ / 2 - 105), cx = f_96543_ / 2 + 10;
        if (villager != null) {
            // If this method runs again, the existing copy and head choice are kept. Unsaved edits
            // are then not reloaded from the villager.
            if (character == null) {
                character = VillagerCharacterData.get(villager);
                RaceCharacterConfig race = ConfigManager.getRaceCharacter(VillagerCharacterData.normalizeRace(character.getRaceName()));
                // Head bones are replaced only by a non-empty list from the race config. If the
                // villager's current head bone is not in the list, indexOf gives -1 and the choice
                // falls back to index 0.
                if (race != null && race.getHeadBones() != null && race.getHeadBones().length > 0) heads = race.getHeadBones();
                // Every part starts at the villager's own value.
                headIndex = Math.max(0, Arrays.asList(heads).indexOf(character.getActiveHeadBone()));
            }
            for (int i = 0; i < PARTS.length; i++) {
                String part = PARTS[i];
                // Each lambda captures its own part name, so every button steps only its part.
                partButtons[i] = m_142416_(NpcGuiTheme.builder(Component.m_237113_(part + ": " + value(part)), b -> step(part)).bounds(x, y + i * 24, 170, 20).build());
            }
            headButton = m_142416_(NpcGuiTheme.builder(Component.m_237113_("Head detail: " + heads[headIndex]), b -> {
                // With three head bones, the index goes 0, 1, 2, then back to 0.
                headIndex = (headIndex + 1) % heads.length;
                headButton.m_93666_(Component.m_237113_("Head detail: " + heads[headIndex]));
            }).bounds(x, y + 96, 170, 20).build());
            // Each colour box starts filled with the villager's current colour for that slot.
            bodyColor = colorBox(cx, y, "Main colour", character.getBodyColor());
            bodyColor2 = colorBox(cx, y + 26, "Secondary", character.getBodyColor2());
            bodyColor3 = colorBox(cx, y + 52, "Accent", character.getBodyColor3());
            eyeColor = colorBox(cx, y + 78, "Eyes", character.getEye1Color());
            // SAVE exists only when the villager was found, because save reads the loaded
            // character.
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("SAVE"), b -> save()).bounds(f_96543_ / 2 - 125, y + 130, 120, 20).build());
        }
        // BACK is built in every case, so the screen can always be left.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("BACK"), b -> Minecraft.m_91087_().m_91152_(parent)).bounds(f_96543_ / 2 + 5, y + 130, 120, 20).build());
    }

    private EditBox colorBox(int x, int y, String label, String value) {
        EditBox box = new EditBox(f_96547_, x, y, 170, 20, Component.m_237113_(label));
        // Seven characters fit a leading '#' plus six hex digits.
        box.m_94199_(7);
        box.m_94144_(value);
        // The filter accepts partial input while typing, such as "", "#" or "#12A". It refuses any
        // non-hex character and any seventh digit.
        box.m_94153_(v -> v.matches("#?[0-9a-fA-F]{0,6}"));
        return m_142416_(box);
    }

    private int value(String part) {
        return switch (part) {
            case "Body" -> character.getBodyType();
            case "Eyes" -> character.getEyesType();
            case "Nose" -> character.getNoseType();
            default -> character.getMouthType();
        };
    }

    /**
     * sanitize runs after every change, so the working copy stays within the race's allowed
     * ranges.
     */
    private void set(String part, int value) {
        switch (part) {
            case "Body" -> character.setBodyType(value);
            case "Eyes" -> character.setEyesType(value);
            case "Nose" -> character.setNoseType(value);
            default -> character.setMouthType(value);
        }
        VillagerCharacterData.sanitize(character);
    }

    /**
     * The next option, wrapping to the first once the race's range (as sanitize clamps it) is
     * passed.
     */
    private void step(String part) {
        // Stepping tries value + 1, and if sanitize alters that value at all, the part resets to
        // 0. For example, if 4 is outside the race's range and is clamped to anything other than
        // 4, the part goes to 0.
        int next = value(part) + 1;
        set(part, next);
        if (value(part) != next) set(part, 0);
        // All four labels are refreshed, not only the stepped one, so any other value that
        // sanitize adjusted is also shown.
        for (int i = 0; i < PARTS.length; i++) partButtons[i].m_93666_(Component.m_237113_(PARTS[i] + ": " + value(PARTS[i])));
    }

    /** Colours that are not six hex digits keep the villager's current ones. */
    private void save() {
        // The head choice is committed only on save. Cycling the head button alone changes nothing
        // on the villager.
        character.setActiveHeadBone(heads[headIndex]);
        character.setBodyColor(color(bodyColor.m_94155_(), character.getBodyColor()));
        character.setBodyColor2(color(bodyColor2.m_94155_(), character.getBodyColor2()));
        character.setBodyColor3(color(bodyColor3.m_94155_(), character.getBodyColor3()));
        character.setEye1Color(color(eyeColor.m_94155_(), character.getEye1Color()));
        // The second eye always copies the first, so both eyes share the single Eyes colour box.
        character.setEye2Color(character.getEye1Color());
        // The full saved character goes to the server with the entity id, and the screen closes
        // without waiting for a reply.
        NetworkHandler.CHANNEL.sendToServer(new UpdateVillagerAppearancePacket(entityId, character.save()));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private static String color(String value, String fallback) {
        // A missing '#' is added first, so "12ab34" becomes "#12AB34". A short value like "#123"
        // keeps the fallback colour.
        String v = value.startsWith("#") ? value : "#" + value;
        return v.matches("#[0-9a-fA-F]{6}") ? v.toUpperCase() : fallback;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        NpcGuiTheme.background(g, f_96543_, f_96544_);
        // The card's top is kept at 24 or lower, matching the widget layout's minimum offset.
        int y = Math.max(24, f_96544_ / 2 - 130);
        NpcGuiTheme.section(g, f_96543_ / 2 - 205, y, 410, 240, 0xFF8CFFEC);
        g.m_280137_(f_96547_, "APPEARANCE", f_96543_ / 2, y + 12, 0xFFE8FFFF);
        // character is null when the villager was missing as the screen was built, so this message
        // pairs with the missing SAVE button.
        if (character == null) g.m_280137_(f_96547_, "NPC is no longer available", f_96543_ / 2, f_96544_ / 2, 0xFFFF7777);
        else g.m_280137_(f_96547_, VillagerCharacterData.normalizeRace(character.getRaceName()).toUpperCase(), f_96543_ / 2, y + 25, 0xFF9BD9D2);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
