package com.example.villagerreplacer.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/**
 * A villager's personality, rolled once and kept as dmz_personality. It decides whether the
 * villager obeys spoken orders from a player who is not its owner or parent.
 */
public final class NpcPersonalityData {
    public static final String KEY = "dmz_personality";
    private static final String[] OWNER_KEYS = {
            "dmz_follow_owner", "dmz_squad_owner", "dmz_army_owner", VillagerCharacterData.FATHER_UUID, VillagerCharacterData.MOTHER_UUID
    };

    public enum Type { GULLIBLE, CAUTIOUS, STUBBORN, LOYAL }

    private NpcPersonalityData() {
    }

    /**
     * A missing or unknown stored name is rolled again and stored, so the result stays the same
     * for this villager from then on.
     */
    public static Type get(Villager villager) {
        String name = villager.getPersistentData().m_128461_(KEY);
        for (Type type : Type.values()) {
            if (type.name().equals(name)) return type;
        }
        Type rolled = Type.values()[villager.m_217043_().m_188503_(Type.values().length)];
        villager.getPersistentData().m_128359_(KEY, rolled.name());
        return rolled;
    }

    /**
     * The villager's owner or parent is always obeyed. Anyone else: GULLIBLE obeys, CAUTIOUS
     * obeys only safe orders, STUBBORN and LOYAL refuse.
     */
    public static boolean obeys(Villager villager, ServerPlayer player, boolean dangerous) {
        if (isOwnerOrParent(villager, player.m_20148_())) return true;
        return switch (get(villager)) {
            case GULLIBLE -> true;
            case CAUTIOUS -> !dangerous;
            case STUBBORN, LOYAL -> false;
        };
    }

    private static boolean isOwnerOrParent(Villager villager, UUID playerId) {
        CompoundTag data = villager.getPersistentData();
        for (String key : OWNER_KEYS) {
            if (data.m_128403_(key) && playerId.equals(data.m_128342_(key))) return true;
        }
        return false;
    }
}
