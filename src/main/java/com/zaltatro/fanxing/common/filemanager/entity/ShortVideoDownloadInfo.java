/*
 * Same metadata as DownloadInfo but with the URL held in an array; convertInfo copies every field
 * into a new DownloadInfo and keeps only the first URL.
 */
package com.zaltatro.fanxing.common.filemanager.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class ShortVideoDownloadInfo implements BaseEntity {
	public int status;
	public int fileHead;
	public int q;
	public int fileSize;	//文件大小
	public String fileName;
	public String[] url = new String[1];
	public String extName;	//文件扩展名
	public int bitRate;
	public int timeLength; //视频时长
	
	public DownloadInfo convertInfo() {
		DownloadInfo o = new DownloadInfo();
		o.status = status;
		o.fileHead = fileHead;
		o.q = q;
		o.fileSize = fileSize;
		o.fileName = fileName;
		// Throws if url was set to null or to an empty array.
		o.url = url[0];
		o.extName = extName;
		o.bitRate = bitRate;
		o.timeLength = timeLength;
		return o;
	}
}
