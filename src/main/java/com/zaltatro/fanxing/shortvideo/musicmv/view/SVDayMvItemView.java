/*
 * A RelativeLayout used as a list item whose children come from inflated XML. Once inflation
 * finishes, it looks up a cover image, a play-count text, a title text and an author text by id
 * and keeps them so callers can fill them through the getters. Every getter returns null until
 * onFinishInflate has run, so data must be bound only after the view is inflated from a layout
 * containing those ids.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SVDayMvItemView extends RelativeLayout {
    private SVFrescoImageView coverIv;
    private TextView playNumsTv;
    private TextView titleTv;
    private TextView authorTv;

    public SVDayMvItemView(Context context) {
        super(context);
    }

    public SVDayMvItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SVDayMvItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SVDayMvItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SVFrescoImageView getCoverIv() {
        return coverIv;
    }

    public TextView getPlayNumsTv() {
        return playNumsTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getAuthorTv() {
        return authorTv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches only this view's own subtree, so each id must be among its
        // inflated children; a missing id leaves the matching field null.
        coverIv = findViewById(R.id.a_3);
        playNumsTv = findViewById(R.id.a_6);
        titleTv = findViewById(R.id.a_7);
        authorTv = findViewById(R.id.a_8);
    }
}
