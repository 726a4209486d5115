// Stand-in for the client's level: copies of the server's entities near the player, with the
// same ids, UUIDs, names, positions, health and baby flags (what the game keeps in step), but
// their own persistent data and inventories.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private static final double VIEW_RANGE = 128.0;

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public void mirror(ServerLevel server, LocalPlayer self) {
        Set<Integer> seen = new HashSet<>();
        for (Entity source : server.m_8583_()) {
            if (source.isRemoved() || source.m_20275_(self.getX(), source.getY(), self.getZ()) > VIEW_RANGE * VIEW_RANGE && source.getId() != self.getId()) continue;
            Entity copy = entities.get(source.getId());
            if (copy == null) {
                copy = source.getId() == self.getId() ? self : source instanceof ServerPlayer ? null : source.getType().m_20615_(this);
                if (copy == null) continue;
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                entities.put(copy.getId(), copy);
            }
            copy.syncFrom(source);
            seen.add(source.getId());
        }
        entities.keySet().retainAll(seen);
    }

    public Iterable<Entity> m_104735_() { return List.copyOf(entities.values()); }

    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) entity.tick();
    }
}
