// Stand-in for Minecraft's numeric NBT tags (byte, int, long, float, double) under their type ids.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    /**
     * Takes any type id with any Number; the game has a separate class for each numeric type.
     */
    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    public byte getId() { return type; }

    public Tag m_6426_() { return this; }

    public Number value() { return value; }

    public void write(DataOutput out) throws IOException {
        switch (type) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.type == type && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + type; }
    @Override public String toString() { return String.valueOf(value); }
}
