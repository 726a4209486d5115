// Stand-in for Minecraft's player. The other mod's stats capability is attached to every player,
// as that mod does when a player is created.
package net.minecraft.world.entity.player;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
        capabilities.put(StatsCapability.INSTANCE, new StatsData());
    }

    public GameProfile m_36316_() { return profile; }
    public GameProfile getGameProfile() { return m_36316_(); }
}
