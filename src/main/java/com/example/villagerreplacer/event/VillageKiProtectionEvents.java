/*
 * Keeps ki fired by villagers inside their home village from breaking blocks or hurting anyone but
 * players and THUG villagers, and removes village blocks from every explosion. A projectile is
 * marked with a persistent tag, either by markIfVillageProtected or when it joins the level with a
 * villager owner near home. The damage and explosion handlers later read that tag back from the
 * damage source or the explosion's owner. Protection is horizontal only: within 256 blocks of a
 * home position, with Y ignored, tested as a squared distance against 65536.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="villager_replacer", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageKiProtectionEvents {
    /**
     * Boolean key in the projectile's persistent data. All later protection checks test only this
     * tag, not the shooter's position at impact.
     */
    public static final String SAFE_VILLAGE_KI = "dmz_safe_village_ki";
    private static final int VILLAGE_PROTECTION_RADIUS = 256;

    private VillageKiProtectionEvents() {
    }

    /**
     * False when the villager is null or has no home. Example: standing 200 east and 200 south of
     * home gives 40000 + 40000 = 80000 > 65536, so it is outside even though each axis is under
     * 256.
     */
    public static boolean isInsideHomeVillage(Villager npc) {
        if (npc == null || !VillagerCivilizationData.hasHome(npc)) {
            return false;
        }
        BlockPos home = VillagerCivilizationData.getHome(npc);
        BlockPos current = npc.m_20183_();
        // The long casts keep the squares from overflowing int at large world coordinates.
        long distanceX = (long)current.m_123341_() - home.m_123341_();
        long distanceZ = (long)current.m_123343_() - home.m_123343_();
        return distanceX * distanceX + distanceZ * distanceZ <= 65536L;
    }

    public static boolean isAllowedVillageKiTarget(Entity entity) {
        // Every player is a valid target; a villager is valid only with combat type THUG; all
        // other entities are excluded.
        return entity instanceof Player || entity instanceof Villager villager && VillagerCombatData.getType(villager) == VillagerCombatType.THUG;
    }

    /**
     * True if any villager with a home near this position has that home within 256 blocks
     * horizontally of it. Villagers are found only inside the 320-wide, 384-tall search box around
     * the position, so a homed villager that has wandered farther away does not protect its home.
     */
    private static boolean isInsideAnyVillageProtection(Level level, BlockPos position) {
        if (level == null || position == null) {
            return false;
        }
        // Look for villagers nearby whose home lies within protection range of this position.
        List<Villager> villagers = level.m_45976_(Villager.class, new AABB(position).m_82377_(320.0, 384.0, 320.0));
        for (Villager villager : villagers) {
            if (!VillagerCivilizationData.hasHome(villager)) continue;
            BlockPos home = VillagerCivilizationData.getHome(villager);
            long distanceX = (long)position.m_123341_() - home.m_123341_();
            long distanceZ = (long)position.m_123343_() - home.m_123343_();
            // Unlike isInsideHomeVillage, this measures from the position to the home, not from
            // the villager's own location.
            if (!(distanceX * distanceX + distanceZ * distanceZ <= 65536L)) continue;
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the shooter is currently inside its home village. Block destruction is
     * switched off only for ki projectile types, while any entity gets the tag.
     */
    public static void markIfVillageProtected(Villager source, Entity projectile) {
        if (projectile == null || !VillageKiProtectionEvents.isInsideHomeVillage(source)) {
            return;
        }
        projectile.getPersistentData().m_128379_(SAFE_VILLAGE_KI, true);
        if (projectile instanceof AbstractKiProjectile ki) {
            ki.setBlockDestructionEnabled(false);
        }
    }

    @SubscribeEvent
    public static void disableDirectKiDestruction(EntityJoinLevelEvent event) {
        // Runs only on the server and only for ki projectiles.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractKiProjectile ki)) {
            return;
        }
        if (ki.m_19749_() instanceof Villager owner && VillageKiProtectionEvents.isInsideHomeVillage(owner)) {
            ki.setBlockDestructionEnabled(false);
            ki.getPersistentData().m_128379_(SAFE_VILLAGE_KI, true);
        } else if (ki.getPersistentData().m_128471_(SAFE_VILLAGE_KI)) {
            ki.setBlockDestructionEnabled(false);
        }
    }

    private static boolean isProtectedKiSource(DamageSource source) {
        // The tag is looked up on the entity this damage source returns, which is where
        // markIfVillageProtected stores it on the projectile.
        Entity owner = source.m_7640_();
        return owner != null && owner.getPersistentData().m_128471_(SAFE_VILLAGE_KI);
    }

    @SubscribeEvent
    public static void preventFriendlyKiDamage(LivingAttackEvent event) {
        // Tagged ki against anything but a player or THUG villager is cancelled outright, so no
        // damage is applied.
        if (VillageKiProtectionEvents.isProtectedKiSource(event.getSource()) && !VillageKiProtectionEvents.isAllowedVillageKiTarget(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void protectVillageFromKiExplosion(ExplosionEvent.Detonate event) {
        Explosion explosion = event.getExplosion();
        // Applies to every explosion whatever its source and runs one entity search per affected
        // block.
        event.getAffectedBlocks().removeIf(pos -> VillageKiProtectionEvents.isInsideAnyVillageProtection(event.getLevel(), pos));
        Entity owner = explosion.m_253049_();
        // Untagged explosions keep their remaining blocks and all affected entities.
        if (owner == null || !owner.getPersistentData().m_128471_(SAFE_VILLAGE_KI)) {
            return;
        }
        // When NPC griefing is disabled, a tagged explosion destroys no blocks at all, even
        // outside any village.
        if (!NpcGameplayConfig.get().allowNpcGriefing) {
            event.getAffectedBlocks().clear();
        }
        event.getAffectedEntities().removeIf(target -> !VillageKiProtectionEvents.isAllowedVillageKiTarget(target));
    }
}
