// Stand-in for Minecraft's saved data store of a level: one instance per name, loaded from its
// saved NBT when there is one, or created.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> saved.containsKey(key) ? load.apply(saved.get(key)) : create.get());
    }

    /** Writes every dirty entry to its saved form, as the game does when it saves the level. */
    public void save() {
        cache.forEach((name, data) -> { if (data.isDirty()) saved.put(name, data.m_7176_(new CompoundTag())); });
    }
}
