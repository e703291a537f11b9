/*
 * Boxes a mutable public int index that is shared by reference among its holders.
 */
package com.zaltatro.fanxing.modul.mainframe.values;

public class IndexHolder {

	public int index;
	
	public IndexHolder(int index) {
		this.index = index;
	}
}
