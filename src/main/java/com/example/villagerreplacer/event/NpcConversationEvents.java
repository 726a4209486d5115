package com.example.villagerreplacer.event;

import com.example.villagerreplacer.network.ActivateNpcConversationPacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.network.NpcChatRequestPacket;

import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * A chat line that names a villager (as a whole word) within talking range (8 blocks) starts a conversation with
 * the nearest such villager: the line goes through the chat pipeline and the player's client is
 * told to send its next lines to that villager.
 */
@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcConversationEvents {
    private NpcConversationEvents() {}

    @SubscribeEvent
    public static void startConversation(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String line = event.getRawText().toLowerCase(Locale.ROOT);
        Villager villager = player.serverLevel().getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(8.0),
                        v -> v.isAlive() && player.distanceToSqr(v) <= 64.0D && names(line, v.getName().getString().toLowerCase(Locale.ROOT)))
                .stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (villager == null) return;
        NpcChatRequestPacket.receiveServerMessage(player, villager, event.getRawText());
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ActivateNpcConversationPacket(villager.getId()));
    }

    /** The name stands in the line as a whole word: "al" is not named in "all". */
    private static boolean names(String line, String name) {
        return Pattern.compile("(?<!\\w)" + Pattern.quote(name) + "(?!\\w)", Pattern.UNICODE_CHARACTER_CLASS).matcher(line).find();
    }
}
