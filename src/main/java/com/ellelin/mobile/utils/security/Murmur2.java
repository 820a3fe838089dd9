/*
 * Computes 32-bit and 64-bit MurmurHash2-style hashes over the first length bytes of an array,
 * which must hold at least that many bytes. hash emulates unsigned 32-bit arithmetic by masking a
 * long after each step, while hash64 relies on ordinary long overflow.
 */
package com.ellelin.mobile.utils.security;

public class Murmur2 implements MurmurConstants {
	
	public static long hash(byte[] bs, int length, long seed) {
		final long m = 1540483477L;
		long h = (seed ^ length) & 0xFFFFFFFFL;

		// Counts whole 4-byte blocks; length 11 gives 2 blocks, then rem 3 and base 8 below.
		final int len_m = length >>> 2;
		for (int i = 0; i < len_m; i++) {
			final int k_i = i << 2;
			// Assembles each block little-endian; masking with 0xFF stops negative bytes from
			// sign-extending.
			long k = (long)(bs[k_i]) & 0xFF;
			k |= ((long)(bs[k_i + 1]) & 0xFF) << 8;
			k |= ((long)(bs[k_i + 2]) & 0xFF) << 16;
			k |= ((long)(bs[k_i + 3]) & 0xFF) << 24;
			k &= 0xFFFFFFFFL; //signed hack
			// A 32-bit value times m fits in a long, so masking afterwards leaves the exact low 32
			// bits.
			k *= m;
			k &= 0xFFFFFFFFL;
			k ^= (k >>> 24) & 0xFFFFFFFFL;
			k *= m;
			k &= 0xFFFFFFFFL;
			h *= m;
			h &= 0xFFFFFFFFL;
			h ^= k;
			h &= 0xFFFFFFFFL;
		}
		final int rem = length & 0x03;
		final int base = len_m << 2;
		// Cases fall through on purpose, so rem 3 mixes bytes base+2, base+1 and base before one
		// multiply.
		switch (rem) {
			default:
			case 0: {
				break;
			}
			case 3: {
				h ^= ((long)(bs[base + 2]) & 0xFF) << 16;
			}
			case 2: {
				h ^= ((long)(bs[base + 1]) & 0xFF) << 8;
			}
			case 1: {
				h ^= (long)(bs[base]) & 0xFF;
				h *= m;
				h &= 0xFFFFFFFFL;
			}
		}
		h ^= (h >>> 13) & 0xFFFFFFFFL;
		h *= m;
		h &= 0xFFFFFFFFL;
		h ^= ((h >>>  15) & 0xFFFFFFFFL);
		
		return h;
	}
	
	public static long hash64(byte[] data, int len, long seed) 
	{
		long m = -4132994306676758123L;
		long r = 47;
		// Only the low 32 bits of the seed take part.
		long h = (seed & 0xffffffffL) ^ (len * m);
	 
		int t = 0;

		// Align in 8 bytes chunk
		for(t = 0; t < len >> 3; t++) {
			   int i = t << 3;
			   // Long multiplies below wrap modulo 2^64, which matches unsigned 64-bit arithmetic.
			   long k = (data[i] & 0xFFL) + ((data[i+1] & 0xFFL)<<8) +
					   ((data[i+2] & 0xFFL)<<16) + ((data[i+3] & 0xFFL)<<24) +
					   ((data[i+4] & 0xFFL)<<32) + ((data[i+5] & 0xFFL)<<40) + 
					   ((data[i+6] & 0xFFL)<<48) + ((data[i+7] & 0xFFL)<<56);
			   			k *= m;
						k ^= k >>> r;
						k *= m;
						h ^= k;
						h *= m;
		}
 
		switch(len & 7) {
		case 7: 
			h ^= (long)(data[(len&~7) + 6] & 0xFF) << 48;
		case 6: 
			h ^= (long)(data[(len&~7) + 5] & 0xFF) << 40;
		case 5: 
			h ^= (long)(data[(len&~7) + 4] & 0xFF) << 32;
		case 4: 
			h ^= (long)(data[(len&~7) + 3] & 0xFF) << 24;
		case 3: 
			h ^= (long)(data[(len&~7) + 2] & 0xFF) << 16;
		case 2: 
			h ^= (long)(data[(len&~7) + 1] & 0xFF) << 8;
		case 1: h ^= (long) (data[len&~7] & 0xFF);
			h *= m;
		};     
		h ^= h >>> r;
		h *= m;         
		h ^= h >>> r;
	 
		return h;   
	}

}
