package com.zaltatro.uilib.widget.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;

import com.zaltatro.uilib.widget.decor.PressAlphaBehavior;
import com.zaltatro.uilib.widget.layout.constraintLayout.KGUIConstraintLayout;
import com.zaltatro.uilib.widget.layout.framelayout.KGUIFrameLayout;
import com.zaltatro.uilib.widget.layout.linearlayout.KGUILinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KGUIBaseLayoutsTest {

    @Test
    public void layoutsThatAddStatesFromChildrenCanBeCreated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the ViewGroup constructor refreshes the drawable state for this attribute
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.addStatesFromChildren, "true").build();

        assertTrue(new KGUIFrameLayout(activity, attrs).addStatesFromChildren());
        assertTrue(new KGUIConstraintLayout(activity, attrs).addStatesFromChildren());
        assertTrue(new KGUILinearLayout(activity, attrs).addStatesFromChildren());
    }

    @Test
    public void aHelperNotYetInTheChainIsAddedBoundAndReturned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGUIFrameLayout layout = new KGUIFrameLayout(activity, null);

        PressAlphaBehavior behavior = layout.findHelper(PressAlphaBehavior.class);
        assertSame(behavior, layout.findHelper(PressAlphaBehavior.class));
        // a press reaches the helper, which dims the view it was bound to
        layout.setPressed(true);
        assertEquals(0.6f, layout.getAlpha(), 0f);
    }
}
