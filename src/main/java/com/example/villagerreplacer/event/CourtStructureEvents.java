package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.CourtSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Finds courts built from DATA-mode structure blocks around players and keeps them in
 * CourtSavedData. A "courtanchor" marker is a court's origin; the markers within 72 blocks of it
 * are that court's markers.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CourtStructureEvents {
  private static final String ANCHOR = "courtanchor";
  private static final int SCAN_RADIUS = 32;
  private static final int SCAN_HEIGHT = 8;
  private static final int COURT_REACH = 72;
  private static final double NEAREST_RANGE_SQR = 128.0 * 128.0;

  private CourtStructureEvents() {}

  /**
   * The nearest stored court whose origin is within 128 blocks, or null. Only reads the saved
   * data, so it is cheap enough for every player tick.
   */
  public static CourtSavedData.Court nearest(ServerLevel level, BlockPos pos) {
    return CourtSavedData.get(level).courts().stream()
      .filter(court -> court.origin().m_123331_(pos) <= NEAREST_RANGE_SQR)
      .min(Comparator.comparingDouble(court -> court.origin().m_123331_(pos)))
      .orElse(null);
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent event) {
    // Each player scans once every 100 ticks, staggered by entity id.
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
    if (player.tickCount % 100 != Math.floorMod(player.getId(), 100)) return;
    scan(player.serverLevel(), player.blockPosition());
  }

  /**
   * Stored markers inside the scanned box are replaced by what the scan found there; markers
   * outside it are kept. A stored court whose origin lies in the box but has no anchor any more
   * is dropped.
   */
  private static void scan(ServerLevel level, BlockPos center) {
    Map<BlockPos, String> found = new LinkedHashMap<>();
    for (int x = -SCAN_RADIUS; x <= SCAN_RADIUS; x++) for (int z = -SCAN_RADIUS; z <= SCAN_RADIUS; z++) for (int y = -SCAN_HEIGHT; y <= SCAN_HEIGHT; y++) {
      BlockPos pos = center.offset(x, y, z);
      if (level.getBlockEntity(pos) instanceof StructureBlockEntity s && s.getMode() == StructureMode.DATA && !s.getMetaData().isBlank()) {
        found.put(pos, s.getMetaData().trim().toLowerCase(Locale.ROOT));
      }
    }
    CourtSavedData data = CourtSavedData.get(level);
    List<CourtSavedData.Court> courts = new ArrayList<>();
    List<BlockPos> origins = new ArrayList<>();
    for (CourtSavedData.Court court : data.courts()) {
      if (inBox(center, court.origin()) && !ANCHOR.equals(found.get(court.origin()))) continue;
      Map<String, BlockPos> markers = new HashMap<>();
      court.markers().forEach((name, pos) -> { if (!inBox(center, pos)) markers.put(name, pos); });
      courts.add(withFound(court.origin(), markers, found));
      origins.add(court.origin());
    }
    found.forEach((pos, name) -> {
      if (ANCHOR.equals(name) && !origins.contains(pos)) courts.add(withFound(pos, new HashMap<>(), found));
    });
    data.set(courts);
  }

  /**
   * A court's own "courtanchor" marker is always its origin, never a neighbouring court's anchor.
   */
  private static CourtSavedData.Court withFound(BlockPos origin, Map<String, BlockPos> markers, Map<BlockPos, String> found) {
    found.forEach((pos, name) -> { if (!ANCHOR.equals(name) && near(origin, pos)) markers.put(name, pos); });
    markers.put(ANCHOR, origin);
    return new CourtSavedData.Court(origin, markers);
  }

  private static boolean inBox(BlockPos center, BlockPos pos) {
    return Math.abs(pos.getX() - center.getX()) <= SCAN_RADIUS && Math.abs(pos.getZ() - center.getZ()) <= SCAN_RADIUS
      && Math.abs(pos.getY() - center.getY()) <= SCAN_HEIGHT;
  }

  /**
   * Within the 72-block box around the origin that NpcArrestEvents seats villagers from.
   */
  private static boolean near(BlockPos origin, BlockPos pos) {
    return Math.abs(pos.getX() - origin.getX()) <= COURT_REACH && Math.abs(pos.getY() - origin.getY()) <= COURT_REACH
      && Math.abs(pos.getZ() - origin.getZ()) <= COURT_REACH;
  }
}
