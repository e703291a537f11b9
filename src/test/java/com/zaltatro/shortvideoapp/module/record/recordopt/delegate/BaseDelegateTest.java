package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDelegateTest {

    @Test
    public void aShownDelegateIsNotHiddenAndAHiddenOneIs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipPanel tip = new TipPanel(activity);

        tip.onSegmentsEmpty();
        assertFalse(tip.isHidden());

        tip.onSegmentsExist();
        assertTrue(tip.isHidden());
    }
}
