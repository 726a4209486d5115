// Stand-in for Minecraft's entity: id, UUID, level, position, name, persistent data (Forge),
// capabilities (Forge) and a tick counter.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private final CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;
    protected final RandomSource random = RandomSource.create();
    protected final Map<Capability<?>, Object> capabilities = new HashMap<>();
    public int f_19797_;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public void setId(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void setLevel(Level level) { this.level = level; }

    public CompoundTag getPersistentData() { return persistentData; }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return capabilities.containsKey(capability) ? LazyOptional.of((T) capabilities.get(capability)) : LazyOptional.empty();
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }

    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }

    public void m_6021_(double x, double y, double z) { setPos(x, y, z); }
    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }

    public AABB m_20191_() {
        double half = type.width() / 2;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }
    public AABB getBoundingBox() { return m_20191_(); }

    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(double ox, double oy, double oz) { return m_20275_(ox, oy, oz); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double distanceToSqr(Entity other) { return m_20280_(other); }

    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type.description()); }
    public Component getName() { return m_7755_(); }

    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }

    public boolean m_6084_() { return !removed; }
    public boolean isAlive() { return m_6084_(); }
    public boolean isRemoved() { return removed; }

    public void m_146870_() { removed = true; }
    public void discard() { m_146870_(); }

    /** One game tick of this entity. */
    public void tick() {
        f_19797_++;
        tickCount++;
    }
}
