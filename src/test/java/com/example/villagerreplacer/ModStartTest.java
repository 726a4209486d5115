/*
 * Checks that the mod starts with its egg registered and that a placed egg hatches correctly. The
 * first test looks up villager_replacer:namekian_egg in both the block and block entity
 * registries. The second places an egg, configures it with a child name, a look tag, a father UUID
 * and a father name, checks the saved tag, and ticks the world until it hatches into a baby
 * villager that carries those values. Each test gets a fresh TestWorld.
 */
package com.example.villagerreplacer;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.block.NamekianEggBlockEntity;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.registry.ModBlockEntities;
import com.example.villagerreplacer.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ModStartTest {
    private final TestWorld world = new TestWorld();

    @Test
    void hostLoadsTheModAndRegistersItsEgg() {
        ResourceLocation id = new ResourceLocation("villager_replacer", "namekian_egg");
        assertSame(ModBlocks.NAMEKIAN_EGG.get(), ForgeRegistries.BLOCKS.getValue(id));
        assertSame(ModBlockEntities.NAMEKIAN_EGG.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id));
    }

    @Test
    void placedEggHatchesAfterAMinuteIntoTheFathersNamekianChild() {
        BlockPos pos = new BlockPos(4, 64, 4);
        world.level.m_7731_(pos, ModBlocks.NAMEKIAN_EGG.get().m_49966_(), 3);
        NamekianEggBlockEntity egg = (NamekianEggBlockEntity) world.level.m_7702_(pos);
        // The look is made namekian and then given Race "saiyan". The child still comes out
        // namekian below, so the egg's race wins over the tag's race field, while the body colour
        // in the tag is kept.
        CompoundTag look = VillagerCharacterData.createForRace("namekian", "male").save();
        look.m_128359_("BodyColor", "#123456");
        look.m_128359_("Race", "saiyan");
        UUID father = UUID.randomUUID();
        egg.configure("Nail", look, father, "Piccolo");

        CompoundTag saved = egg.saveWithoutMetadata();
        assertEquals("Nail", saved.m_128461_("ChildName"));
        assertEquals(father, saved.m_128342_("Father"));

        // After 1199 ticks there is still no villager; the 1200th tick, one minute at 20 ticks per
        // second, brings the hatch.
        world.tick(1199);
        assertTrue(world.level.m_45976_(Villager.class, new net.minecraft.world.phys.AABB(pos).m_82400_(2)).isEmpty());
        world.tick(1);
        Villager child = world.level.m_45976_(Villager.class, new net.minecraft.world.phys.AABB(pos).m_82400_(2)).get(0);
        assertTrue(child.m_6162_());
        assertEquals("Nail", child.m_7755_().getString());
        assertEquals("namekian", VillagerCharacterData.get(child).getRaceName());
        assertEquals("#123456", VillagerCharacterData.get(child).getBodyColor());
        assertEquals(father, child.getPersistentData().m_128342_("dmz_father_uuid"));
        // The father's name is stored with a "Player: " prefix, so "Piccolo" becomes "Player:
        // Piccolo".
        assertEquals("Player: Piccolo", child.getPersistentData().m_128461_("dmz_father_name"));
        assertTrue(child.getPersistentData().m_128471_("dmz_following"));
        // The child starts with an empty chest clothing entry.
        assertEquals("", child.getPersistentData().m_128461_("dmz_clothes_chest"));
        // Hatching removes the egg block and leaves air.
        assertSame(Blocks.AIR, world.level.m_8055_(pos).m_60734_());
    }
}
