package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/**
 * Authorization value returned for an upload.
 */
public class UploadAuth implements ListenerCallback {
	public String authorization;
}
