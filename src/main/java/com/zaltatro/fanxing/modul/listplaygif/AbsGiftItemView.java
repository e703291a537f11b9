/*
 * Base layout for gift items that a list can play. start and stop only toggle a private playing
 * flag, and setWebpPath only stores a path. loadWebp hands a URL to FrescoImageLoader for a view
 * that subclasses supply through getTargetWebpImageView.
 */
package com.zaltatro.fanxing.modul.listplaygif;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public abstract class AbsGiftItemView extends ConstraintLayout implements GifPlayable {

    private boolean playing = false;
    private String webpPath;

    public AbsGiftItemView(Context context) {
        super(context);
    }


    public AbsGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWebpPath(String url) {
        this.webpPath = url;
    }


    @Override
    public void start() {
        playing = true;
    }


    @Override
    public void stop() {
        playing = false;
    }

    /**
     * Uses the URL argument rather than the stored webpPath, and passes 0 and false to
     * FrescoImageLoader.loadUrl unchanged.
     */
    public void loadWebp(String url, SVFrescoImageView target) {
        FrescoImageLoader.loadUrl(target, url, 0, false);
    }

    public abstract SVFrescoImageView getTargetWebpImageView();
}
