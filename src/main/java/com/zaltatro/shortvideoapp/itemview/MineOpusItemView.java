/*
 * Item view for one tile in a grid or list that shows a thumbnail, a count label and two state
 * icons, with the thumbnail doubling as the WebP target the gift base class animates.
 * onFinishInflate looks up all four child views once, and callers then fill them through the
 * getters. The count label is shown or hidden once per inflation, from a boolean string read from
 * the remote config manager.
 */
package com.zaltatro.shortvideoapp.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.modul.listplaygif.AbsGiftItemView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.umeng.umzid.R;

public class MineOpusItemView extends AbsGiftItemView {
    private ImageView cgcState;
    private ImageView starState;

    private SVFrescoImageView imageView;
    private TextView numTv;


    public MineOpusItemView(Context context) {
        super(context);
    }

    public MineOpusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineOpusItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SVFrescoImageView getTargetWebpImageView() {
        // The base class gets the thumbnail as its WebP target; the value is null until
        // onFinishInflate has run.
        return getImageView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (SVFrescoImageView) findViewById(R.id.image);

        numTv = (TextView) findViewById(com.zaltatro.coolchild.R.id.b0t);
        starState = (ImageView) findViewById(com.zaltatro.coolchild.R.id.ajz);
        cgcState = (ImageView)findViewById(com.zaltatro.coolchild.R.id.ol);

        // parseBoolean is true only for "true" in any letter case, so a missing key, null or any
        // other text hides the count.
        boolean isOpen = Boolean.parseBoolean(FxConfigManager.getInstance().getString(ConfigKeys.watchCountSwitch));
        numTv.setVisibility(isOpen?VISIBLE:GONE);
    }

    public SVFrescoImageView getImageView() {
        return imageView;
    }

    public TextView getNumTv() {
        return numTv;
    }

    public ImageView getStarState() {
        return starState;
    }

    public ImageView getCgcState() {
        return cgcState;
    }
}
