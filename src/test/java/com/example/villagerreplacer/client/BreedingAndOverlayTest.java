/*
 * Tests Namekian breeding and the mod's screen overlay from the client side. The breeding tests
 * set the player's race through the other mod's StatsData and press N to open NamekianEggScreen.
 * They then check the egg laid at the player's position, the raised player, the strength cost, the
 * chat replies and the hatched child, and send CreateNamekianEggPacket directly to reach each
 * server-side refusal. Another test opens the HUD of a villager that settled before the player
 * joined and reads its stats, hunger tooltip, forms and home. The overlay test samples frames by
 * wall-clock second and counts fill colours.
 */
package com.example.villagerreplacer.client;

import static com.example.villagerreplacer.client.Hands.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.client.gui.NamekianEggScreen;
import com.example.villagerreplacer.client.gui.VillagerFormsScreen;
import com.example.villagerreplacer.data.*;
import com.example.villagerreplacer.network.CreateNamekianEggPacket;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class BreedingAndOverlayTest {
    private final TestWorld world = new TestWorld();

    /** Sets the player's race in the other mod's stats; a tick mirrors it to the client. */
    private StatsData race(ServerPlayer player, String race) {
        StatsData stats = player.getCapability(StatsCapability.INSTANCE).orElse(null);
        stats.getCharacter().setRace(race);
        world.tick(1);
        return stats;
    }

    /**
     * Villagers within 2 blocks of pos.
     */
    private List<Villager> near(BlockPos pos) { return world.level.m_45976_(Villager.class, new AABB(pos).m_82400_(2)); }

    @Test
    void aNamekianPressesNAndLaysAnEggThatHatchesTheirChild() {
        ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
        StatsData stats = race(steve, "namekian");
        stats.getStats().setStrength(100);
        // The key press is handled on the next tick, which opens the screen.
        Host.pressKey(GLFW.GLFW_KEY_N);
        world.tick(1);
        assertInstanceOf(NamekianEggScreen.class, screen());
        assertTrue(shown().contains("RACE BREEDING"));
        retype("Child name", "Dende");
        // One press of "Body: 0" moves to body type 1, which the child later has.
        Host.press("Body: 0");
        // The colour is typed without "#", and the child's colour comes out as "#336633".
        retype("Main green", "336633");
        // Creating closes the screen, and the next tick lets the server lay the egg.
        Host.press("CREATE OFFSPRING");
        assertNull(screen());
        world.tick(1);

        BlockPos nest = new BlockPos(0, 64, 0);
        assertSame(ModBlocks.NAMEKIAN_EGG.get(), world.level.m_8055_(nest).m_60734_());
        // Steve is raised from 64 to 65 above the egg, and laying it costs 5 strength: 100 becomes
        // 95.
        assertEquals(List.of(65.0, 95), List.of(steve.getY(), stats.getStats().getStrength()));
        assertEquals("A Namekian egg has been created. It will hatch in one minute.", lastMessage(steve));
        // The tick that laid the egg counts: the 1200th hatches it.
        world.tick(1198);
        assertTrue(near(nest).isEmpty());
        world.tick(1);
        Villager dende = near(nest).get(0);
        var look = VillagerCharacterData.get(dende);
        assertEquals(List.of("Dende", "namekian", 1, "#336633"), List.of(dende.m_7755_().getString(), look.getRaceName(), look.getBodyType(), look.getBodyColor()));
        assertEquals(steve.getUUID(), dende.getPersistentData().m_128342_("dmz_father_uuid"));
        assertSame(Blocks.AIR, world.level.m_8055_(nest).m_60734_());
    }

    @Test
    void racesWithoutBreedingAreRefusedAndAnEggNeedsRoomAndTime() {
        ServerPlayer steve = world.clientPlayer("Steve", 0, 64, 0);
        race(steve, "human");
        Host.pressKey(GLFW.GLFW_KEY_N);
        world.tick(1);
        // For a human no screen opens, and the refusal appears in the client's chat.
        assertNull(screen());
        assertEquals("Race Breeding is not available for your race.", Minecraft.m_91087_().chat().get(0).getString());
        // Sending the packet directly shows that the server side refuses it as well.
        var egg = new CreateNamekianEggPacket("Egg", new CompoundTag(), "egg", 1);
        world.send(egg);
        assertTrue(lastMessage(steve).startsWith("Only a Namekian player can create this egg."));

        race(steve, "namekian");
        // Stone at the player's own block fills the place where the egg would go.
        world.level.m_7731_(new BlockPos(0, 64, 0), Blocks.STONE.m_49966_(), 3);
        world.send(egg);
        assertEquals("There is no room directly beneath you for the egg.", lastMessage(steve));
        steve.setPos(3, 64, 0);
        world.send(egg);
        // The first send from the new spot lays an egg, and the second, right after it, hits the
        // wait.
        world.send(egg);
        assertEquals("You must wait before creating another Namekian egg.", lastMessage(steve));
    }

    @Test
    void aVillagerThatLivedBeforeThePlayerCameIsShownAsItIsOnFirstOpening() {
        Villager piccolo = villager(world, "Caulifla", "saiyan", 2);
        VillagerCharacterData.save(piccolo, VillagerCharacterData.createForRace("saiyan", "female"));
        VillagerStatsData.Values stats = new VillagerStatsData.Values(20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20);
        VillagerStatsData.set(piccolo, stats);
        // A food need of 30 later shows as hunger 70 of 100.
        piccolo.getPersistentData().m_128405_("dmz_ai_need_food", 30);
        VillagerTrainingData.addForm(piccolo, "ssgrades", "ssj2");
        world.tick(1); // it settles: a job, and a home where it stands
        // The villager moves only after settling, so its home stays where it stood: 2, 64, 0.
        piccolo.setPos(6, 64, 0);
        world.clientPlayer("Steve", 0, 64, 0);
        hud(world, piccolo);
        assertTrue(shown().containsAll(List.of("Saiyan", "Female", "Battle Power: 340")), shown()::toString);
        // The tooltip of the eighth "+" button is drawn by rendering with the pointer 2 pixels
        // inside its corner.
        AbstractWidget hunger = screen().m_6702_().stream().map(AbstractWidget.class::cast).filter(w -> w.getMessage().getString().equals("+")).toList().get(7);
        assertTrue(Minecraft.m_91087_().render(hunger.m_252754_() + 2, hunger.m_252907_() + 2).texts().containsAll(List.of("Hunger", "Current: 70 / 100")));

        clickHud(1039, 107);
        assertInstanceOf(VillagerFormsScreen.class, screen());
        List<String> forms = shown();
        // The learned ssj2 shows UNLOCKED, and ssj3, which is not learned, shows its cost in TP.
        assertEquals(List.of("Ssj2", "GROUP  Ssgrades", "UNLOCKED", "Ssj3", "GROUP  Ssgrades", "COST  220 TP"), forms.subList(forms.indexOf("Ssj2"), forms.indexOf("Ssj2") + 6));

        Host.press("BACK");
        clickHud(1333, 107);
        assertTrue(shown().contains("Home: 2, 64, 0"), shown()::toString);
        Host.press("BACK");
        clickHud(735, 107);
        Host.press("SAVE");
        world.tick(1);
        assertEquals(stats, VillagerStatsData.get(piccolo), "an unchanged SAVE keeps the stats");
    }

    /** A frame drawn wholly within an odd (or even) second. */
    private static GuiGraphics frameInSecond(boolean odd) throws InterruptedException {
        // Waits for a second of the wanted parity with at least 100 ms left, then renders, and
        // keeps the frame only if the second has not changed during the render. Otherwise it polls
        // again every 10 ms.
        while (true) {
            long now = Util.m_137550_();
            if ((now / 1000 % 2 == 1) == odd && now % 1000 < 900) {
                GuiGraphics frame = Host.render();
                if ((Util.m_137550_() / 1000 % 2 == 1) == odd) return frame;
            }
            Thread.sleep(10);
        }
    }

    private static long count(GuiGraphics frame, int... colors) {
        // Counts the fills drawn in any of the given colours.
        return frame.fills().stream().filter(fill -> Arrays.stream(colors).anyMatch(c -> c == fill.color())).count();
    }

    @Test
    void onlyTheModsScreensGetAStaticPulseEveryOtherSecond() throws InterruptedException {
        world.clientPlayer("Steve", 0, 64, 0);
        Villager bob = villager(world, "Bob", "human", 2);
        world.tick(1);
        Host.rightClick(bob);
        GuiGraphics pulse = frameInSecond(true);
        // In odd seconds a tint covers the whole 480 by 270 screen.
        assertTrue(pulse.fills().contains(new GuiGraphics.Fill(0, 0, 480, 270, 0x3309DFFF)));
        // max(18, 270 / 7) bars and a scan line every 4 px.
        assertEquals(38L, count(pulse, 0x9955E9FF, 0x887D49FF));
        // 270 / 4 = 67.5, rounded up to 68 scan lines.
        assertEquals(68L, count(pulse, 0x22000000));
        // In even seconds the tint is not drawn.
        assertEquals(0L, count(frameInSecond(false), 0x3309DFFF));
        // Screens outside the mod's gui package get none.
        open(new Screen(Component.m_237113_("Not ours")) {});
        // A screen from outside the mod gets no fills at all: no tint, bars or scan lines.
        assertTrue(frameInSecond(true).fills().isEmpty());
    }
}
