/*
 * Keeps a level's courts in its saved data so they survive restarts. get fetches the stored
 * instance, building it with load from saved tags or with the constructor when none exists. set
 * swaps in a new list and flags it for saving, and m_7176_ then writes it out. Each position is
 * stored as an x/y/z int compound, and each marker also carries its name.
 */
package com.example.villagerreplacer.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The courts found in a level, saved with it: each court's origin (its "courtanchor" data
 * marker) and its named data markers.
 */
public final class CourtSavedData extends SavedData {
    public static final String NAME = "villager_replacer_courts";
    /**
     * Starts empty and is only ever replaced by an immutable copy, so callers of courts() cannot
     * change it.
     */
    private List<Court> courts = List.of();

    public record Court(BlockPos origin, Map<String, BlockPos> markers) {
        public Court {
            // The copy keeps the record immutable, and Map.copyOf rejects null keys or values.
            markers = Map.copyOf(markers);
        }

        /**
         * Null when the court has no marker of that name.
         */
        public BlockPos marker(String name) {
            return markers.get(name);
        }
    }

    public static CourtSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CourtSavedData::load, CourtSavedData::new, NAME);
    }

    public List<Court> courts() {
        return courts;
    }

    /**
     * Replaces the courts, marking the data for saving only when they changed.
     */
    public void set(List<Court> next) {
        // Records compare by origin and markers, so a rescan that finds the same courts in the
        // same order counts as unchanged.
        if (courts.equals(next)) return;
        courts = List.copyOf(next);
        m_77762_();
    }

    public static CourtSavedData load(CompoundTag tag) {
        List<Court> courts = new ArrayList<>();
        ListTag list = tag.m_128437_("courts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag court = list.m_128728_(i);
            Map<String, BlockPos> markers = new HashMap<>();
            ListTag saved = court.m_128437_("markers", Tag.TAG_COMPOUND);
            for (int j = 0; j < saved.size(); j++) {
                CompoundTag marker = saved.m_128728_(j);
                // A repeated name keeps the last marker read.
                markers.put(marker.m_128461_("name"), readPos(marker));
            }
            // The court's own x, y and z sit beside its markers list in the same compound.
            courts.add(new Court(readPos(court), markers));
        }
        CourtSavedData data = new CourtSavedData();
        data.courts = List.copyOf(courts);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Court court : courts) {
            CompoundTag entry = writePos(court.origin());
            ListTag markers = new ListTag();
            // The saved marker order follows the map's iteration order, which load does not rely
            // on.
            court.markers().forEach((name, pos) -> {
                CompoundTag marker = writePos(pos);
                marker.m_128359_("name", name);
                markers.add(marker);
            });
            entry.m_128365_("markers", markers);
            list.add(entry);
        }
        tag.m_128365_("courts", list);
        return tag;
    }

    private static BlockPos readPos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
    }

    private static CompoundTag writePos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        return tag;
    }
}
