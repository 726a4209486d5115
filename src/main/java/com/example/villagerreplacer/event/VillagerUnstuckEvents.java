/*
 * Server-side watchdog for villagers, driven by Forge living-tick events. On its sampling tick,
 * tick compares the villager's current position values with those saved in its persistent data and
 * counts consecutive samples with little movement. After four such samples it first tries
 * findLadderExit, steering m_21573_() toward open space above a nearby ladder column. Failing
 * that, it tries findSafe, which moves the villager to a nearby clear block it can see and
 * re-issues its previous target. The counter and the last position live only in the entity's
 * persistent data, under the dmz_ground_ keys.
 */
package com.example.villagerreplacer.event;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerUnstuckEvents {
    /**
     * Keys for the position values saved at the previous sample; they are overwritten on every
     * sample, even when the counter is reset, so each delta spans one 10-tick interval.
     */
    private static final String X = "dmz_ground_last_x";
    private static final String Y = "dmz_ground_last_y";
    private static final String Z = "dmz_ground_last_z";
    /**
     * Consecutive stuck-sample count, reset to 0 on movement, when m_26571_() is true, when
     * dmz_flying is set, or after a ladder or teleport rescue.
     */
    private static final String STUCK_SAMPLES = "dmz_ground_stuck_samples";

    /**
     * The slot check compares f_19797_ % 10 with floorMod(m_19879_(), 10), so with m_19879_() = 23
     * sampling happens when f_19797_ is 3, 13, 23, and so on; floorMod keeps the slot in 0..9 even
     * for negative values.
     */
    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        // Sample every 10 ticks, staggered by entity id
        if (!(event.getEntity() instanceof Villager villager) || villager.m_9236_().f_46443_ || villager.m_6162_() || villager.f_19797_ % 10 != Math.floorMod(villager.m_19879_(), 10) || !(villager.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = villager.getPersistentData();
        // Deltas are taken before the saved values are replaced, so they measure movement since
        // the last sample.
        double dx = villager.m_20185_() - data.m_128459_(X), dy = villager.m_20186_() - data.m_128459_(Y), dz = villager.m_20189_() - data.m_128459_(Z);
        data.m_128347_(X, villager.m_20185_()); data.m_128347_(Y, villager.m_20186_()); data.m_128347_(Z, villager.m_20189_());
        // While m_26571_() is true or dmz_flying is set, no rescue runs, and the cleared counter
        // makes a stuck streak start again from zero afterwards.
        if (villager.m_21573_().m_26571_() || data.m_128471_("dmz_flying")) { data.m_128405_(STUCK_SAMPLES, 0); return; }
        // A squared distance under 0.04 means a move of less than 0.2; f_19862_ counts as stuck
        // even with movement. For example, dx 0.1, dy 0 and dz 0.15 give 0.0325, so the count
        // rises.
        int stuckSamples = dx*dx + dy*dy + dz*dz < .04D || villager.f_19862_ ? data.m_128451_(STUCK_SAMPLES)+1 : 0;
        // Four consecutive stuck samples, about 40 ticks at this spacing, are needed before any
        // rescue.
        data.m_128405_(STUCK_SAMPLES, stuckSamples); if (stuckSamples < 4) return;
        BlockPos ladder = findLadderExit(level, villager);
        if (ladder != null) {
            // The ladder exit takes priority: the villager is aimed at the exit block's x/z centre
            // at speed 0.9, given a small upward push, and has f_19789_ zeroed.
            villager.m_21573_().m_26519_(ladder.m_123341_()+.5D, ladder.m_123342_(), ladder.m_123343_()+.5D, .9D);
            villager.m_20334_(0, .28D, 0); villager.f_19789_ = 0; data.m_128405_(STUCK_SAMPLES, 0); return;
        }
        BlockPos safe = findSafe(level, villager); if (safe == null) return;
        // The target is read before m_26573_() clears it, so it can be re-issued at speed 1 after
        // the move.
        BlockPos target = villager.m_21573_().m_26567_(); villager.m_21573_().m_26573_();
        villager.m_6021_(safe.m_123341_()+.5D, safe.m_123342_(), safe.m_123343_()+.5D);
        villager.m_20334_(0, 0, 0); villager.f_19812_ = true; data.m_128405_(STUCK_SAMPLES, 0);
        if (target != null) villager.m_21573_().m_26519_(target.m_123341_()+.5D, target.m_123342_(), target.m_123343_()+.5D, 1D);
    }

    /**
     * True when a CarpetBlock is at the villager's block or directly below it and the block two
     * above has a non-empty m_60812_ shape.
     */
    public static boolean isLowCarpetTrap(Villager villager) {
        BlockPos pos = villager.m_20183_();
        boolean standingInside = villager.m_9236_().m_8055_(pos).m_60734_() instanceof CarpetBlock || villager.m_9236_().m_8055_(pos.m_7495_()).m_60734_() instanceof CarpetBlock;
        return standingInside && !villager.m_9236_().m_8055_(pos.m_6630_(2)).m_60812_(villager.m_9236_(), pos.m_6630_(2)).m_83281_();
    }

    /**
     * Checks square rings of radius 1 to 3 on layers y -1 to 1 and returns the first candidate
     * that passes all three tests, or null.
     */
    private static BlockPos findSafe(ServerLevel level, Villager villager) {
        BlockPos base = villager.m_20183_();
        for (int radius = 1; radius <= 3; radius++) {
            for (int y = -1; y <= 1; y++) for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                // Only cells on the ring's border are kept, so radius 2 visits the 16 outer cells
                // of the 5x5 square and skips the inner 3x3 already tried at radius 1.
                if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                BlockPos candidate = base.m_7918_(x,y,z);
                // A candidate is skipped when the block beneath it has an empty shape.
                if (level.m_8055_(candidate.m_7495_()).m_60812_(level, candidate.m_7495_()).m_83281_()) continue;
                // The villager's m_20191_() box is shifted by the offset to the candidate's x/z
                // centre and y, and m_45756_ must accept the shifted box.
                if (!level.m_45756_(villager, villager.m_20191_().m_82386_(candidate.m_123341_()+.5D-villager.m_20185_(), candidate.m_123342_()-villager.m_20186_(), candidate.m_123343_()+.5D-villager.m_20189_()))) continue;
                // The clip from villager.m_146892_() to the candidate centre, raised by
                // m_20192_(), must MISS block colliders (fluids are ignored), so the villager is
                // not moved to a spot behind a wall.
                if (level.m_45547_(new ClipContext(villager.m_146892_(), new Vec3(candidate.m_123341_()+.5D, candidate.m_123342_()+villager.m_20192_(), candidate.m_123343_()+.5D), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, villager)).m_6662_() == HitResult.Type.MISS) return candidate;
            }
        }
        return null;
    }

    /**
     * Scans a 7x7 area on layers -1 to 2 for any LadderBlock, climbs its column to the top ladder
     * block, and returns the block above it when that block and the one above it both have empty
     * shapes.
     */
    private static BlockPos findLadderExit(ServerLevel level, Villager villager) {
        BlockPos base = villager.m_20183_();
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = -1; y <= 2; y++) {
            BlockPos ladder = base.m_7918_(x,y,z);
            if (!(level.m_8055_(ladder).m_60734_() instanceof LadderBlock)) continue;
            BlockPos topLadder = ladder; while (level.m_8055_(topLadder.m_7494_()).m_60734_() instanceof LadderBlock) topLadder = topLadder.m_7494_();
            BlockPos exit = topLadder.m_7494_();
            if (!level.m_8055_(exit).m_60812_(level, exit).m_83281_()) continue;
            if (!level.m_8055_(exit.m_7494_()).m_60812_(level, exit.m_7494_()).m_83281_()) continue;
            if (level.m_8055_(exit.m_7495_()).m_60812_(level, exit.m_7495_()).m_83281_() && !(level.m_8055_(topLadder).m_60734_() instanceof LadderBlock)) continue;
            return exit;
        }
        return null;
    }
    private VillagerUnstuckEvents() {}
}
