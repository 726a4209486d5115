// Stand-in for Minecraft's server level. Each tick posts the level tick events around the ticks
// of its entities and block entities, and advances game time. Villages are where village points
// of interest (bells) stand.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final RecipeManager recipes = new RecipeManager();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final StructureTemplateManager structures = new StructureTemplateManager();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; }
    public MinecraftServer getServer() { return m_7654_(); }

    public RecipeManager m_7465_() { return recipes; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public StructureTemplateManager getStructureManager() { return structures; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** A live view: entities added or removed while it is walked change it. */
    public Iterable<Entity> m_8583_() { return Collections.unmodifiableCollection(entities.values()); }
    public Iterable<Entity> getAllEntities() { return m_8583_(); }

    public Entity m_8791_(UUID id) {
        for (Entity entity : entities.values()) if (entity.m_20148_().equals(id) && !entity.isRemoved()) return entity;
        return null;
    }
    public Entity getEntity(UUID id) { return m_8791_(id); }

    /**
     * A new unmodifiable list on each call; the game returns its live player list.
     */
    public List<ServerPlayer> m_6907_() {
        return entities.values().stream().filter(entity -> entity instanceof ServerPlayer && !entity.isRemoved()).map(ServerPlayer.class::cast).toList();
    }
    public List<ServerPlayer> players() { return m_6907_(); }

    /** True within one chunk section of a village point of interest. */
    public boolean isVillage(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            BlockPos poi = block.getKey();
            if (block.getValue().m_60734_().villagePoi() && Math.abs((poi.getX() >> 4) - (pos.getX() >> 4)) <= 1
                    && Math.abs((poi.getY() >> 4) - (pos.getY() >> 4)) <= 1 && Math.abs((poi.getZ() >> 4) - (pos.getZ() >> 4)) <= 1) return true;
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) if (!entity.isRemoved() && entity.m_9236_() == this) entity.tick();
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!(blockEntity.getBlockState().m_60734_() instanceof EntityBlock block) || blockEntities.get(blockEntity.getBlockPos()) != blockEntity) continue;
            BlockEntityTicker ticker = block.getTicker(this, blockEntity.getBlockState(), blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
        }
        entities.values().removeIf(Entity::isRemoved);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }
}
