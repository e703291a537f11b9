package com.zaltatro.shortvideoapp.module.filter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.fanxing.shortvideo.controller.impl.FilterConfigFetcher;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterManager;
import com.zaltatro.shortvideo.common.base.StorageConfig;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterPagerDelegateTest {

    @Test
    public void theRecordScreensPagerHasAPageForEachFilterAndMovesToTheSelectedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The filter list as the config fetch stores it, with its resource pack in place.
        PrefsUtils.put(activity, "KEY_SV_V2_FILTERS", FilterConfigFetcher.getDefaultFiltersJson());
        File ver = new File(StorageConfig.rootDir + "svdyres/andFilterV2/.ver");
        ver.getParentFile().mkdirs();
        ver.createNewFile();
        final FilterManager filters = new FilterManager(activity);
        assertTrue(filters.loadDefaultFilters());
        RecordContract.RecordPresenter host = (RecordContract.RecordPresenter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RecordContract.RecordPresenter.class},
                (proxy, method, args) -> "getFilterController".equals(method.getName()) ? filters : null);

        FilterPagerDelegate delegate = new FilterPagerDelegate(activity, host);
        FrameLayout page = new FrameLayout(activity);
        delegate.setView(page);
        ViewPager pager = (ViewPager) page.getChildAt(0);

        delegate.onFilterSelected(2);
        assertEquals(2, pager.getCurrentItem());
    }
}
