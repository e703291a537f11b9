package com.zaltatro.datacollect.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 字节操作:
 * 1、short类型转换为字节数组
 * 2、int类型转换为字节数组
 * 3、long类型转换为字节数组
 * 4、对字节数组附加数据
 * 5、合并两个字节数组成一个新的字节数组
 * 6、追加数字
 * 7、追加字符串
 * 
 *
 */
public class ByteUtils {
	
	/**
	 * short类型转换为字节数组
	 * 
	 * @param i
	 * @return bytes
	 */
	public static byte[] shortToBytes(short i)   {  
		// The bytes are big-endian, so 0x1234 becomes {0x12, 0x34}.
		byte[] bytes = new byte[2];  
        for(int j = 0; j < bytes.length; j++)  
            bytes[j] = (byte) (i >> (bytes.length * 8 - (j + 1) * 8) & 0xFF);  
        return bytes;  
    }  
	
	/**
	 * int类型转换为字节数组
	 * 
	 * @param i
	 * @return bytes
	 */
	public static byte[] intToBytes(int i) {  
		// The bytes are big-endian, so 0x01020304 becomes {1, 2, 3, 4}. Negative values keep their
		// two's-complement bytes.
		byte[] bytes = new byte[4];  
        for(int j = 0; j < bytes.length; j++)  
            bytes[j] = (byte) (i >> (bytes.length * 8 - (j + 1) * 8) & 0xFF);  
        return bytes;  
    }  
	
	/**
	 * long类型转换为字节数组
	 * 
	 * @param i
	 * @return bytes
	 */
	public static byte[] longToBytes(long i) {  
		// The bytes are big-endian, 8 in all. The 0xFFL mask keeps the shift in long arithmetic.
		byte[] bytes = new byte[8];  
        for(int j = 0; j < bytes.length; j++)  
            bytes[j] = (byte) (i >> (bytes.length * 8 - (j + 1) * 8) & 0xFFL);  
        return bytes;  
    }	
	
	/**
	 * 对字节数组附加一个整数
	 * 
	 * @param original 被附加字节数组
	 * @param value 数字
	 * @return
	 */
	public static byte[] appendInt(byte[] original, int value){
		// This returns a new array 4 bytes longer, and the original is left unchanged.
		byte[] intBytes = intToBytes(value);
		byte[] result = Arrays.copyOf(original, original.length + intBytes.length);
		System.arraycopy(intBytes, 0, result, original.length, intBytes.length);
		return result;
	}
	
	/**
	 * 对字节数组附加一个长整数
	 * 
	 * @param original 被附加字节数组
	 * @param value 数字
	 * @return
	 */
	public static byte[] appendLong(byte[] original, long value){
		// This returns a new array 8 bytes longer, and the original is left unchanged.
		byte[] longBytes= longToBytes(value);
		byte[] result = Arrays.copyOf(original, original.length + longBytes.length);
		System.arraycopy(longBytes, 0, result, original.length, longBytes.length);
		return result;
	}
	
	/**
	 * 对字节数组附加一个短整数
	 * 
	 * @param original 被附加字节数组
	 * @param value 数字
	 * @return
	 */
	public static byte[] appendShort(byte[] original, short value){
		// This returns a new array 2 bytes longer, and the original is left unchanged.
		byte[] shortBytes = shortToBytes(value);
		byte[] result = Arrays.copyOf(original, original.length + shortBytes.length);
		System.arraycopy(shortBytes, 0, result, original.length, shortBytes.length);
		return result;
	}
	
	/**
	 * 对字节数组附加一个字符串
	 * 
	 * @param original 被附加字节数组
	 * @param value	字符串
	 * @return
	 */
	public static byte[] appendString(byte[] original, String value){
		// The string is encoded as UTF-8 with no length prefix, so a reader must know where it
		// ends. "中" adds 3 bytes.
		byte[] strBytes= new byte[0];
		try {
			strBytes = value.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] result = Arrays.copyOf(original, original.length + strBytes.length);
		System.arraycopy(strBytes, 0, result, original.length, strBytes.length);
		return result;
	}
	
	/**
	 * 对字节数组附加一个字节
	 * 
	 * @param original 被附加字节数组
	 * @param value
	 * @return
	 */
	public static byte[] appendByte(byte[] original, byte value){
		byte[] byteBytes = { value };
		byte[] result = Arrays.copyOf(original, original.length + 1);
		System.arraycopy(byteBytes, 0, result, original.length, 1);
		return result;
	}
	
	/**
	 * 合并两个字节数组成一个新的字节数组
	 * 
	 * @param original
	 * @param value
	 * @return
	 */
	public static byte[] appendBytes(byte[] original, byte[] value){
		byte[] result = Arrays.copyOf(original, original.length + value.length);
		System.arraycopy(value, 0, result, original.length, value.length);
		return result;
	}
	
	/**
	 * 对字节数组附加一个int数组
	 * 
	 * @param original 被附加字节数组
	 * @param values int数组
	 * @return
	 */
	public static byte[] appendInts(byte[] original, int[] values){
		// Each value adds 4 big-endian bytes. An empty array returns the original reference
		// itself.
		byte[] result = original;
		for(int i : values){
			result = appendInt(result, i);
		}
		return result;
	}
}
