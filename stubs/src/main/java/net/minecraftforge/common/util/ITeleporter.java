// Stand-in for Forge's teleporter: where an entity changing dimension arrives. The game's own
// portal forcer asks the entity for its entry point; any other teleporter keeps it where it stands.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;

public interface ITeleporter {
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destination, Function<ServerLevel, PortalInfo> entryPoint) {
        return isVanilla() ? entryPoint.apply(destination) : new PortalInfo(entity.m_20182_(), Vec3.ZERO, entity.getYRot(), entity.getXRot());
    }

    default boolean isVanilla() { return false; }
}
