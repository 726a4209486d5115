/*
 * Sets the sending player's character gender from a client request, subject to race rules. The
 * result is also mirrored into the player's persistent data.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.NpcRaceConfig;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SetPlayerGenderPacket(String gender) {
    /**
     * Gender text is capped at 8 characters on both sides. Null is sent as empty text, which apply
     * resolves to male.
     */
    public static void encode(SetPlayerGenderPacket packet, FriendlyByteBuf buf) {buf.writeUtf(packet.gender == null ? "" : packet.gender, 8);}
    public static SetPlayerGenderPacket decode(FriendlyByteBuf buf) {return new SetPlayerGenderPacket(buf.readUtf(8));}
    public static void handle(SetPlayerGenderPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> apply(context.getSender(), packet.gender));
        context.setPacketHandled(true);
    }
    /**
     * Precedence, lowest first: the request, where only "female" in any case stays female and
     * anything else is male. Next, a race name containing "namek" forces male. Last, a config rule
     * of exactly "male" or "female" overrides both. Example: race Namekian with rule "female" ends
     * female.
     */
    private static void apply(ServerPlayer player, String requestedGender) {
        if (player == null) return;
        String fallback = "female".equalsIgnoreCase(requestedGender) ? "female" : "male";
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            var character = data.getCharacter();
            if (character == null) return;
            String race = character.getRaceName() == null ? "" : character.getRaceName().toLowerCase(Locale.ROOT);
            String selected = fallback;
            if (race.contains("namek")) selected = "male";
            String rule = NpcRaceConfig.playerGenderRule(race);
            if ("male".equals(rule)) selected = "male";
            if ("female".equals(rule)) selected = "female";
            character.setGender(selected);
            // The raw request is never stored. Both keys hold the final choice, and dmz_player_sex
            // is normalised to male or female.
            player.getPersistentData().putString("dmz_player_sex", "female".equalsIgnoreCase(selected) ? "female" : "male");
            player.getPersistentData().putString("dmz_last_character_gender", selected);
        });
    }
}
