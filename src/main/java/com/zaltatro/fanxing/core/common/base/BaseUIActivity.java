/*
 * Abstract base adding nothing to the shortvideoapp BaseUIActivity it extends.
 */
package com.zaltatro.fanxing.core.common.base;

public abstract class BaseUIActivity extends com.zaltatro.shortvideoapp.common.BaseUIActivity {

}
