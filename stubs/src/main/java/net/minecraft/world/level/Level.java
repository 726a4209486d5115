// Stand-in for Minecraft's level: its entities by id, block states (air unless set), block
// entities, game time, collision and ray tests against block shapes, and explosions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = this.isClientSide = clientSide;
    }

    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }

    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }

    public DamageSources m_269111_() { return damageSources; }
    public DamageSources damageSources() { return m_269111_(); }

    public Entity m_6815_(int id) { return entities.get(id); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) out.add(type.cast(entity));
        }
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, entity -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }

    /** Adds the entity unless a listener of its join event cancels it. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // No UUID check here; the game turns away an entity whose UUID is already in the level.
        entities.put(entity.m_19879_(), entity);
        return true;
    }
    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_(), entity); }

    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.m_49966_()); }
    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    /** Sets the state and, for an entity block, creates its block entity. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Replaces the block entity even for an unchanged state, which the game leaves untouched;
        // the flags are ignored, so no neighbour or client updates follow.
        blockEntities.remove(pos);
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        return true;
    }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }

    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }

    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.AIR.m_49966_(), 3); }

    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    /** True when no block's collision box meets the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Tests block shapes only; the game also counts the world border and collidable entities.
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            AABB shape = m_8055_(pos).m_60812_(this, pos).at(pos);
            if (shape != null && shape.intersects(box)) return false;
        }
        return true;
    }

    /** Walks the segment in small steps and reports a block hit at the first collision box met. */
    public HitResult m_45547_(ClipContext context) {
        Vec3 delta = context.to().m_82546_(context.from());
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(delta.x * delta.x + delta.y * delta.y + delta.z * delta.z) / 0.1));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = new Vec3(context.from().x + delta.x * i / steps, context.from().y + delta.y * i / steps, context.from().z + delta.z * i / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            AABB shape = m_8055_(pos).m_60812_(this, pos).at(pos);
            // A sample hits whenever its cell has a collision shape and it lies below the shape's
            // top; the game intersects the ray with the exact shape.
            if (shape != null && point.y < shape.maxY) return new HitResult(HitResult.Type.BLOCK);
        }
        return new HitResult(HitResult.Type.MISS);
    }

    /**
     * Posts Forge's detonate event with every living entity in reach and, when the explosion
     * breaks blocks, every non-air block in reach; then breaks and hurts what is left. Neither the
     * exploding entity nor the one behind it is hurt.
     */
    public Explosion explode(Entity source, Entity causing, double x, double y, double z, float radius, float damage, boolean breakBlocks) {
        Explosion explosion = new Explosion(source, new Vec3(x, y, z), radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        int reach = (int) Math.ceil(radius);
        if (breakBlocks) {
            for (BlockPos pos : BlockPos.m_121940_(centre.offset(-reach, -reach, -reach), centre.offset(reach, reach, reach))) {
                // Takes every non-air block within the radius; the game casts rays that blast
                // resistance can stop.
                if (!m_8055_(pos).isAir() && pos.m_123331_(centre) <= radius * radius) explosion.getToBlow().add(pos);
            }
        }
        List<Entity> hit = new ArrayList<>(m_6443_(LivingEntity.class, new AABB(centre).m_82400_(radius), entity -> entity != source && entity != causing && entity.m_20275_(x, y, z) <= radius * radius));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, hit));
        for (BlockPos pos : explosion.getToBlow()) m_7471_(pos, false);
        // Deals the full damage to each entity; the game scales it by distance and exposure.
        for (Entity entity : hit) entity.m_6469_(damageSources.explosion(source, causing), damage);
        return explosion;
    }
}
