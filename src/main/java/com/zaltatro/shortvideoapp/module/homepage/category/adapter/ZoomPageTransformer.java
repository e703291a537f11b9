/*
 * Scales banner pages from 1.0 at the edges to 1.3 at the centre, and fades each page's R.id.qn
 * layer from alpha 0.7 down to 0. For example, position 0.5 gives scale 1.15 and alpha 0.35.
 */
package com.zaltatro.shortvideoapp.module.homepage.category.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;

public class ZoomPageTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View view, float position) {

        float absolutePostion = Math.abs(position);
        View vLayer = (View) view.getTag(R.id.qn);

        if (position > -1 && position < 1) {
            float scaleFactor = 1.0f + (-absolutePostion + 1f) * 0.3f;

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            vLayer.setAlpha(absolutePostion * 0.7f);

        } else {
            vLayer.setAlpha(0.7f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        }

        if (absolutePostion > 1 && absolutePostion < 2) {
            // For pages between one and two widths away, the offset moves them inward. For
            // example, -1.5 gives 1.2 × (-1) × width × (-0.5) = 0.6 × width to the right.
            view.setTranslationX(1.2f * absolutePostion / position * view.getWidth() * (-absolutePostion + 1));
        } else {
            view.setTranslationX(0f);
        }

        // The further a page is from the centre, the lower it is drawn, so the centred page draws
        // on top.
        view.setTranslationZ(-absolutePostion);

    }
}
