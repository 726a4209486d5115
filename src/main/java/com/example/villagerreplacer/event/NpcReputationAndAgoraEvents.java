/*
 * Tracks a per-player fame score and a rolling news log, both kept in each player's persistent
 * NBT, and hands the log out as a book. Villager deaths and stopped threats are written to every
 * online player's log. Killing a thug villager, or a monster that was targeting a villager, also
 * raises the killer's fame. Every 200 ticks a player check clears expired fame. On a five-day
 * game-time schedule the same check turns the log into a gold-named writable book and empties it.
 * fame and addFame are public, so other code reads and awards fame under the same expiry rule.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcReputationAndAgoraEvents {
  public static final String FAME = "dmz_fame";
  public static final String FAME_EXPIRES = "dmz_fame_expires";
  private static final String AGORA_LOG = "dmz_agora_log";
  private static final String NEXT_AGORA = "dmz_next_agora";
  /**
   * 42 in-game days of 24000 ticks each, or 1,008,000 ticks. Each addFame moves expiry this far
   * past the current game time, so fame lasts only while it keeps being earned.
   */
  private static final long FAME_DURATION = 42 * 24000L;
  private static final long FIVE_DAYS = 5 * 24000L;

  private NpcReputationAndAgoraEvents() {}

  @SubscribeEvent
  public static void onDeath(LivingDeathEvent event) {
    LivingEntity dead = event.getEntity();
    Entity killer = event.getSource().getEntity();
    // Only a server player earns fame. Mob killers are still named in the log, and a null killer
    // shows as "unknown causes".
    ServerPlayer player = killer instanceof ServerPlayer sp ? sp : null;
    if (dead instanceof Villager villager) {
      boolean thug = VillagerCombatData.getType(villager) == VillagerCombatType.THUG;
      String trigger = killer == null ? "unknown causes" : killer.getName().getString();
      broadcast(dead, thug ? "Thug " + villager.getName().getString() + " was defeated by " + trigger + "." : "Citizen " + villager.getName().getString() + " died. Responsible: " + trigger + ".");
      if (thug && player != null) addFame(player, 5, "defeating a thug");
      // Returning here keeps a villager death from also reaching the monster branch below.
      return;
    }
    if (player == null || !(dead instanceof Monster monster)) return;
    // The target is read at the moment of death, so a monster that was aiming at a villager counts
    // as a protected villager.
    if (monster.getTarget() instanceof Villager villager) {
      addFame(player, 2, "protecting " + villager.getName().getString());
      broadcast(dead, player.getName().getString() + " stopped a threat to " + villager.getName().getString() + ".");
    }
  }

  @SubscribeEvent
  public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
    // Runs in the END phase, for server players only, and once per 200 ticks per player. Expiry
    // and the report can therefore come up to 199 ticks late.
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.tickCount % 200 != 0) return;
    long now = player.serverLevel().getGameTime();
    if (player.getPersistentData().getLong(FAME_EXPIRES) > 0 && now >= player.getPersistentData().getLong(FAME_EXPIRES)) {
      player.getPersistentData().remove(FAME);
      player.getPersistentData().remove(FAME_EXPIRES);
      player.sendSystemMessage(Component.literal("Your fame has faded; villagers see you as a regular traveler again.").withStyle(ChatFormatting.GRAY));
    }
    long next = player.getPersistentData().getLong(NEXT_AGORA);
    // A missing key reads as 0, so the first check only schedules the first report five days ahead
    // instead of giving a book at once.
    if (next <= 0) player.getPersistentData().putLong(NEXT_AGORA, now + FIVE_DAYS);
    else if (now >= next) {
      giveAgora(player);
      player.getPersistentData().putLong(NEXT_AGORA, now + FIVE_DAYS);
    }
  }

  public static int fame(ServerPlayer player) {
    var expires = player.getPersistentData().getLong(FAME_EXPIRES);
    // Expired fame reads as 0 even before the tick handler removes it, so addFame starts again
    // from zero rather than from stale fame.
    if (expires > 0 && player.serverLevel().getGameTime() >= expires) return 0;
    return Math.max(0, player.getPersistentData().getInt(FAME));
  }

  public static void addFame(ServerPlayer player, int amount, String reason) {
    // Amounts below 1 are raised to 1, and the total is capped at 50,000. For example, fame 49,998
    // plus 5 gives 50,000.
    int total = Math.min(50_000, fame(player) + Math.max(1, amount));
    player.getPersistentData().putInt(FAME, total);
    player.getPersistentData().putLong(FAME_EXPIRES, player.serverLevel().getGameTime() + FAME_DURATION);
    // When the stats capability is present, alignment also rises by 2, capped at 100.
    player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> stats.getResources().setAlignment(Math.min(100, stats.getResources().getAlignment() + 2)));
    player.sendSystemMessage(Component.literal("Fame " + total + ": " + reason).withStyle(ChatFormatting.AQUA));
  }

  private static void broadcast(LivingEntity source, String line) {
    if (source.getServer() == null) return;
    // Each online player gets a separate copy of the line in their own log. Players who are
    // offline at that moment never receive it.
    for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) appendLog(player, line);
  }

  public static void appendLog(ServerPlayer player, String line) {
    ListTag log = player.getPersistentData().getList(AGORA_LOG, Tag.TAG_STRING);
    log.add(StringTag.valueOf(line));
    while (log.size() > 40) log.remove(0);
    player.getPersistentData().put(AGORA_LOG, log);
  }

  private static void giveAgora(ServerPlayer player) {
    ListTag log = player.getPersistentData().getList(AGORA_LOG, Tag.TAG_STRING);
    ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
    book.setHoverName(Component.literal("Agora").withStyle(ChatFormatting.GOLD));
    ListTag pages = new ListTag();
    if (log.isEmpty()) {
      pages.add(StringTag.valueOf("AGORA\n\nNo executions, thug deaths, or major threats were reported during this period."));
    } else {
      StringBuilder page = new StringBuilder("AGORA\n\n");
      for (int i = 0; i < log.size(); i++) {
        String line = "- " + log.getString(i) + "\n";
        // Starts a new page when the next line would push the page past 230 characters. A single
        // line longer than 230 still goes whole onto its own page. Only the first page carries the
        // header.
        if (page.length() + line.length() > 230) { pages.add(StringTag.valueOf(page.toString())); page = new StringBuilder(); }
        page.append(line);
      }
      // Flushes the last, partly filled page.
      if (!page.isEmpty()) pages.add(StringTag.valueOf(page.toString()));
    }
    book.getOrCreateTag().put("pages", pages);
    // If the inventory has no room, the book is dropped at the player instead.
    if (!player.getInventory().add(book)) player.drop(book, false);
    // The log is cleared after delivery, so the next report covers only the new period.
    player.getPersistentData().remove(AGORA_LOG);
    player.sendSystemMessage(Component.literal("The five-day Agora report has been delivered.").withStyle(ChatFormatting.GOLD));
  }
}
