/*
 * Sets the decorated TextView's typeface from FontProvider by integer index, first from the
 * kgui_custom_font attribute (default 0) when attributes are applied, and later through
 * setTypefaceIndex.
 */
package com.zaltatro.uilib.widget.textview.effect;

import android.content.res.TypedArray;
import android.widget.TextView;
import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.helper.BaseDecorator;
import com.zaltatro.uilib.widget.textview.font.FontProvider;

public class CustomFontEffect<T extends TextView> extends BaseDecorator<T> {

    @Override
    public void applyAttributes(T textView, TypedArray attr) {
        super.applyAttributes(textView, attr);
        int fontIndex = attr.getInteger(R.styleable.KGUITextView_kgui_custom_font, 0);
        view.setTypeface(FontProvider.getInstance(view.getContext()).getTypeface(fontIndex));
    }

    public void setTypefaceIndex(int index) {
        view.setTypeface(FontProvider.getInstance(view.getContext()).getTypeface(index));
    }
}
