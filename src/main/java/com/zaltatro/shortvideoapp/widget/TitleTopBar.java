package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

/**
 * The type Title top bar.
 */
public class TitleTopBar extends RelativeLayout {
    private TextView titleView;
    private ImageView backIv;
    private ImageView moreIv;
    private ImageView filterIv;


    /**
     * Instantiates a new Title top bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TitleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Instantiates a new Title top bar.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public TitleTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating into this with attach set makes the layout's views direct children, so the
        // lookups in onFinishInflate can find them.
        inflate(context, R.layout.rz, this);
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        // The child references are set only here; the setters and getters below rely on it having
        // run, and before that they would operate on null fields.
        super.onFinishInflate();
        titleView = findViewById(R.id.b5p);
        backIv = findViewById(R.id.b5n);
        moreIv = findViewById(R.id.b2n);
        filterIv = findViewById(R.id.b2o);
    }

    /**
     * Sets title click listener.
     *
     * @param listener the listener
     */
    public void setTitleClickListener(OnClickListener listener) {
        // Throws if the inflated layout has no view with this id, since titleView would still be
        // null.
        this.titleView.setOnClickListener(listener);
    }

    /**
     * Sets back click listener.
     *
     * @param listener the listener
     */
    public void setBackClickListener(OnClickListener listener) {
        this.backIv.setOnClickListener(listener);
    }

    /**
     * Sets filter click listener.
     *
     * @param listener the listener
     */
    public void setFilterClickListener(OnClickListener listener) {
        this.filterIv.setOnClickListener(listener);
    }

    /**
     * Sets more click listener.
     *
     * @param listener the listener
     */
    public void setMoreClickListener(OnClickListener listener) {
        this.moreIv.setOnClickListener(listener);
    }

    /**
     * Gets title tv.
     *
     * @return the title tv
     */
    public TextView getTitleTv() {
        return titleView;
    }

    /**
     * Gets back iv.
     *
     * @return the back iv
     */
    public ImageView getBackIv() {
        return backIv;
    }

    /**
     * Gets more iv.
     *
     * @return the more iv
     */
    public ImageView getMoreIv() {
        return moreIv;
    }

    /**
     * Gets filter.
     *
     * @return the filter
     */
    public ImageView getFilter() {
        return filterIv;
    }
}
