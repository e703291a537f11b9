/*
 * Hosts the co-star works list for one audio track: the track id read from the launching intent is
 * handed to the CostarCollectionManager's cache service before the manager starts and is bound to
 * the content view. The activity then forwards its resume, pause and destroy callbacks to that
 * manager, and as a TopicPageHost it exposes the manager as its facade and passes page events
 * straight to it.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.ui;

import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideoapp.common.page.TopicFacade;
import com.zaltatro.shortvideoapp.common.page.TopicPageHost;
import com.zaltatro.shortvideoapp.module.costarcollection.service.CostarCacheService;

public class CostarCollectionActivity extends BaseUIActivity implements TopicPageHost {
    private CostarCollectionManager cacheHelper;
    private String audioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql);
        ViewUtil.setupActivity(this);
        setTitle("合演作品");
        setTitleBackEnabled(true);

        // A missing "key.audio.id" extra leaves audioId null, and that null is still given to the
        // cache service and sent with the display event.
        audioId = getIntent().getStringExtra("key.audio.id");

        cacheHelper = new CostarCollectionManager(this);
        CostarCacheService cacheService = cacheHelper.getService(CostarCacheService.class);
        // The id goes into the service before start(), so it is already set when the manager
        // starts.
        cacheService.setAudioId(audioId);
        cacheHelper.start();
        // Bind the manager to the content view
        cacheHelper.attachView(findView(R.id.b1t));
    }

    @Override
    protected void onResume() {
        super.onResume();
        cacheHelper.resume();

        // This runs on every resume, not only on first display, so returning to the screen logs
        // the event again with the same audio id.
        StatisticsUtil.onEventWithValue("dk_costar_list_display", this.audioId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cacheHelper.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cacheHelper.destroy();
    }


    @Override
    public TopicFacade getFacade() {
        return cacheHelper;
    }

    @Override
    public void dispatchEvent(int p, Bundle b) {
        cacheHelper.dispatchEvent(p, b);
    }
}
