/*
 * Lenient number parsing that returns a default instead of throwing.
 */
package com.zaltatro.shortvideo.common.util;

public class NumberParser {

	public static int parseInt(String str){
		return parseInt(str, 0);
	}
	public static int parseInt(String str, int defValue){
    	try {
    		defValue = Integer.parseInt(str);
		} catch (Exception e) {
			try {
				// Decimal and exponent text is truncated toward zero by the cast: "3.9" gives 3,
				// "-2.5" gives -2, "1e3" gives 1000. Null fails both parses and keeps defValue.
				defValue = (int)Double.parseDouble(str);
			} catch (Exception e1) {
			}
		}
    	return defValue;
	}
	public static long parseLong(String str){
		long number = 0;
		try {
			// Has no decimal fallback, so "3.9" gives 0.
			number = Long.parseLong(str);
		} catch (Exception e) {
		}
		return number;
	}
}
