/*
 * Host contract that exposes a list of ShareTask objects, starts sharing, and takes Activity
 * results through onResult.
 */
package com.zaltatro.shortvideo.core.sharetask;

import android.content.Intent;

import java.util.List;

public interface ShareTaskHost {

	/**
	 * 获取分享任务列表
	 */
	List<ShareTask> getTasks();

	/**
	 * 在Activity#onActivityResult时调用
	 */
	void onResult(int requestCode, int resultCode, Intent data);

	/**
	 * 启动分享任务
	 */
	void start();
}
