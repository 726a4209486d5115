package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.data.VillagerPregnancyData;

import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

/**
 * A villager's own needs and choices: it grows hungry and eats from its inventory, and a
 * fertile woman may conceive with a man nearby.
 */
public final class VillagerDecisionAI {
    public static final String NEED_FOOD = "dmz_ai_need_food";
    /** The need rises by one every 240 ticks, so from 0 to 100 in one Minecraft day. */
    private static final int NEED_INTERVAL = 240;
    /** From this need on (hunger shown at 50 or less) the villager eats one food item a check, */
    private static final int EAT_AT = 50;
    /** and each item eaten takes this much off the need. */
    private static final int MEAL = 40;
    /** Each villager may look for a partner once every 1200 ticks, and then only on a 1-in-8 roll. */
    private static final int BREED_INTERVAL = 1200;
    private static final int BREED_ODDS = 8;
    private static final double PARTNER_RANGE = 8.0;

    private VillagerDecisionAI() {
    }

    public static void tick(ServerLevel level, Villager villager) {
        // Both checks are staggered by entity id, as the other per-villager checks are.
        if (villager.f_19797_ % NEED_INTERVAL == Math.floorMod(villager.m_19879_(), NEED_INTERVAL)) tickHunger(villager);
        if (villager.f_19797_ % BREED_INTERVAL == Math.floorMod(villager.m_19879_(), BREED_INTERVAL)) tryConceive(level, villager);
    }

    private static void tickHunger(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        int need = Math.min(100, data.m_128451_(NEED_FOOD) + 1);
        if (need >= EAT_AT && eat(villager)) need = Math.max(0, need - MEAL);
        data.m_128405_(NEED_FOOD, need);
    }

    /**
     * Eats one item from the first food stack in the villager's inventory.
     */
    private static boolean eat(Villager villager) {
        SimpleContainer inventory = villager.m_35311_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || stack.getFoodProperties(null) == null) continue;
            stack.m_41774_(1);
            inventory.m_6596_();
            return true;
        }
        return false;
    }

    /**
     * The woman starts the pregnancy, with the nearest man within 8 blocks as the father. Both
     * must be able to breed, and neither may be pregnant or on cooldown.
     */
    private static void tryConceive(ServerLevel level, Villager mother) {
        if (!VillagerCharacterData.canBreed(mother) || !VillagerPregnancyData.canConceive(mother)) return;
        if (mother.m_217043_().m_188503_(BREED_ODDS) != 0) return;
        if (!"female".equals(VillagerCharacterData.get(mother).getGender())) return;
        Villager father = level.m_6443_(Villager.class, mother.m_20191_().m_82400_(PARTNER_RANGE),
                        other -> other != mother && other.m_6084_() && VillagerCharacterData.canBreed(other)
                                && VillagerPregnancyData.canConceive(other) && "male".equals(VillagerCharacterData.get(other).getGender()))
                .stream().min(Comparator.comparingDouble(mother::m_20280_)).orElse(null);
        if (father != null) VillagerPregnancyData.start(mother, father);
    }
}
