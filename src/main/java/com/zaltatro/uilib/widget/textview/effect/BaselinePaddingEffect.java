package com.zaltatro.uilib.widget.textview.effect;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.widget.TextView;
import com.zaltatro.uilib.widget.helper.BaseDecorator;

public class BaselinePaddingEffect<T extends TextView> extends BaseDecorator<T> {
    private final Rect textBounds = new Rect();
    private final Rect lastLineBounds = new Rect();
    private boolean enabled = true;

    @Override
    public void applyAttributes(T view, TypedArray attr) {
        super.applyAttributes(view, attr);
    }

    /**
     * Returning null leaves the measured size unchanged. When enabled, the extra space under the
     * last visible line is trimmed from the height.
     */
    @Override
    public int[] measure(int baseWidth, int baseHeight) {
        if (enabled) {
            return new int[]{baseWidth, baseHeight - computeBaselinePadding()};
        } else {
            return null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        view.requestLayout();
    }

    /**
     * Space below the descent of the last visible line, which is cut from the measured height.
     */
    private int computeBaselinePadding() {
        // getMaxLines requires API 16.
        if (Build.VERSION.SDK_INT > 16) {
            // The last visible line, capped by maxLines. It is -1 when there is no text, and then
            // no padding is applied.
            final int lastLine = Math.min(view.getMaxLines(), view.getLineCount()) - 1;
            final int bottomLineIndex = view.getLineCount() - 1;
            if (lastLine >= 0) {
                final Layout layout = view.getLayout();
                int baseline = view.getLineBounds(lastLine, textBounds);
                view.getLineBounds(bottomLineIndex, lastLineBounds);
                // if Layout was not expanded to fit the text, it produce an exactly fit with TextView height
                // and then the condition match and the padding apply
                if (view.getMeasuredHeight() == view.getLayout().getHeight() - (lastLineBounds.bottom - textBounds.bottom)) {
                    // Padding is the gap from the last visible line's descent down to its line
                    // bottom.
                    return textBounds.bottom - (baseline + layout.getPaint().getFontMetricsInt().descent);
                }
            }
        }
        return 0;
    }

}
