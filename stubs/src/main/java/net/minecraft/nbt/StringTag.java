// Stand-in for Minecraft's string NBT tag (type 8).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public static StringTag valueOf(String value) { return m_129297_(value); }

    public byte getId() { return TAG_STRING; }

    public Tag m_6426_() { return this; }

    public String getAsString() { return value; }

    public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    /**
     * Adds quotes without escaping; the game's tag escapes inner quotes and backslashes.
     */
    @Override public String toString() { return '"' + value + '"'; }
}
