/*
 * A ViewPager that installs a ZoomPageTransformer when it is built, keeps extra neighbouring pages
 * alive, and exposes that same transformer instance to callers.
 */
package com.zaltatro.shortvideoapp.module.homepage.category.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.shortvideoapp.module.homepage.category.adapter.ZoomPageTransformer;

public class ScaleLoopPager extends ViewPager {

    ZoomPageTransformer former;

    public ScaleLoopPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigning former inside the call makes getFormer return the exact transformer
        // registered; false keeps the normal page drawing order.
        this.setPageTransformer(false, former = new ZoomPageTransformer());
        // Keeps four pages on each side attached, so scaled neighbours are already laid out before
        // they slide into view.
        setOffscreenPageLimit(4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public ZoomPageTransformer getFormer() {
        return former;
    }
}
