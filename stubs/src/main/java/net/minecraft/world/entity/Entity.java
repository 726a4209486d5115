// Stand-in for Minecraft's entity: id, UUID, level, position and motion, vehicle, name,
// persistent data (Forge), capabilities (Forge) and a tick counter. Motion moves the entity each
// tick; there is no gravity in the stand-in's flat world.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    private UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity;
    private Entity vehicle;
    private final CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean removed;
    protected final RandomSource random = RandomSource.create();
    protected final Map<Capability<?>, Object> capabilities = new HashMap<>();
    public int f_19797_;
    public int tickCount;
    public float f_19789_;
    public float fallDistance;
    public boolean f_19812_;
    public boolean hasImpulse;
    public boolean f_19864_;
    public boolean hurtMarked;
    public boolean f_19862_;
    public int f_19802_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = random.uuid();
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

    public MinecraftServer m_20194_() { return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null; }
    public MinecraftServer getServer() { return m_20194_(); }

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
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public float m_20192_() { return type.height() * 0.85F; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public float m_20206_() { return type.height(); }

    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }
    public float getXRot() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /**
     * This sets the body yaw. Minecraft's Entity ignores a head yaw, and only LivingEntity keeps a
     * separate one.
     */
    public void m_5616_(float yHeadRot) { this.yRot = yHeadRot; }

    /** The unit vector the entity faces: yaw 0 looks along +z, a positive pitch looks down. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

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

    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void setNoGravity(boolean noGravity) { m_20242_(noGravity); }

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

    /**
     * Without a custom name, this falls back to a literal of the type's description text, where
     * Minecraft gives a translatable name from the type.
     */
    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type.description()); }
    public Component getName() { return m_7755_(); }

    public void m_6593_(Component name) { customName = name; }
    /**
     * The flag is ignored here, while Minecraft stores it in the entity's data.
     */
    public void m_20340_(boolean visible) {}

    public Entity getVehicle() { return vehicle; }

    /**
     * Riding always succeeds and no passenger list is kept, unlike Minecraft, which can refuse and
     * registers the rider with the vehicle.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        this.vehicle = vehicle;
        setPos(vehicle.x, vehicle.y, vehicle.z);
        return true;
    }

    public void stopRiding() { vehicle = null; }

    /** Through the game's own portal forcer. */
    public Entity changeDimension(ServerLevel destination) {
        return changeDimension(destination, new ITeleporter() {
            @Override public boolean isVanilla() { return true; }
        });
    }

    /**
     * Moves the entity into the other level at the teleporter's arrival point, as a new entity
     * there that keeps its data; with no arrival point it stays, and null is returned.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        stopRiding();
        PortalInfo arrival = teleporter.getPortalInfo(this, destination, this::findDimensionEntryPoint);
        if (arrival == null) return null;
        // The same object moves into the destination here, whereas Minecraft creates a copy of the
        // entity there and removes the original.
        level.removeEntity(this);
        level = destination;
        m_7678_(arrival.pos.x, arrival.pos.y, arrival.pos.z, arrival.yRot, xRot);
        destination.m_7967_(this);
        return this;
    }

    /**
     * The game finds an entry point only through a portal, or into or out of the End; the
     * stand-in world has neither.
     */
    protected PortalInfo findDimensionEntryPoint(ServerLevel destination) { return null; }

    /** A player's right-click on this entity; most entities do nothing. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Only players hold permission levels. */
    public boolean m_20310_(int level) { return false; }
    public boolean hasPermissions(int level) { return m_20310_(level); }

    /**
     * Returns false without setting hurtMarked; Minecraft's Entity also returns false but marks
     * the hurt unless the entity is invulnerable.
     */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }

    public boolean m_6084_() { return !removed; }
    public boolean isAlive() { return m_6084_(); }
    public boolean isRemoved() { return removed; }

    public void m_146870_() { removed = true; }
    public void discard() { m_146870_(); }

    /** Brings a client copy in step with the server's entity, as the game's entity packets do. */
    public void syncFrom(Entity source) {
        m_7678_(source.x, source.y, source.z, source.yRot, source.xRot);
        customName = source.customName;
    }

    /** One game tick: the counters advance, then the entity moves by its motion. */
    public void tick() {
        f_19797_++;
        tickCount++;
        if (f_19802_ > 0) f_19802_--;
        if (vehicle != null) {
            if (vehicle.isRemoved()) vehicle = null; else setPos(vehicle.x, vehicle.y, vehicle.z);
        } else if (deltaMovement != Vec3.ZERO) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            deltaMovement = deltaMovement.m_82490_(noGravity ? 0.91 : 0.6);
            if (deltaMovement.x * deltaMovement.x + deltaMovement.y * deltaMovement.y + deltaMovement.z * deltaMovement.z < 1.0E-6) deltaMovement = Vec3.ZERO;
        }
    }
}
