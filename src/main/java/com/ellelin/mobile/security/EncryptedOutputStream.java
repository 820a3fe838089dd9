/*
 * Buffers everything written, and only on close encrypts it and writes it to the wrapped stream.
 * The buffer begins with 20 reserved bytes. close fills them with the payload size and an MD5 of
 * all bytes after the header, padding included, matching what EncryptedInputStream checks. The
 * output is a 4-byte ciphertext length, then the 8-byte Random seed the key was drawn from, then
 * the ciphertext. flush does nothing, so no data reaches out before close.
 */
package com.ellelin.mobile.security;

import com.ellelin.mobile.utils.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class EncryptedOutputStream extends OutputStream {

	private final static int DECRYPTED_HEADER_SIZE = 20;

	private final ByteArrayOutputStream buffer;
	private final OutputStream out;

	public EncryptedOutputStream(OutputStream out) throws IOException {
		this.out = out;
		this.buffer = new ByteArrayOutputStream();
		for (int i = 0; i < DECRYPTED_HEADER_SIZE; ++i) {
			buffer.write(0);
		}
	}

	@Override
	public void write(int b) throws IOException {
		buffer.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		Random random = new Random();

		int length = buffer.size();
		// Zero padding up to the next multiple of 16. For example, 20 header bytes plus 5 payload
		// bytes give length 25, extra 7 and 32 bytes in total; the recorded size is 25 - 20 = 5.
		int extra = (-length) & 0xf;
		while (extra > 0) {
			buffer.write(0);
			--extra;
		}

		byte[] bytes = buffer.toByteArray();
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		DataOutputStream tempOut = new DataOutputStream(temp);
		tempOut.writeInt(length - DECRYPTED_HEADER_SIZE);
		MD5 digest = new MD5();
		digest.update(bytes, DECRYPTED_HEADER_SIZE, bytes.length - DECRYPTED_HEADER_SIZE);
		tempOut.write(digest.finish());
		System.arraycopy(temp.toByteArray(), 0, bytes, 0, DECRYPTED_HEADER_SIZE);

		long randomSeed = System.nanoTime();
		random.setSeed(randomSeed);
		byte[] key = new byte[16];
		random.nextBytes(key);
		AESLightEngine engine = new AESLightEngine();
		engine.init(true, key);

		// encrypt in place, block by block
		for (int offsetBytes = 0; offsetBytes < bytes.length; offsetBytes += 16) {
			engine.processBlock(bytes, offsetBytes, bytes, offsetBytes);
		}

		DataOutputStream stream = new DataOutputStream(out);
		stream.writeInt(bytes.length);
		stream.writeLong(randomSeed);
		stream.write(bytes);
		// Closing this DataOutputStream also closes out.
		stream.close();
	}

	public void flush() throws IOException {
		// no-op
	}

}
