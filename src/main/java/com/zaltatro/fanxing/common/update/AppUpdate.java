package com.zaltatro.fanxing.common.update;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

public class AppUpdate implements ListenerCallback {
	public int newVersion;
	public String setupFile;
	public String description;
	public int forceUpdate;
}
