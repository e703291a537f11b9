/*
 * A PtrFrameLayout whose header is the animated DkAnimationPtrUIHandler. Every constructor calls
 * initHeader after super, which creates the header, sets it as the header view and registers it as
 * a UI handler. From then on the frame's refresh state changes play and stop its animation. The
 * last-update key setters pass straight through to that header.
 */
package com.zaltatro.fanxing.core.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrClassicDefaultHeader defaultHeader;
    private DkAnimationPtrUIHandler header;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
    	/** 动画header **/
    	header = new DkAnimationPtrUIHandler(getContext());
    	setHeaderView(header);
    	// Without this registration the header would be shown but would never start or stop its
    	// animation.
    	addPtrUIHandler(header);
    }

    public DkAnimationPtrUIHandler getHeader() {
        return header;
    }

    /**
     * The header keeps the key only when it is non-empty; when a refresh completes it writes the
     * completion time under that key.
     */
    public void setLastUpdateTimeKey(String timeKey) {
        if (header != null) {
            header.setLastUpdateTimeKey(timeKey);
        }
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        if (header != null) {
            header.setLastUpdateTimeRelateObject(object);
        }
    }
}
