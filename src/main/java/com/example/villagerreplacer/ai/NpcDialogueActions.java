package com.example.villagerreplacer.ai;

import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.VillagerKiAnimationPacket;
import com.example.villagerreplacer.network.VillagerMeleeAnimationPacket;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

/**
 * Plays the animation for a spoken reply's *action* to the players tracking the villager.
 */
public final class NpcDialogueActions {
    private static final Pattern ACTION = Pattern.compile("\\*([^*]+)\\*");

    private NpcDialogueActions() {
    }

    /**
     * The first action that maps to an animation plays: a defensive pose as a melee guard pose, a
     * power-up as a held ki charge (the generic cast pose VillagerCombatAI uses). Replies with no
     * known action play nothing.
     */
    public static void play(Villager villager, String reply) {
        if (reply == null) return;
        Matcher matcher = ACTION.matcher(reply);
        while (matcher.find()) {
            String action = matcher.group(1).toLowerCase(Locale.ROOT);
            if (action.contains("defensive")) {
                NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager), new VillagerMeleeAnimationPacket(villager.m_19879_(), "combat.guard", 1.0F, 20));
                return;
            }
            if (action.contains("powers up")) {
                NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager), new VillagerKiAnimationPacket(villager.m_19879_(), "ki.barrage_cast", true, 20));
                return;
            }
        }
    }
}
