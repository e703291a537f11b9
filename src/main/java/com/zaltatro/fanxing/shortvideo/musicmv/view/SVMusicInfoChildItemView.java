/*
 * A RelativeLayout item that, after XML inflation, finds a name text, a count text and a cover
 * image by id and exposes them through getters for a caller to bind data. All three getters return
 * null until onFinishInflate has run, so binding must happen after inflation.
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

public class SVMusicInfoChildItemView extends RelativeLayout {
    private TextView nameTv;
    private TextView countTv;
    private SVFrescoImageView coverIv;

    public SVMusicInfoChildItemView(Context context) {
        super(context);
    }

    public SVMusicInfoChildItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SVMusicInfoChildItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SVMusicInfoChildItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public TextView getCountTv() {
        return countTv;
    }

    public SVFrescoImageView getCoverIv() {
        return coverIv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups cover only this view's inflated children, so the three ids must be in its
        // layout; a missing id leaves that field null.
        nameTv = findViewById(R.id.b4_);
        countTv = findViewById(R.id.b49);
        coverIv = findViewById(R.id.b47);
    }
}
