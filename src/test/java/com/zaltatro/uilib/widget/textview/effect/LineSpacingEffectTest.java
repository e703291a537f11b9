/*
 * Checks that a KGUITextView given a 1.5 line-spacing multiplier through kgui_line_space_mult
 * still reports a multiplier of 1 when its text fits on one line. The view is attached, measured
 * at an exact width of 600 px with unbounded height, and laid out at that size. The main looper is
 * then idled so that any work posted during layout has run before the checks.
 */
package com.zaltatro.uilib.widget.textview.effect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.textview.KGUITextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LineSpacingEffectTest {

    @Test
    public void singleLineTextKeepsNormalLineSpacing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.kgui_line_space_mult, "1.5").build();
        KGUITextView textView = new KGUITextView(activity, attrs);
        activity.setContentView(textView);
        textView.setText("one line");
        textView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, 600, textView.getMeasuredHeight());
        ShadowLooper.idleMainLooper();

        // Confirms the text really takes one line, which is the case under test.
        assertEquals(1, textView.getLineCount());
        assertEquals(1f, textView.getLineSpacingMultiplier(), 0f);
    }
}
