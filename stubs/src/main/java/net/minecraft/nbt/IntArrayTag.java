// Stand-in for Minecraft's int-array NBT tag (type 11), which also holds UUIDs.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    /**
     * Copies the array, unlike the game's tag, which keeps the caller's array.
     */
    public IntArrayTag(int[] values) { this.values = values.clone(); }

    public byte getId() { return TAG_INT_ARRAY; }

    public Tag m_6426_() { return new IntArrayTag(values); }

    public int[] values() { return values.clone(); }

    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int value : values) out.writeInt(value);
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
}
