/*
 * Villagers near a structure block in LOAD mode rebuild missing blocks of its template, one at a
 * time. Once per second, an awake villager with no target finds the first such marker within 24
 * blocks horizontally and 8 vertically, then loads the named template. It picks the nearest
 * template block whose world position is air or replaceable but holds a different state. Beyond 3
 * blocks it walks there; otherwise it places the block and waits out a cooldown stored as a
 * persistent game-time stamp.
 */
package com.example.villagerreplacer.event;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcStructureRepairEvents {
  private static final int SEARCH_RADIUS = 24;
  /**
   * Checks run only every 20 ticks, so a 30-tick cooldown means the next placement comes at the
   * first check at least 30 ticks later, roughly 40 ticks.
   */
  private static final int REPAIR_DELAY = 30;
  private static final String NEXT_REPAIR = "dmz_next_structure_repair";

  private NpcStructureRepairEvents() {}

  @SubscribeEvent
  public static void tick(LivingEvent.LivingTickEvent event) {
    // Sleeping villagers and villagers with a combat target skip repairs.
    if (!(event.getEntity() instanceof Villager villager) || villager.level().isClientSide || villager.isSleeping() || villager.getTarget() != null) return;
    // Each villager checks once per second, staggered by entity id
    if (!(villager.level() instanceof ServerLevel level) || villager.tickCount % 20 != Math.floorMod(villager.getId(), 20)) return;
    // A missing key reads as 0, so a villager that has never repaired may start at once.
    if (level.getGameTime() < villager.getPersistentData().getLong(NEXT_REPAIR)) return;
    StructureBlockEntity marker = findMarker(level, villager.blockPosition());
    if (marker == null || !marker.hasStructureName()) return;
    ResourceLocation name = ResourceLocation.tryParse(marker.getStructurePath());
    if (name == null) return;
    StructureTemplate template = level.getStructureManager().get(name).orElse(null);
    // An unknown template name quietly ends this check.
    if (template == null) return;
    StructurePlaceSettings settings = new StructurePlaceSettings().setMirror(marker.getMirror()).setRotation(marker.getRotation());
    // Template blocks are placed relative to the marker position plus its structure offset, using
    // the marker's mirror and rotation. filterBlocks gives one kind of block at a time, so every
    // registered kind is asked. The block picked is the closest one needing repair, by squared
    // distance to the block centre.
    StructureTemplate.StructureBlockInfo missing = ForgeRegistries.BLOCKS.getValues().stream()
      .flatMap(block -> template.filterBlocks(marker.getBlockPos().offset(marker.getStructurePos()), settings, block).stream())
      .filter(info -> needsRepair(level, info))
      .min(Comparator.comparingDouble(info -> villager.distanceToSqr(info.pos().getX() + 0.5, info.pos().getY(), info.pos().getZ() + 0.5)))
      .orElse(null);
    if (missing == null) return;
    villager.getPersistentData().putString("dmz_current_task", "Repairing " + marker.getStructureName());
    // 9 is a squared distance, meaning 3 blocks. Beyond that the villager only walks, and no
    // cooldown is set, so it tries again on its next check.
    if (villager.distanceToSqr(missing.pos().getX() + 0.5, missing.pos().getY(), missing.pos().getZ() + 0.5) > 9) {
      villager.getNavigation().moveTo(missing.pos().getX() + 0.5, missing.pos().getY(), missing.pos().getZ() + 0.5, 0.85);
    } else {
      // Flag 3 updates neighbouring blocks and sends the change to clients.
      level.setBlock(missing.pos(), missing.state(), 3);
      villager.swing(InteractionHand.MAIN_HAND);
      villager.getPersistentData().putLong(NEXT_REPAIR, level.getGameTime() + REPAIR_DELAY);
    }
  }

  private static StructureBlockEntity findMarker(ServerLevel level, BlockPos center) {
    // Scans up to 49×49×17 = 40,817 positions each check. It returns the first LOAD-mode marker in
    // x, z, y loop order, which is not necessarily the nearest.
    for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x++) for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z++) for (int y = -8; y <= 8; y++) {
      if (level.getBlockEntity(center.offset(x, y, z)) instanceof StructureBlockEntity s && s.getMode() == StructureMode.LOAD) return s;
    }
    return null;
  }

  private static boolean needsRepair(ServerLevel level, StructureTemplate.StructureBlockInfo info) {
    BlockState state = level.getBlockState(info.pos());
    // Only air or replaceable blocks qualify, so solid blocks standing where the template differs
    // are never overwritten.
    return !state.equals(info.state()) && (state.isAir() || state.canBeReplaced());
  }
}
