// Stand-in for Minecraft's NBT tag: a typed value with the game's type ids, a copy and a binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag m_6426_();

    default Tag copy() { return m_6426_(); }

    void write(DataOutput out) throws IOException;

    static Tag read(byte type, DataInput in) throws IOException {
        // Ids 2, 7 and 12 (short, byte array and long array in the game) have no case here and
        // throw as unknown.
        return switch (type) {
            case TAG_BYTE -> new NumericTag(TAG_BYTE, in.readByte());
            case TAG_INT -> new NumericTag(TAG_INT, in.readInt());
            case TAG_LONG -> new NumericTag(TAG_LONG, in.readLong());
            case TAG_FLOAT -> new NumericTag(TAG_FLOAT, in.readFloat());
            case TAG_DOUBLE -> new NumericTag(TAG_DOUBLE, in.readDouble());
            case TAG_STRING -> StringTag.m_129297_(in.readUTF());
            case TAG_LIST -> ListTag.read(in);
            case TAG_COMPOUND -> CompoundTag.read(in);
            case TAG_INT_ARRAY -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new IntArrayTag(values);
            }
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
