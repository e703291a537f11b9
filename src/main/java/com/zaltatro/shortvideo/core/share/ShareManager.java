/*
 * Contract for a set of share modules: look modules up by code, report whether sharing is
 * available, and take Activity results forwarded by ShareBase's fragment.
 */
package com.zaltatro.shortvideo.core.share;

import android.content.Intent;

import java.util.List;

public interface ShareManager {

	/**
	 * 获取全部任务列表
	 */
	List<ShareModule> getAllTasks();

	/**
	 * 在给出的范围中获取任务列表
	 */
	List<ShareModule> getTasks(int... codes);

	/**
	 * 在全部列表中获取给定编号的任务
	 */
	ShareModule getTask(int code);

	/**
	 * 分享模块是否可用
	 */
	boolean isEnabled();

	/**
	 * 由Fragment的onActivityResult调用
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
