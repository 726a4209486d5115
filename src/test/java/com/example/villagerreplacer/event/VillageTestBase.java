package com.example.villagerreplacer.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.villagerreplacer.TestWorld;
import com.example.villagerreplacer.data.*;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** The world and the steps the defence, arrest, army and talk tests share. */
abstract class VillageTestBase {
    protected final TestWorld world = new TestWorld();

    /** A named adult with a fixed job, never a thug, so only the rules under test pick targets. */
    protected Villager villager(String name, double x, double z, VillagerJob job) {
        Villager villager = world.villager(x, 64, z);
        villager.m_6593_(Component.m_237113_(name));
        VillagerCivilizationData.setJob(villager, job);
        villager.getPersistentData().m_128359_(VillagerCombatData.KEY, "NONE");
        return villager;
    }

    protected static String task(Villager villager) {
        return villager.getPersistentData().m_128461_("dmz_current_task");
    }

    protected static List<String> said(ServerPlayer player) {
        return player.messages().stream().map(Component::getString).toList();
    }

    protected static String last(ServerPlayer player) {
        return said(player).get(said(player).size() - 1);
    }

    protected void tickUntil(BooleanSupplier done, int limit) {
        for (int i = 0; i < limit && !done.getAsBoolean(); i++) world.tick(1);
        assertTrue(done.getAsBoolean(), "not reached in " + limit + " ticks");
    }
}
