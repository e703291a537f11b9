/*
 * A FrameLayout that inflates its own child layout when it is built. It then finds an image inside
 * it and attaches a click listener to that image.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.coolchild.R;

public class PkMatchFloatingButton extends FrameLayout {

    private ImageView imageView;
    /**
     * Held for initView, which inflates from it, so each constructor assigns it before calling
     * initView.
     */
    private Context context;

    public PkMatchFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PkMatchFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.lq, this);
        imageView = findViewById(R.id.aim);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
