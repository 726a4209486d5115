// Stand-in for Minecraft's packet buffer: writes and reads real bytes (big-endian numbers,
// variable-length ints, length-prefixed UTF-8 strings with a character cap, and NBT).
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Reads see only the array given to the constructor, and writes go only to out, so bytes
     * written here cannot be read back from the same object, unlike the game's single netty
     * buffer.
     */
    private ByteBuffer in;

    public FriendlyByteBuf() {}

    public FriendlyByteBuf(byte[] data) { in = ByteBuffer.wrap(data); }

    public byte[] toByteArray() { return out.toByteArray(); }

    public void writeInt(int value) { out.writeBytes(ByteBuffer.allocate(4).putInt(value).array()); }
    public int readInt() { return in.getInt(); }

    public void writeFloat(float value) { writeInt(Float.floatToIntBits(value)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public void writeBoolean(boolean value) { out.write(value ? 1 : 0); }
    public boolean readBoolean() { return in.get() != 0; }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = in.get();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
            if (shift > 28) throw new IllegalStateException("VarInt too big");
        }
    }

    /** Throws when the text is longer than maxLength characters, as the game's encoder does. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        out.writeBytes(bytes);
        return this;
    }
    public FriendlyByteBuf writeUtf(String text, int maxLength) { return m_130072_(text, maxLength); }

    public String m_130136_(int maxLength) {
        byte[] bytes = new byte[m_130242_()];
        in.get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        // The game throws netty's DecoderException here, and before reading it checks the byte
        // length against three times maxLength.
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }
    public String readUtf(int maxLength) { return m_130136_(maxLength); }

    /** A null tag is written as an empty length. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return m_130130_(0);
        byte[] bytes = tag.toBytes();
        m_130130_(bytes.length + 1);
        out.writeBytes(bytes);
        return this;
    }

    public CompoundTag m_130260_() {
        int length = m_130242_();
        if (length == 0) return null;
        byte[] bytes = new byte[length - 1];
        in.get(bytes);
        return CompoundTag.fromBytes(bytes);
    }

    @Override public String toString() { return Arrays.toString(toByteArray()); }
}
