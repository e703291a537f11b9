/*
 * Holds one authorization string as a public field.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class UploadAuth implements BaseEntity {
	public String authorization;
}
