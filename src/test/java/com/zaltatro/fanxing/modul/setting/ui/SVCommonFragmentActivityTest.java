/*
 * Opens SVCommonFragmentActivity through Robolectric's full lifecycle, using an intent that names
 * UpdateNickNameFragment and a title, then inspects the title bar the activity shows.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zaltatro.fanxing.core.modul.user.ui.UpdateNickNameFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nickname page shows its title bar: the title and the "保存" button a person taps. */
@RunWith(RobolectricTestRunner.class)
public class SVCommonFragmentActivityTest {

    @Test
    public void theTitleBarShowsTheTitleAndSave() {
        Intent intent = SVCommonFragmentActivity.newIntent(RuntimeEnvironment.getApplication(), UpdateNickNameFragment.class.getName(), "昵称");
        // The fragment's own extras go on the same intent before the activity is built, so they
        // are there when it is created.
        UpdateNickNameFragment.putNickNameExtras(intent, 1, "Lele");
        SVCommonFragmentActivity page = Robolectric.buildActivity(SVCommonFragmentActivity.class, intent).setup().get();

        // isShown is true only when the view and every ancestor are visible and attached.
        assertTrue(page.getTitleBar().isShown());
        assertEquals("昵称", page.getTitleBar().getTitleTextView().getText().toString());
        ArrayList<View> save = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects each descendant whose text contains the string, so exactly
        // one match means one save control in the bar.
        page.getTitleBar().findViewsWithText(save, "保存", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, save.size());
        assertTrue(save.get(0).isShown());
    }
}
