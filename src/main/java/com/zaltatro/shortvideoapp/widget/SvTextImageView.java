/*
 * Builds a vertical, horizontally centred stack of an icon above an 11sp white label, taking the
 * first label from the layout's android:text attribute. The checked flag lives in a field and is
 * mirrored into the selected state of the container and the icon, so state-list drawables on
 * either follow it.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the recorder: an icon over a short label, with a checked state (shown as selected).
 */
public class SvTextImageView extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;
    private boolean checked;

    /**
     * With null attrs the styled-attribute lookup finds no text, so the label starts empty.
     */
    public SvTextImageView(Context context) {
        this(context, null);
    }

    public SvTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(11);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The label a layout gives (android:text), until the code sets its own.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        textView.setText(a.getText(0));
        a.recycle();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setSrcDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * isChecked reads the stored field, not isSelected, so a setSelected call made elsewhere does
     * not change the checked value.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        imageView.setSelected(checked);
    }
}
