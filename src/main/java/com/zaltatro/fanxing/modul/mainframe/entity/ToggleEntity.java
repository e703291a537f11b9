/*
 * Holds one public boolean flag, false until set; unlike its neighbours it does not implement
 * BaseEntity.
 */
package com.zaltatro.fanxing.modul.mainframe.entity;

public class ToggleEntity{

	public boolean enabled;
	
}
