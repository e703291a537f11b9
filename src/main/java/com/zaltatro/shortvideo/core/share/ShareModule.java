/*
 * One share target with a type, display name and task code; share(Bundle) starts it, and
 * onActivityResult receives the resulting Activity result.
 */
package com.zaltatro.shortvideo.core.share;

import android.content.Intent;
import android.os.Bundle;

public interface ShareModule {

	/**
	 * @return 分享类型
	 */
	int getType();

	/**
	 * @return 分享名
	 */
	String getName();

	/**
	 * @return 分享任务编号
	 */
	int getCode();

	void share(Bundle params);

	/**
	 * ActivityResult
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
