/*
 * Builds each of the three KGUI layouts from an attribute set with addStatesFromChildren turned
 * on. It checks that construction succeeds inside a set-up Activity and that each layout keeps the
 * flag from its attributes.
 */
package com.zaltatro.uilib.widget.layout;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;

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

        // Each constructor must finish without throwing and must leave the flag true, as read from
        // attrs.
        assertTrue(new KGUIFrameLayout(activity, attrs).addStatesFromChildren());
        assertTrue(new KGUIConstraintLayout(activity, attrs).addStatesFromChildren());
        assertTrue(new KGUILinearLayout(activity, attrs).addStatesFromChildren());
    }
}
