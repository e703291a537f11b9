/*
 * Mutable holder for one downloadable file's metadata; all fields are public and it adds no
 * behaviour.
 */
package com.zaltatro.fanxing.common.filemanager.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class DownloadInfo  implements BaseEntity {
	public int status;
	public int fileHead;
	public int q;
	public int fileSize;	//文件大小
	public String fileName;
	public String url;
	public String extName;	//文件扩展名
	public int bitRate;
	public int timeLength; //视频时长
}
