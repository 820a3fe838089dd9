package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.Runner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The bytes AndroidBillingProtocol hands the engine, read back the way its write* methods lay them
 * out.
 */
final class BillingBytes {
    final List<byte[]> payloads = new ArrayList<>();

    /**
     * Runs each engine callback at once and keeps the payload it carries.
     */
    void capture() {
        RenderingThreadRunner.init(new Runner() {
            @Override
            public void run(Runnable task) {
                for (Field field : task.getClass().getDeclaredFields()) {
                    if (field.getType() == byte[].class) {
                        try {
                            field.setAccessible(true);
                            payloads.add((byte[]) field.get(task));
                        } catch (IllegalAccessException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
                task.run();
            }
        });
    }

    DataInputStream last() {
        return new DataInputStream(new ByteArrayInputStream(payloads.get(payloads.size() - 1)));
    }

    static byte[] strings(String... values) {
        MemoryOutputStream stream = new MemoryOutputStream();
        ObjectMapper.writeStringArray(values, stream);
        return stream.getByteArray();
    }

    /** The error's code, or null when the result carries no error. */
    static BillingErrorCode error(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            return null;
        }
        ObjectMapper.readString(in);
        return in.readBoolean() ? null : BillingErrorCode.values()[in.readInt()];
    }

    /** A ProductDetails record; returns its product id. */
    static String productDetails(DataInputStream in) throws IOException {
        in.readBoolean();
        in.readLong();
        in.readLong();
        String productId = ObjectMapper.readString(in);
        for (int i = 0; i < 6; i++) {
            ObjectMapper.readString(in);
        }
        in.readInt();
        for (int i = 0; i < 3; i++) {
            ObjectMapper.readString(in);
        }
        in.readBoolean();
        return productId;
    }

    /** A PurchaseInfo record; returns its product id. */
    static String purchaseInfo(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            return null;
        }
        String productId = ObjectMapper.readString(in);
        ObjectMapper.readString(in);
        in.readBoolean();
        for (int i = 0; i < 3; i++) {
            ObjectMapper.readString(in);
        }
        in.readBoolean();
        for (int i = 0; i < 3; i++) {
            ObjectMapper.readString(in);
        }
        in.readBoolean();
        return productId;
    }
}
