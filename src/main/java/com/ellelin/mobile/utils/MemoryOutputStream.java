package com.ellelin.mobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * In-memory stream the bridges serialize their callback data with. Values are written big-endian
 * in java.io.DataOutput's format, so a DataInputStream over getByteArray() reads them back. No
 * method throws a checked exception.
 */
public class MemoryOutputStream extends OutputStream {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream data = new DataOutputStream(buffer);

    @Override
    public void write(int b) {
        buffer.write(b);
    }

    @Override
    public void write(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        buffer.write(bytes, offset, length);
    }

    public void writeBoolean(boolean value) {
        buffer.write(value ? 1 : 0);
    }

    public void writeInt(int value) {
        try {
            data.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeLong(long value) {
        try {
            data.writeLong(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    /**
     * Modified UTF-8 with a two-byte length, as DataInputStream.readUTF reads it.
     */
    public void writeUTF(String value) {
        try {
            data.writeUTF(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] getByteArray() {
        return buffer.toByteArray();
    }
}
