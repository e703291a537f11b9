/*
 * Holds one update offer; forceUpdate of 1 makes the update dialog mandatory.
 */
package com.zaltatro.fanxing.common.update;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class AppUpdate implements BaseEntity {
	public int newVersion;
	public String setupFile;
	public String description;
	public int forceUpdate;
}
