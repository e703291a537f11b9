/*
 * Boxes a mutable int count so callers can share and change it by reference.
 */
package com.zaltatro.fanxing.modul.mainframe.values;

public class CountHolder {

	public int count;
	
	public CountHolder(int count) {
		this.count = count;
	}
}
