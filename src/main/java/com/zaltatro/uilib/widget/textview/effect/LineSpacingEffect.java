/*
 * Adjusts line spacing after layout: applyLineSpacing removes any pending task and posts a new
 * one, so at most one waits at a time. The task reads the line count when it runs, and a count
 * below minLineCount leaves spacing unchanged.
 */
package com.zaltatro.uilib.widget.textview.effect;

import android.content.res.TypedArray;
import android.widget.TextView;
import com.zaltatro.uilib.R;

/**
 * Uses lineSpacingMult when the text has more lines than minLineCount, and a multiplier of 1 when
 * it has exactly that many lines.
 */
public class LineSpacingEffect extends TextViewEffect {
    private int minLineCount;
    private float lineSpacingMult;

    @Override
    public void applyAttributes(TextView textView, TypedArray attr) {
        super.setView(textView);
        // Defaults: a minimum of 1 line and a multiplier of 1.5; the existing extra spacing is
        // kept in both branches.
        minLineCount = attr.getInteger(R.styleable.KGUITextView_kgui_line_space_min_line_count, 1);
        lineSpacingMult = attr.getFloat(R.styleable.KGUITextView_kgui_line_space_mult, 1.5f);
    }

    Runnable lineSpacingTask = new Runnable() {
        @Override
        public void run() {
            int count = view.getLineCount();
            if (count > minLineCount) {
                view.setLineSpacing(view.getLineSpacingExtra(),
                        lineSpacingMult);
            } else if (count == minLineCount) {
                view.setLineSpacing(view.getLineSpacingExtra(), 1.0f);
            }
        }
    };

    @Override
    public void applyLineSpacing() {
        view.removeCallbacks(lineSpacingTask);
        view.post(lineSpacingTask);
    }

    @Override
    public void onDetach() {
        applyLineSpacing();
    }
}
