/*
 * Wraps an int that is set once in the constructor and read through getValue().
 */
package com.zaltatro.fanxing.modul.mainframe.values;

public class ValueHolder {

	private int value;
	
	public ValueHolder(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
