/*
 * List item view that, once inflated, finds its cover image, author avatar and name, title, like
 * and play counts, distance, a video ViewStub and two state icons by id, and exposes each through
 * a getter for code that binds data. The cover image is also the view handed back by
 * getTargetWebpImageView. On detach it empties clipRect when set and calls stop() from
 * AbsGiftItemView.
 */
package com.zaltatro.fanxing.shortvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class ShortVideoItemView extends AbsGiftItemView {
    private SVFrescoImageView coverPhoto;
    private SVFrescoImageView authorAvatar;
    private TextView authorName;
    private TextView title;
    private TextView likeNums;
    private TextView playNums;
    private TextView distance;
    private ImageView starState;
    private ImageView cgcState;
    private Rect clipRect;
    private ViewStub videoHolder;

    public ShortVideoItemView(Context context) {
        super(context);
    }

    public ShortVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoItemView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        return coverPhoto;
    }

    /**
     * Every getter returns null until this runs, and each cast requires the layout to hold that
     * view type at that id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverPhoto = (SVFrescoImageView) findViewById(R.id.a_9);
        authorAvatar = (SVFrescoImageView) findViewById(R.id.a_a);
        authorName = (TextView) findViewById(R.id.a_b);
        title = (TextView) findViewById(R.id.a_c);
        likeNums = (TextView) findViewById(R.id.a_d);
        playNums = (TextView) findViewById(R.id.a_e);
        distance = (TextView) findViewById(R.id.a_h);
        // Inflating a ViewStub swaps it out of the hierarchy, so this field keeps the stub object
        // rather than what it inflates.
        videoHolder = (ViewStub) findViewById(R.id.ajv);
        starState = (ImageView) findViewById(R.id.ajz);
        cgcState = (ImageView) findViewById(R.id.ol);
    }

    public SVFrescoImageView getCoverPhotoIv() {
        return coverPhoto;
    }

    public SVFrescoImageView getAuthorAvatarIv() {
        return authorAvatar;
    }

    public TextView getAuthorNameTv() {
        return authorName;
    }

    public TextView getTitleTv() {
        return title;
    }

    public TextView getLikeNumsTv() {
        return likeNums;
    }

    public TextView getPlayNumsTv() {
        return playNums;
    }

    public TextView getDistanceTv() {
        return distance;
    }

    public ViewStub getVideoHolder() {
        return videoHolder;
    }

    public ImageView getStarState() {
        return starState;
    }

    public ImageView getCgcState() {
        return cgcState;
    }

    /**
     * Called every time the view leaves the window, so stop() runs on each detach, not only on
     * final teardown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (clipRect != null) {
            clipRect.setEmpty();
        }
        stop();
    }
}
