/*
 * Registers the race-breeding key and opens the egg screen when it is pressed. The MOD-bus handler
 * registers OPEN_MENU once. The nested FORGE-bus handler drains the key's presses at the end of
 * each client tick. For each press it reads the player's race from the stats capability and then
 * either opens NamekianEggScreen or shows a refusal message.
 */
package com.example.villagerreplacer.client;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.client.gui.NamekianEggScreen;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NamekianEggKeyEvents {
    /**
     * Defaults to the N key under the mod's own key category.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping("key.villager_replacer.race_breeding",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.villager_replacer");

    private NamekianEggKeyEvents() { }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MENU);
    }

    @Mod.EventBusSubscriber(modid = "villager_replacer", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so each tick's presses are processed once.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft minecraft = Minecraft.m_91087_();
            // The loop keeps going while m_90859_ returns true. Passes with no player, or with a
            // screen already open, skip to the next check and are not acted on.
            while (OPEN_MENU.m_90859_()) {
                if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) continue;
                // With no stats capability the race is "". That matches no built-in race, and ""
                // is still passed to NpcRaceConfig.profile.
                String race = minecraft.f_91074_.getCapability(StatsCapability.INSTANCE)
                        .map(stats -> VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName()))
                        .orElse("");
                // Matching is by substring on the normalized race, so "namekian" passes through
                // "namek", and both frost_demon and frostdemon spellings count.
                boolean builtIn = race.contains("namek") || race.contains("bioandroid")
                        || race.contains("frost_demon") || race.contains("frostdemon");
                NpcRaceConfig.Profile profile = NpcRaceConfig.profile(race);
                // Built-in breeding races are always allowed; any other race needs an
                // enabled profile with breeding enabled.
                if (!builtIn && (profile == null || !profile.enabled || !profile.breedingEnabled)) {
                    // The true flag passes the refusal text to m_5661_ as its second argument.
                    minecraft.f_91074_.m_5661_(Component.m_237113_("Race Breeding is not available for your race."), true);
                    continue;
                }
                minecraft.m_91152_(new NamekianEggScreen());
            }
        }
    }
}
