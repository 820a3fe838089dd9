/*
 * Instances are reusable cursors: __assign points one at a table in a buffer, and each accessor
 * reads its field through the table's vtable when called. Building goes startObject, add fields,
 * endObject.
 */
package com.ellelin.mobile.crosspromo.pojos;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Read view over a FlatBuffers PojoBanner table (slot 0 id, slot 1 checksum), plus the static
 * helpers that build one.
 */
@SuppressWarnings("unused")
public final class PojoBanner extends Table {
    public static PojoBanner getRootAsPojoBanner(ByteBuffer _bb) {
        return getRootAsPojoBanner(_bb, new PojoBanner());
    }

    public static PojoBanner getRootAsPojoBanner(ByteBuffer _bb, PojoBanner obj) {
        // Sets little-endian order on the caller's buffer itself, as FlatBuffers data requires.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The first four bytes at the buffer's position hold the root table's offset from that
        // position: position 0 and stored 12 put the table at 12.
        return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    public void __init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
    }

    public PojoBanner __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public int id() {
        // Vtable entry 4 is slot 0; a field absent from the buffer reads as the default 0.
        int o = __offset(4);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String checksum() {
        int o = __offset(6);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    /**
     * checksum is the offset of a string made with builder.createString before this call, since
     * nothing else can be built while the table is open.
     */
    public static int createPojoBanner(FlatBufferBuilder builder, int id, int checksum) {
        builder.startObject(2);
        PojoBanner.addChecksum(builder, checksum);
        PojoBanner.addId(builder, id);
        return PojoBanner.endPojoBanner(builder);
    }

    public static void addId(FlatBufferBuilder builder, int id) { builder.addInt(0, id, 0); }
    public static void addChecksum(FlatBufferBuilder builder, int checksumOffset) { builder.addOffset(1, checksumOffset, 0); }
    public static int endPojoBanner(FlatBufferBuilder builder) { return builder.endObject(); }
}
