/*
 * An activity that adds nothing to BaseActivity; everything comes from the base class.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import com.zaltatro.fanxing.core.common.base.BaseActivity;

public class FxShortVideoRecorderActivity extends BaseActivity {
}
