/*
 * Handles a village leader's crown. When a leader villager dies, it drops a golden helmet tagged
 * with its UUID. A player who picks the crown up gets persistent flags recording the claim. A
 * crown left lying on the ground decides succession: every 40 ticks, each crown item looks for
 * living adult princes within 256 blocks. Two or more princes are set to duel in a ring. A single
 * prince, or failing that any adult non-judge villager within 2.5 blocks, becomes king once within
 * 3 blocks of the crown, and the item is removed. isCrown is the shared test for a crown stack.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.ai.VillagerCombatAI;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;
import com.example.villagerreplacer.data.VillagerRoyaltyData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageCrownEvents {
  private static final String DROPPED = "dmz_village_crown_dropped";
  private VillageCrownEvents() {}

  @SubscribeEvent
  public static void dropLeaderCrown(LivingDeathEvent event) {
    if (!(event.getEntity() instanceof Villager villager) || villager.level().isClientSide) return;
    if (!villager.getPersistentData().getBoolean("dmz_village_leader") || villager.getPersistentData().getBoolean(DROPPED)) return;
    // The flag is set before spawning, so each villager drops a crown at most once even if its
    // death event fires again.
    villager.getPersistentData().putBoolean(DROPPED, true);
    ItemStack crown = new ItemStack(Items.GOLDEN_HELMET);
    crown.setHoverName(Component.literal("Village Crown"));
    crown.getOrCreateTag().putUUID("VillageLeader", villager.getUUID());
    crown.getOrCreateTag().putString("display_name", villager.getName().getString() + "'s Crown");
    // Spawns 0.45 above the villager's feet. The default pickup delay keeps the crown from being
    // collected instantly.
    ItemEntity item = new ItemEntity(villager.level(), villager.getX(), villager.getY() + 0.45, villager.getZ(), crown);
    item.setDefaultPickUpDelay();
    villager.level().addFreshEntity(item);
  }

  @SubscribeEvent
  public static void playerClaimsCrown(EntityItemPickupEvent event) {
    // Only helmets carrying the leader UUID pass isCrown, so an ordinary golden helmet sets no
    // flags.
    if (!(event.getEntity() instanceof ServerPlayer player) || !isCrown(event.getItem().getItem())) return;
    player.getPersistentData().putBoolean("dmz_owns_village_crown", true);
    if (event.getItem().getItem().hasTag() && event.getItem().getItem().getTag().hasUUID("VillageLeader")) {
      player.getPersistentData().putUUID("dmz_claimed_village_leader", event.getItem().getItem().getTag().getUUID("VillageLeader"));
    }
    player.sendSystemMessage(Component.literal("You claimed the Village Crown. NPC appearance, clothes, forms, and techniques are now editable through their menus."));
  }

  @SubscribeEvent
  public static void successionTick(TickEvent.LevelTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.getGameTime() % 40L != 0L) return;
    for (Entity entity : level.getAllEntities()) {
      if (!(entity instanceof ItemEntity item) || !isCrown(item.getItem())) continue;
      // The search box reaches 256 blocks out in every direction from the item's bounding box.
      List<Villager> contenders = level.getEntitiesOfClass(Villager.class, item.getBoundingBox().inflate(256.0),
        villager -> villager.isAlive() && !villager.isBaby() && VillagerRoyaltyData.isPrince(villager));
      if (contenders.size() > 1) {
        for (int i = 0; i < contenders.size(); i++) {
          Villager duelist = contenders.get(i);
          // Pairs contenders in a ring. With princes A, B and C, A targets B, B targets C and C
          // targets A, so each one has one target and is targeted by exactly one other.
          Villager target = contenders.get((i + 1) % contenders.size());
          duelist.getPersistentData().putBoolean("dmz_succession_duel", true);
          VillagerCombatAI.install(duelist);
          duelist.setTarget(target);
        }
        // While two or more princes are in range, no one is crowned; crowning can happen once only
        // one remains.
        continue;
      }
      // The fallback takes the first match in list order, not the nearest villager.
      Villager candidate = !contenders.isEmpty() ? contenders.get(0) :
        level.getEntitiesOfClass(Villager.class, item.getBoundingBox().inflate(2.5),
          villager -> villager.isAlive() && !villager.isBaby() && VillagerCivilizationData.getJob(villager) != VillagerJob.JUDGE).stream().findFirst().orElse(null);
      // 9.0 is squared, meaning 3 blocks. A prince found farther away is not crowned until it
      // comes this close, and nothing here moves it.
      if (candidate != null && candidate.distanceToSqr(item) <= 9.0) {
        VillagerRoyaltyData.makeKing(level, candidate, VillagerCivilizationData.kingdom(candidate));
        // Clears the duel flag from the new king.
        candidate.getPersistentData().remove("dmz_succession_duel");
        item.discard();
      }
    }
  }

  private static boolean isCrown(ItemStack stack) {
    // The UUID tag is what tells a crown apart from an ordinary golden helmet.
    return stack.is(Items.GOLDEN_HELMET) && stack.hasTag() && stack.getTag().hasUUID("VillageLeader");
  }
}
