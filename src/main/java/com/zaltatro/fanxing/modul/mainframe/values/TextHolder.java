/*
 * Boxes a mutable public String; the constructor overwrites the empty default with whatever it is
 * given, null included.
 */
package com.zaltatro.fanxing.modul.mainframe.values;

public class TextHolder {
	
	public String text = "";
	
	public TextHolder(String text) {
		this.text = text;
	}
}
