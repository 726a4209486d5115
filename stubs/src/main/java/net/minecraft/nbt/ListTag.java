// Stand-in for Minecraft's list NBT tag (type 9): a java.util.List of tags of one element type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType;

    public byte getId() { return TAG_LIST; }

    public byte elementType() { return items.isEmpty() ? 0 : elementType; }

    @Override public Tag get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }

    @Override public Tag set(int index, Tag tag) {
        check(tag);
        return items.set(index, tag);
    }

    @Override public void add(int index, Tag tag) {
        check(tag);
        items.add(index, tag);
    }

    @Override public Tag remove(int index) { return items.remove(index); }

    private void check(Tag tag) {
        if (!items.isEmpty() && tag.getId() != elementType) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType);
        elementType = tag.getId();
    }

    /**
     * A non-string element gives "" here; the game's list returns that element's text form
     * instead.
     */
    public String m_128778_(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    public String getString(int index) { return m_128778_(index); }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : items) copy.add(tag.m_6426_());
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(size());
        for (Tag tag : items) tag.write(out);
    }

    /**
     * Reads with no size or depth limit, unlike the game's reader.
     */
    static ListTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) list.add(Tag.read(type, in));
        return list;
    }
}
