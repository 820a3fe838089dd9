/*
 * Reads a stream written by EncryptedOutputStream and exposes only its decrypted payload. The
 * constructor consumes the whole source: a 4-byte length, an 8-byte seed, then the ciphertext. The
 * seed regenerates the 16-byte key through java.util.Random, and the ciphertext is decrypted in
 * 16-byte blocks. The decrypted buffer starts with a 20-byte header: a 4-byte payload size and a
 * 16-byte MD5 of everything after the header. A length not divisible by 16, or a digest mismatch,
 * throws EncryptionFormatException.
 */
package com.ellelin.mobile.security;

import com.ellelin.mobile.utils.security.MD5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class EncryptedInputStream extends FilterInputStream {

	private final static int DECRYPTED_HEADER_SIZE = 20;

	private final InputStream source;

	public EncryptedInputStream(InputStream source) throws IOException {
		super(null);
		this.source = source;

		DataInputStream stream = new DataInputStream(source);
		int length = stream.readInt();
		long randomSeed = stream.readLong();
		byte[] bytes = new byte[length];
		stream.readFully(bytes);
		if ((length & 0xf) != 0) {
			throw new EncryptionFormatException();
		}

		Random random = new Random(randomSeed);
		byte[] key = new byte[16];
		random.nextBytes(key);
		AESLightEngine engine = new AESLightEngine();
		engine.init(false, key);

		// decrypt in place, block by block
		for (int offsetBytes = 0; offsetBytes < bytes.length; offsetBytes += 16) {
			engine.processBlock(bytes, offsetBytes, bytes, offsetBytes);
		}

		DataInputStream stream2 = new DataInputStream(new ByteArrayInputStream(bytes));
		int contentSize = stream2.readInt();

		MD5 digest = new MD5();
		digest.update(bytes, DECRYPTED_HEADER_SIZE, bytes.length - DECRYPTED_HEADER_SIZE);
		byte[] md5 = digest.finish();
		for (int i = 0; i < 16; ++i) {
			if ((md5[i] & 0xFF) != stream2.read()) {
				throw new EncryptionFormatException();
			}
		}
		in = new ByteArrayInputStream(bytes, DECRYPTED_HEADER_SIZE, contentSize);
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			source.close();
		}
	}

}
