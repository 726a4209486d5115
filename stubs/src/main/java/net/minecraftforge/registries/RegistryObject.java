// Stand-in for Forge's registry object: filled when its deferred register runs.
package net.minecraftforge.registries;

import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    private T value;

    void set(T value) { this.value = value; }

    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present");
        return value;
    }
}
