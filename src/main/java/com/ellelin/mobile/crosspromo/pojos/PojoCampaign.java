/*
 * Each products(j) call allocates a new PojoProduct view onto the same buffer. To build, the
 * product tables come first, then their offset vector from createProductsVector, then
 * createPojoCampaign.
 */
package com.ellelin.mobile.crosspromo.pojos;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Read view over a FlatBuffers PojoCampaign table (slot 0 products), plus the static helpers that
 * build one.
 */
@SuppressWarnings("unused")
public final class PojoCampaign extends Table {
    public static PojoCampaign getRootAsPojoCampaign(ByteBuffer _bb) {
        return getRootAsPojoCampaign(_bb, new PojoCampaign());
    }

    public static PojoCampaign getRootAsPojoCampaign(ByteBuffer _bb, PojoCampaign obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // Changes the byte order of the caller's buffer itself, not of a copy.
        return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    public void __init(int _i, ByteBuffer _bb) {
        bb_pos = _i;
        bb = _bb;
    }

    public PojoCampaign __assign(int _i, ByteBuffer _bb) {
        __init(_i, _bb);
        return this;
    }

    public PojoProduct products(int j) {
        int o = __offset(4);
        // __vector(o) gives the first element's position and each element is a four-byte offset,
        // so j = 2 reads at +8 and __indirect follows it to the product table; j must be below
        // productsLength().
        return o != 0 ? new PojoProduct().__assign(__indirect(__vector(o) + j * 4), bb) : null;
    }

    public int productsLength() {
        int o = __offset(4);
        // A missing vector reports length 0, the same as an empty one.
        return o != 0 ? __vector_len(o) : 0;
    }

    /**
     * products is the offset returned by createProductsVector, which must be built before
     * startObject opens this table.
     */
    public static int createPojoCampaign(FlatBufferBuilder builder, int products) {
        builder.startObject(1);
        PojoCampaign.addProducts(builder, products);
        return PojoCampaign.endPojoCampaign(builder);
    }

    public static void addProducts(FlatBufferBuilder builder, int productsOffset) { builder.addOffset(0, productsOffset, 0); }
    /**
     * The builder prepends, so elements are added in reverse to keep data[0] as element 0.
     */
    public static int createProductsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static int endPojoCampaign(FlatBufferBuilder builder) { return builder.endObject(); }
}
