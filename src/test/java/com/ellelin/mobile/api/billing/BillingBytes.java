package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The bytes AndroidBillingProtocol hands the engine (as the engine log prints them), read back the
 * way its write* methods lay them out.
 */
final class BillingBytes {
    private BillingBytes() {
    }

    /**
     * The payload of an engine log line such as {@code X_onFinished(1, 2, [0, 1])}.
     */
    static DataInputStream payload(String line) {
        String[] values = line.substring(line.lastIndexOf('[') + 1, line.lastIndexOf(']')).split(", ");
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = Byte.parseByte(values[i]);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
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

    /** A PurchaseInfo record; returns its product id, purchase token and pending flag. */
    static String[] purchaseInfo(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            return null;
        }
        String productId = ObjectMapper.readString(in);
        ObjectMapper.readString(in);
        boolean pending = in.readBoolean();
        for (int i = 0; i < 3; i++) {
            ObjectMapper.readString(in);
        }
        in.readBoolean();
        String purchaseToken = ObjectMapper.readString(in);
        ObjectMapper.readString(in);
        ObjectMapper.readString(in);
        in.readBoolean();
        return new String[]{productId, purchaseToken, String.valueOf(pending)};
    }
}
