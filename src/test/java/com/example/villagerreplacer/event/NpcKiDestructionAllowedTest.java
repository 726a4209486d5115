/*
 * Checks that an explosion caused by a villager removes nearby stone when npc_gameplay.json, in
 * the villager_replacer directory of the test config, sets allowNpcKiDestruction to true.
 */
package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerreplacer.TestWorld;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Its own class, so its JVM reads an npc_gameplay.json that allows NPC ki destruction. */
class NpcKiDestructionAllowedTest {
    static {
        // Static initialisers run before instance fields, so the file exists before the TestWorld
        // below is built.
        try {
            Path file = TestWorld.CONFIG.resolve("villager_replacer").resolve("npc_gameplay.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{\"allowNpcKiDestruction\": true}");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final TestWorld world = new TestWorld();

    @Test
    void villagerExplosionsBreakBlocksWhenTheConfigAllowsIt() {
        Villager villager = world.villager(0, 64, 0);
        BlockPos stone = new BlockPos(2, 64, 0);
        world.level.m_7731_(stone, Blocks.STONE.m_49966_(), 3);
        world.level.explode(villager, villager, 0.5, 64, 0.5, 4, 5, true);
        // Stone 2 blocks from the blast must be gone.
        assertTrue(world.level.m_8055_(stone).isAir());
    }
}
