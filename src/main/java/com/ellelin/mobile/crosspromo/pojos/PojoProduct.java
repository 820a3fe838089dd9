/*
 * Reads and writes a FlatBuffers table for a product holding a vector of banner tables, four
 * strings and two ints. Readers wrap a little-endian ByteBuffer, find the table through the root
 * offset, and look up each field by its vtable slot, returning null or 0 when the field is absent.
 * Writers must create the strings and the banner vector first, then call startObject(7), add the
 * fields, and close with endPojoProduct to get the table's offset.
 */
package com.ellelin.mobile.crosspromo.pojos;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class PojoProduct extends Table {
    public static PojoProduct getRootAsPojoProduct(ByteBuffer _bb) {
        return getRootAsPojoProduct(_bb, new PojoProduct());
    }

    public static PojoProduct getRootAsPojoProduct(ByteBuffer _bb, PojoProduct obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the current position is the root offset relative to that position; with
        // position 0 holding 12, the table starts at byte 12.
        return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    public void __init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
    }

    public PojoProduct __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public PojoBanner banners(int j) {
        return banners(new PojoBanner(), j);
    }

    public PojoBanner banners(PojoBanner obj, int j) {
        // Vtable slots run 4 + 2 × field index, so slot 4 is field 0 (banners) and slot 16 is
        // field 6 (platformId).
        int o = __offset(4);
        // Each vector element is a 4-byte relative offset, so element j sits at __vector(o) + j*4
        // and __indirect follows it to the banner table; j should be below bannersLength().
        return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int bannersLength() {
        int o = __offset(4);
        return o != 0 ? __vector_len(o) : 0;
    }

    public String bundleId() {
        int o = __offset(6);
        // __offset gives a position relative to the table start, so bb_pos is added before reading
        // the string.
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer bundleIdAsByteBuffer() {
        // Gives the raw UTF-8 bytes of the string without decoding, using an element size of 1.
        return __vector_as_bytebuffer(6, 1);
    }

    public String ref() {
        int o = __offset(8);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer refAsByteBuffer() {
        return __vector_as_bytebuffer(8, 1);
    }

    public int id() {
        int o = __offset(10);
        // An absent field reads as 0, the same default passed to addInt, so a stored 0 and a
        // missing id look alike.
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public String minOsVersion() {
        int o = __offset(12);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer minOsVersionAsByteBuffer() {
        return __vector_as_bytebuffer(12, 1);
    }

    public String name() {
        int o = __offset(14);
        return o != 0 ? __string(o + bb_pos) : null;
    }

    public ByteBuffer nameAsByteBuffer() {
        return __vector_as_bytebuffer(14, 1);
    }

    public int platformId() {
        int o = __offset(16);
        return o != 0 ? bb.getInt(o + bb_pos) : 0;
    }

    public static int createPojoProduct(FlatBufferBuilder builder,
                                       int banners,
                                       int bundleId,
                                       int ref,
                                       int id,
                                       int minOsVersion,
                                       int name,
                                       int platformId) {
        // Nested offsets must already exist, since the builder cannot start another object or
        // string while this table is open.
        builder.startObject(7);
        PojoProduct.addPlatformId(builder, platformId);
        PojoProduct.addName(builder, name);
        PojoProduct.addMinOsVersion(builder, minOsVersion);
        PojoProduct.addId(builder, id);
        PojoProduct.addRef(builder, ref);
        PojoProduct.addBundleId(builder, bundleId);
        PojoProduct.addBanners(builder, banners);
        return PojoProduct.endPojoProduct(builder);
    }

    public static void startPojoProduct(FlatBufferBuilder builder) { builder.startObject(7); }
    public static void addBanners(FlatBufferBuilder builder, int bannersOffset) { builder.addOffset(0, bannersOffset, 0); }
    /**
     * Offsets are added from last to first because the builder writes backwards, which leaves
     * data[0] as element 0.
     */
    public static int createBannersVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static void startBannersVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
    public static void addBundleId(FlatBufferBuilder builder, int bundleIdOffset) { builder.addOffset(1, bundleIdOffset, 0); }
    public static void addRef(FlatBufferBuilder builder, int refOffset) { builder.addOffset(2, refOffset, 0);}
    public static void addId(FlatBufferBuilder builder, int id) { builder.addInt(3, id, 0); }
    public static void addMinOsVersion(FlatBufferBuilder builder, int minOsVersionOffset) { builder.addOffset(4, minOsVersionOffset, 0); }
    public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(5, nameOffset, 0); }
    public static void addPlatformId(FlatBufferBuilder builder, int platformId) { builder.addInt(6, platformId, 0); }
    /**
     * The returned offset can be passed to a banner vector's parent or to builder.finish to make
     * this table the root.
     */
    public static int endPojoProduct(FlatBufferBuilder builder) { return builder.endObject(); }
}
