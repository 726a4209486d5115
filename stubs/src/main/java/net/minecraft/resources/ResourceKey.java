// Stand-in for Minecraft's registry key, here only for level dimensions.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) { this.location = location; }

    public static <T> ResourceKey<T> create(ResourceLocation location) { return new ResourceKey<>(location); }

    public ResourceLocation m_135782_() { return location; }
    public ResourceLocation location() { return m_135782_(); }

    /**
     * Equal by location alone; the game's keys also differ by registry.
     */
    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.location.equals(location); }
    @Override public int hashCode() { return location.hashCode(); }
    @Override public String toString() { return location.toString(); }
}
