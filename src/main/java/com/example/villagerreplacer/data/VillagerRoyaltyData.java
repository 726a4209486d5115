/*
 * Manages villager royalty using flags in each villager's persistent data together with the job,
 * kingdom, king and order fields of VillagerCivilizationData. makeKing resolves the kingdom,
 * demotes rival kings of it nearby, sets the new king's own fields and tries to equip a
 * chestplate, then calls assignRoyalGuards. That call picks up to four nearest fighting villagers
 * of the kingdom. promoteRoyalGuard then gives each one the royal-guard job, up to two new skills
 * from NpcSkillCatalog and one new form for its race.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class VillagerRoyaltyData {
    public static final String PRINCE = "dmz_prince";
    public static final String ROYAL_GUARD = "dmz_royal_guard_detail";
    /**
     * Upper bound on guards chosen per king by assignRoyalGuards.
     */
    private static final int ROYAL_GUARD_COUNT = 4;

    private VillagerRoyaltyData() {
    }

    public static boolean isPrince(Villager villager) {
        return villager != null && villager.getPersistentData().m_128471_(PRINCE);
    }

    public static void markPrince(Villager villager, boolean value) {
        if (villager != null) villager.getPersistentData().m_128379_(PRINCE, value);
    }

    public static void makeKing(ServerLevel level, Villager king, UUID kingdom) {
        if (king == null || king.m_6162_()) return;
        // The kingdom is resolved in order: the argument, then the king's stored kingdom, then the
        // kingdom of the closest other KING found in the 256.0 search, and finally the king's own
        // m_20148_() value.
        UUID resolved = kingdom;
        if (resolved == null) resolved = VillagerCivilizationData.kingdom(king);
        if (resolved == null) {
            Villager existing = level.m_45976_(Villager.class, king.m_20191_().m_82400_(256.0))
                    .stream()
                    .filter(other -> other != king && !other.m_6162_())
                    .filter(other -> VillagerCivilizationData.getJob(other) == VillagerJob.KING)
                    .filter(other -> VillagerCivilizationData.kingdom(other) != null)
                    .min(Comparator.comparingDouble(other -> other.m_20280_(king)))
                    .orElse(null);
            if (existing != null) resolved = VillagerCivilizationData.kingdom(existing);
        }
        if (resolved == null) resolved = king.m_20148_();

        // Any other KING of the resolved kingdom in the 128.0 search is turned into a CIVILIAN, so
        // only this villager stays king there.
        for (Villager other : level.m_45976_(Villager.class, king.m_20191_().m_82400_(128.0))) {
            if (other == king || other.m_6162_()) continue;
            if (resolved.equals(VillagerCivilizationData.kingdom(other)) && VillagerCivilizationData.getJob(other) == VillagerJob.KING) {
                VillagerCivilizationData.setJob(other, VillagerJob.CIVILIAN);
                other.getPersistentData().m_128379_("dmz_king", false);
            }
        }

        // These fields must be set before assignRoyalGuards runs, because it returns early unless
        // the job is KING and a kingdom is present.
        VillagerCivilizationData.setJob(king, VillagerJob.KING);
        VillagerCivilizationData.setKingdom(king, resolved);
        VillagerCivilizationData.setKing(king, king.m_20148_());
        VillagerCivilizationData.setOrder(king, VillagerCivilizationData.Order.FOLLOW_KING);
        markPrince(king, false);
        king.getPersistentData().m_128379_("dmz_has_crown", false);
        equipGiglamish(king);
        assignRoyalGuards(level, king);
    }

    public static void assignRoyalGuards(ServerLevel level, Villager king) {
        // Does nothing for a non-king or a king without a kingdom.
        if (king == null || VillagerCivilizationData.getJob(king) != VillagerJob.KING) return;
        UUID kingdom = VillagerCivilizationData.kingdom(king);
        if (kingdom == null) return;
        List<Villager> nearby = level.m_45976_(Villager.class, king.m_20191_().m_82400_(64.0));

        // Clear the guard detail flag on this kingdom's villagers before reassigning.
        for (Villager other : nearby) {
            // The clearing pass covers only villagers in the 64.0 search, so guards of this
            // kingdom outside it keep their flag.
            if (other == king || !kingdom.equals(VillagerCivilizationData.kingdom(other))) continue;
            other.getPersistentData().m_128379_(ROYAL_GUARD, false);
        }

        List<Villager> candidates = nearby.stream()
                .filter(other -> other != king && !other.m_6162_())
                .filter(other -> {
                    UUID otherKingdom = VillagerCivilizationData.kingdom(other);
                    if (otherKingdom == null) {
                        VillagerCivilizationData.setKingdom(other, kingdom);
                        VillagerCivilizationData.setKing(other, king.m_20148_());
                        otherKingdom = kingdom;
                    }
                    return kingdom.equals(otherKingdom);
                })
                .filter(other -> {
                    VillagerJob job = VillagerCivilizationData.getJob(other);
                    return job == VillagerJob.GUARD || job == VillagerJob.ROYAL_GUARD || job == VillagerJob.WARRIOR || job == VillagerJob.COMMANDER;
                })
                .sorted(Comparator.comparingDouble(other -> other.m_20280_(king)))
                .limit(ROYAL_GUARD_COUNT)
                .toList();

        int slot = 0;
        for (Villager guard : candidates) {
            promoteRoyalGuard(guard);
            guard.getPersistentData().m_128379_(ROYAL_GUARD, true);
            guard.getPersistentData().m_128362_("dmz_king", king.m_20148_());
            guard.getPersistentData().m_128405_("dmz_royal_guard_slot", slot++);
            VillagerCivilizationData.setOrder(guard, VillagerCivilizationData.Order.FOLLOW_KING);
        }
    }

    /**
     * Also sets the ROYAL_GUARD flag itself, so it works when called outside assignRoyalGuards.
     */
    public static void promoteRoyalGuard(Villager guard) {
        if (guard == null || guard.m_6162_()) return;
        VillagerCivilizationData.setJob(guard, VillagerJob.ROYAL_GUARD);
        guard.getPersistentData().m_128379_(ROYAL_GUARD, true);
        List<NpcSkillCatalog.Entry> skills = new ArrayList<>(NpcSkillCatalog.all());
        // The shuffle is seeded from the guard's m_20148_() low bits, so the same guard sees the
        // same order over the same catalog. Skills it already has are skipped, and fewer than two
        // are added if the catalog runs out.
        Collections.shuffle(skills, new Random(guard.m_20148_().getLeastSignificantBits()));
        int added = 0;
        for (NpcSkillCatalog.Entry skill : skills) {
            if (VillagerTrainingData.hasSkill(guard, skill.id())) continue;
            VillagerTrainingData.addSkill(guard, new VillagerTrainingData.Skill(
                    skill.id(), skill.name(), skill.description(), skill.power(), skill.ki(), skill.cooldown()));
            if (++added >= 2) break;
        }

        // Takes the first form in a seeded shuffle of the race's forms that the guard lacks.
        // Nothing is added when the race has no forms or all of them are known.
        String race = VillagerCharacterData.normalizeRace(VillagerCharacterData.displayRace(guard));
        List<DmzFormCatalog.Entry> forms = new ArrayList<>(DmzFormCatalog.forRace(race));
        Collections.shuffle(forms, new Random(guard.m_20148_().getMostSignificantBits()));
        for (DmzFormCatalog.Entry form : forms) {
            if (!VillagerTrainingData.hasForm(guard, form.group(), form.id())) {
                VillagerTrainingData.addForm(guard, form.group(), form.id());
                break;
            }
        }
    }

    public static void clearRoyalGuard(Villager villager) {
        if (villager != null) villager.getPersistentData().m_128379_(ROYAL_GUARD, false);
    }

    private static void equipGiglamish(Villager king) {
        // Picks the first registered item in the dragonminez namespace whose path contains both
        // "giglamish" and "chestplate". If no item qualifies, the king is left unchanged.
        Item piece = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    return id != null && "dragonminez".equals(id.m_135827_())
                            && id.m_135815_().toLowerCase().contains("giglamish")
                            && id.m_135815_().toLowerCase().contains("chestplate");
                })
                .findFirst()
                .orElse(null);
        if (piece == null) return;
        king.m_8061_(EquipmentSlot.CHEST, new ItemStack(piece));
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(piece);
        // Also records the item's full id for the chest slot in VillagerClothingData.
        if (id != null) VillagerClothingData.set(king, EquipmentSlot.CHEST, id.toString());
    }
}
