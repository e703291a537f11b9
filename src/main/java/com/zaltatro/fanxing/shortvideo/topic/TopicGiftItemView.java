/*
 * Gift item view whose animated image target is a child view found once inflation finishes. The
 * base class obtains it through getTargetWebpImageView. That returns null until onFinishInflate
 * has run.
 */
package com.zaltatro.fanxing.shortvideo.topic;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class TopicGiftItemView extends AbsGiftItemView {
    public SVFrescoImageView targetImageView;

    public TopicGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicGiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        return targetImageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up only after inflation, because the child does not exist while the constructors
        // run.
        targetImageView = (SVFrescoImageView) findViewById(R.id.az2);
    }
}
