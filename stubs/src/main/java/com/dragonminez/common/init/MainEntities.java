// Stand-in for the other mod's entity registry: the ki blast and space pod types.
package com.dragonminez.common.init;

import com.dragonminez.common.init.entities.SpacePodEntity;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;

public final class MainEntities {
    private static final EntityType<KiBlastEntity> KI_BLAST_TYPE = new EntityType<>(KiBlastEntity::new, 0.5F, 0.5F, "Ki Blast");
    private static final EntityType<SpacePodEntity> SPACE_POD_TYPE = new EntityType<>(SpacePodEntity::new, 2.0F, 2.0F, "Space Pod");

    /**
     * These are plain fixed suppliers here; the mod registers these types through Forge's
     * registry.
     */
    public static final Supplier<EntityType<KiBlastEntity>> KI_BLAST = () -> KI_BLAST_TYPE;
    public static final Supplier<EntityType<SpacePodEntity>> SPACE_POD = () -> SPACE_POD_TYPE;

    private MainEntities() {}
}
