// Stand-in for a Forge registry: ids to values, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class IForgeRegistry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    /**
     * Never locks, whereas Forge's registries refuse registration once locked.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        values.put(id, value);
        keys.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) { return keys.get(value); }

    public T getValue(ResourceLocation id) { return values.get(id); }

    public Collection<T> getValues() { return values.values(); }
}
