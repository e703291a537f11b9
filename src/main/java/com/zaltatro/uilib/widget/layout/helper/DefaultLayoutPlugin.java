/*
 * Inflates the layout resource named by kgui_default_layout_id and attaches it as children of the
 * view while attributes are being applied.
 */
package com.zaltatro.uilib.widget.layout.helper;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

/**
 * 默认layout, 加载属性中指定的布局到视图中.
 */
public class DefaultLayoutPlugin extends BaseDecorator<ViewGroup> {


    @Override
    public void applyAttributes(ViewGroup view, TypedArray a) {
        // The fallback 0 is not reached through KGUIBaseConstraintLayout, which adds this plugin
        // only when the attribute is present.
        int defaultLayout = a.getResourceId(R.styleable.KGUIViewGroup_kgui_default_layout_id, 0);
        LayoutInflater.from(view.getContext()).inflate(defaultLayout, view, true);
    }

}
