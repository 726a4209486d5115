// Stand-in for the client's game mode: a right-click on an entity is sent to the server, which
// posts Forge's interact event there and, unless cancelled, lets the entity answer; then the
// client posts the same event on its side.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.Connection;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        Connection connection = minecraft.getConnection();
        int id = target.getId();
        connection.toServer(() -> {
            ServerPlayer sender = connection.player();
            Entity entity = sender.serverLevel().m_6815_(id);
            if (entity == null || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(sender, hand, entity))) return;
            entity.interact(sender, hand);
        });
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return InteractionResult.SUCCESS;
    }
}
