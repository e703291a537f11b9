/*
 * Compresses a byte array in memory into zlib format with JZlib's ZOutputStream and returns the
 * result, or null if writing fails.
 */
package com.zaltatro.datacollect.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * zlib压缩工具类。<br/>
 * 
 *
 */
public class ZlibCompressor {
	
	public static byte[] compress(byte[] raw,int level) {
		byte[] compressRet = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			com.jcraft.jzlib.ZOutputStream zOut = new com.jcraft.jzlib.ZOutputStream(out,-1);
			DataOutputStream objOut = new DataOutputStream(zOut);
			objOut.write(raw);
			objOut.flush();
			// Closing the zlib stream finishes compression and writes the trailer, so the bytes
			// must be read from out after this call.
			zOut.close();
			compressRet = out.toByteArray();
			out.close();
		} catch (IOException e) {

		}
		return compressRet;
	}
}
