// Stand-in for Minecraft's compound NBT tag (type 10): named tags with typed getters that return
// defaults when a key is absent or of another type, a deep copy and a binary form.
package net.minecraft.nbt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so written bytes follow put order; the game's compound holds its tags
     * in a HashMap, whose order can differ.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return TAG_COMPOUND; }

    public Tag get(String key) { return tags.get(key); }

    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    public Tag put(String key, Tag tag) { return m_128365_(key, tag); }

    public void m_128405_(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }
    public void putInt(String key, int value) { m_128405_(key, value); }

    public void m_128356_(String key, long value) { tags.put(key, new NumericTag(TAG_LONG, value)); }
    public void putLong(String key, long value) { m_128356_(key, value); }

    public void m_128350_(String key, float value) { tags.put(key, new NumericTag(TAG_FLOAT, value)); }

    public float getFloat(String key) { return number(key).floatValue(); }

    public void m_128347_(String key, double value) { tags.put(key, new NumericTag(TAG_DOUBLE, value)); }

    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }

    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public void putString(String key, String value) { m_128359_(key, value); }

    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }
    public void putUUID(String key, UUID id) { m_128362_(key, id); }

    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag array && array.values().length == 4; }
    public boolean hasUUID(String key) { return m_128403_(key); }

    public UUID m_128342_(String key) {
        int[] v = ((IntArrayTag) tags.get(key)).values();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
    public UUID getUUID(String key) { return m_128342_(key); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value() : 0; }

    public int m_128451_(String key) { return number(key).intValue(); }
    public int getInt(String key) { return m_128451_(key); }

    public long m_128454_(String key) { return number(key).longValue(); }
    public long getLong(String key) { return m_128454_(key); }

    public double m_128459_(String key) { return number(key).doubleValue(); }

    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public String getString(String key) { return m_128461_(key); }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) return list;
        return new ListTag();
    }
    public ListTag getList(String key, int elementType) { return m_128437_(key, elementType); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean contains(String key) { return m_128441_(key); }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }
    public boolean contains(String key, int type) { return m_128425_(key, type); }

    public void m_128473_(String key) { tags.remove(key); }
    public void remove(String key) { m_128473_(key); }

    public boolean m_128456_() { return tags.isEmpty(); }
    public boolean isEmpty() { return m_128456_(); }

    public Set<String> m_128431_() { return tags.keySet(); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Reads with no size or depth limit; the game's reader counts bytes and nesting depth and
     * throws past its limits.
     */
    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) tag.tags.put(in.readUTF(), Tag.read(type, in));
        return tag;
    }

    /** The binary form, as the game writes it into packets. */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(new DataOutputStream(bytes));
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static CompoundTag fromBytes(byte[] data) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Gives Java map text such as {key=value}; the game's compound prints SNBT, with colons and
     * type suffixes such as 1b.
     */
    @Override public String toString() { return tags.toString(); }
}
