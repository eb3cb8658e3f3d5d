/*
 * Reads a byte array as a stream of bits, most significant first, held left-aligned in a 32-bit
 * buffer that is refilled 16 bits at a time from two little-endian bytes. readBits, skipBits,
 * peekBits and decodeHuffman consume buffered bits, while readByte and the readIntLE methods move
 * bytePos directly and ignore the buffer. decodeHuffman walks a table-driven code tree. Call
 * setData before any read. clearBuffer drops buffered bits before byte-level reads resume.
 */
package com.dj.cihuai.util;

public final class BitReader {

	public static final short WORD_BITS = 32;

	/**
	 * Entry k holds 1 << (k-1) and entry 0 is 0, so indexing with symmask = 32 - bits selects the
	 * first bit below those already used. For example, 10 lookup bits give index 22, value 2^21,
	 * which is the 11th bit from the top.
	 */
	public static final int[] POWERS_OF_TWO = {
			0, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192,
			16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152,
			4194304, 8388608, 16777216, 33554432, 67108864, 134217728,
			268435456, 536870912, 1073741824
	};
	protected int bytePos = 0;
	protected int bitBuffer = 0;
	protected int bitCount = 0;
	protected byte[] data = null;

	/**
	 * Adds one 16-bit refill when fewer than n bits are buffered. byteAt yields 0 past the end, so
	 * reads beyond the data give zero bits. A single refill guarantees n only when n is at most
	 * 16.
	 */
	public void ensureBits(int n) {
		if (bitCount < n) {
			int bt3 = byteAt(bytePos++) | byteAt(bytePos++) << 8;
			// The shift places new bits just below the held ones. With 5 bits held, the shift is
			// 11, so the new bits fill positions 26 to 11.
			bitBuffer |= bt3 << WORD_BITS / 2 - bitCount;
			bitCount += WORD_BITS / 2;
		}
	}

	/**
	 * Past the end it returns 0 without advancing bytePos.
	 */
	public byte readByte() {
		if (bytePos < data.length) {
			return data[bytePos++];
		} else {
			return 0x00;
		}
	}

	/**
	 * Resets the position and the buffer so no bits from the previous array remain.
	 */
	public void setData(byte[] data) {
		this.bytePos = 0;
		this.bitBuffer = 0;
		this.bitCount = 0;
		this.data = data;
	}

	public int readBits(int n) {
		if (bitCount < n) {
			int bt3 = 0;
			if (bytePos < data.length)
				bt3 |= data[bytePos++] & 0xff;
			if (bytePos < data.length)
				bt3 |= (data[bytePos++] & 0xff) << 8;
			bitBuffer |= bt3 << WORD_BITS / 2 - bitCount;
			bitCount += WORD_BITS / 2;
		}

		int res = bitBuffer;
		bitBuffer <<= n;
		bitCount -= n;
		// Unsigned shift returns the top n bits. For example, buffer 0xA0000000 with n = 3 gives
		// 5. An n of 0 shifts by 32, which Java treats as 0.
		return res >>> WORD_BITS - n;
	}

	/**
	 * The top bits_symsize bits index table directly. A result at or above leaf_start is an inner
	 * node whose children sit at sym*2 and sym*2+1, chosen by each next lower bit. symsize[sym]
	 * gives the code length to consume.
	 */
	public int decodeHuffman(int[] table, short[] symsize, int bits_symsize, int leaf_start) {
		if (bitCount < WORD_BITS / 2) {
			int tmp = 0;
			if (bytePos < data.length)
				tmp |= data[bytePos++] & 0xff;
			if (bytePos < data.length)
				tmp |= (data[bytePos++] & 0xff) << 8;
			bitBuffer |= tmp << WORD_BITS / 2 - bitCount;
			bitCount += WORD_BITS / 2;
		}
		int bt3 = bitBuffer;
		int symmask = WORD_BITS - bits_symsize;
		int sym = table[bt3 >>> symmask];
		// Past the direct lookup, walk the tree one bit at a time
		if (sym >= leaf_start) {
			do {
				sym = table[(sym << 1) | ((POWERS_OF_TWO[symmask--] & bitBuffer) != 0 ? 1 : 0)];
			} while (symmask >= 0 && sym >= leaf_start);
		}
		bitBuffer <<= symsize[sym];
		bitCount -= symsize[sym];
		return sym;
	}

	public void skipBits(int n) {
		bitBuffer <<= n;
		bitCount -= n;
	}

	public int peekBits(int n) {
		return bitBuffer >>> WORD_BITS - n;
	}

	public void clearBuffer() {
		bitBuffer = bitCount = 0;
	}

	/**
	 * After ensureBits, more than 16 buffered bits means bytePos steps back two bytes, so the
	 * integer starts at the last byte pair fetched. The bit buffer itself is left unchanged.
	 */
	public long readUnsignedIntLE() {
		ensureBits(16);
		if (bitCount > 16)
			bytePos -= 2;
		long res = data[bytePos++] & 0xff;
		res |= (data[bytePos++] & 0xffL) << 8;
		res |= (data[bytePos++] & 0xffL) << 16;
		res |= (data[bytePos++] & 0xffL) << 24;

		return res;
	}

	public int byteAt(int i) {
		if (i < data.length) {
			return data[i] & 0xff;
		} else {
			return 0;
		}
	}

	/**
	 * Reads four bytes little-endian with no bounds check. For example, 01 02 03 04 gives
	 * 0x04030201, and reading past the end throws ArrayIndexOutOfBoundsException.
	 */
	public long readIntLE() {
		long res = data[bytePos++] & 0xff;
		res |= (data[bytePos++] & 0xffL) << 8;
		res |= (data[bytePos++] & 0xffL) << 16;
		res |= (data[bytePos++] & 0xffL) << 24;
		return res;
	}	
	
	public long readIntLEDirect() {
		long res = data[bytePos++] & 0xff;
		res |= (data[bytePos++] & 0xffL) << 8;
		res |= (data[bytePos++] & 0xffL) << 16;
		res |= (data[bytePos++] & 0xffL) << 24;
		return res;
	}

}
