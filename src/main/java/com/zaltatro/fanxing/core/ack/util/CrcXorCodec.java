/*
 * Scrambles part of a byte buffer with a 1024-entry key table and guards it with a CRC32 checksum.
 * encodeWithChecksum checksums the whole buffer, then XORs bytes offset to offset+len with key
 * bytes starting at index checksum mod 1024; decodeAndVerify, given that checksum as both crc and
 * enc, undoes the XOR and recomputes the CRC.
 */
package com.zaltatro.fanxing.core.ack.util;

import java.util.zip.CRC32;

/**
 * 带校验的异或加扰编解码器
 */
public class CrcXorCodec {

	// 1024项加扰密钥表，此处为占位值
	private static short[] keyTable = new short[1024];

	/**
	 * 解扰&校验
	 */
	public static boolean decodeAndVerify(byte[] buffer, int offset, int len, long crc, long enc) {

		for (int i = 0; i < len; i++) {
			// Only the low byte of each key entry is used; enc must be non-negative, since a
			// negative enc % 1024 would give a negative index.
			buffer[offset + i] = (byte) (((buffer[offset + i] & 0xFF) ^ (0xFF & keyTable[(int) (enc % 1024L)])) & 0xFF);
			enc+= 1;
		}
		final CRC32 crcTab = new CRC32();
		// The CRC covers the whole buffer, so bytes outside the scrambled range must be unchanged
		// between encode and decode.
		crcTab.update(buffer, 0, buffer.length);
		// Compares with crc XOR 0xFFFFFFFF because encode returns the CRC in that inverted form.
		return !(crcTab.getValue() != (crc ^ 0xFFFFFFFFL));
	}
	
	/**
	 * 校验&加扰
	 * @return  校验值
	 */
	public static long encodeWithChecksum(byte[] buffer, int offset, int len) {
		// 校验

		final CRC32 crcTab = new CRC32();
				crcTab.update(buffer, 0, buffer.length);
		final long checksum = crcTab.getValue() ^ 0xFFFFFFFFL;
		
		// 加扰
		long enc = checksum;
		for (int i = 0; i <len; i++) {
			// XOR undoes itself, so decoding with the same starting enc restores the bytes; for
			// example checksum 1030 starts at key index 6.
			buffer[offset + i] = (byte) ((buffer[offset + i] & 0xFF ^ (keyTable[(int) (enc % 1024L)] & 0xFF)) & 0xFF);
			enc +=1;
		}
		
		return checksum;
	}
}
