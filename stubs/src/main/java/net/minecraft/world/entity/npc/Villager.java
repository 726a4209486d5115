// Stand-in for Minecraft's villager; a right-click starts trading.
package net.minecraft.world.entity.npc;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private Player tradingPlayer;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    /** The game's own right-click answer: the villager starts trading with the player. */
    @Override public InteractionResult interact(Player player, InteractionHand hand) {
        if (m_6162_()) return InteractionResult.PASS;
        tradingPlayer = player;
        return InteractionResult.SUCCESS;
    }

    public Player getTradingPlayer() { return tradingPlayer; }
}
