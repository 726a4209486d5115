// Stand-in for Forge's packet targets: one player, or the players tracking an entity (those in
// its level within tracking range), with or without the entity itself.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    private static final double TRACKING_RANGE = 128.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> tracking(entity, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> tracking(entity, true));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> target) { return new PacketTarget(() -> players.apply(target.get())); }

    /**
     * Forge asks the server's entity tracker; here a player counts when within 128 blocks in x and
     * z, with height ignored: dx 100, dz 100 gives 20000, over 16384, so left out.
     */
    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return out;
        for (ServerPlayer player : level.m_6907_()) {
            double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
            if (player == entity ? self : dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE) out.add(player);
        }
        return out;
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        public List<ServerPlayer> players() { return players.get(); }
    }
}
