/*
 * Has the same signatures as Fragment's onHiddenChanged and onActivityResult, so those calls can
 * be forwarded as they are.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;

/**
 * 由Fragment转来的回调。
 */
public interface FragmentCallbacks {

    void onHiddenChanged(boolean hidden);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
