/*
 * Base of the collection's list pages. onCreate finds the host through HostProvider and its
 * AudioSelection, reads the statistics arguments, and builds an exposure tracker that measures the
 * grid's visible range. onViewCreated then calls initViews, where a subclass must assign adapter,
 * recyclerView and layoutManager, and only after that loadFirstPage. Visible works are reported
 * when a scroll settles through scrollListener, which a subclass attaches itself, or when message
 * 1 is posted to handler. onDestroy drops any pending message before it releases the tracker.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.ui.StateView;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.common.util.BrowesDepthHelper;
import com.zaltatro.shortvideoapp.module.audiocollection.a.AudioCollectionAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.d.AudioSelection;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * A list page of an audio's collection: works in a grid, paged by the subclass's loader
 * (getRefreshHelper). The audio comes from the host's AudioSelection; the works shown are reported
 * for browse depth once the list settles.
 */
public abstract class AudioSubListFragment extends BaseFragment {
    /**
     * Stays null when the activity is not a HostProvider, and audioDataProvider then stays null
     * too.
     */
    protected Host host;
    protected AudioSelection audioDataProvider;
    protected AudioCollectionAdapter adapter;
    protected RecyclerView recyclerView;
    protected FixedGridLayoutManager layoutManager;
    /** The list's kind for statistics (from the arguments, "list_type"). */
    protected int listType;
    /** The page the list is shown in for statistics (from the arguments, "page_source"). */
    protected int pageSource;
    protected int lastReportedPosition;
    /**
     * Created in onCreate and released in onDestroy. It reads positions from layoutManager through
     * the provider below.
     */
    protected BrowesDepthHelper<OpusInfo> exposureTracker;

    /** Message 1 reports the works now visible. */
    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 reports. Every message counts as handled, and the main looper keeps
            // the report on the UI thread.
            if (msg.what == 1) {
                reportVisible();
            }
            return true;
        }
    });

    protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            // Reports only once scrolling has stopped, so positions passed mid-fling are not
            // counted.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportVisible();
            }
        }
    };

    protected abstract int getLayoutId();

    /**
     * Must set adapter, recyclerView and layoutManager. While any of these is null, reporting
     * quietly does nothing.
     */
    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract void loadFirstPage();

    /**
     * May return null; getStateView and showEmptyView allow for that.
     */
    public abstract AbsPageDelegate getRefreshHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other activity leaves host, and with it audioDataProvider, null.
        if (getActivity() instanceof HostProvider) {
            host = ((HostProvider) getActivity()).getHost();
        }
        if (host != null) {
            audioDataProvider = host.getService(AudioSelection.class);
        }
        Bundle args = getArguments();
        // Missing arguments or missing keys leave both values at 0.
        if (args != null) {
            listType = args.getInt("list_type");
            pageSource = args.getInt("page_source");
        }
        exposureTracker = new BrowesDepthHelper<>("dk_music_collection_exposure", new BrowesDepthHelper.DepthProvider<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                // layoutManager is null until initViews sets it, so no range is given before then.
                if (layoutManager == null) {
                    return null;
                }
                // Both ends are inclusive. For example, with rows 3 through 8 on screen this
                // returns {3, 8}.
                return new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
            }

            @Override
            public BrowesDepthEntity toDepthEntity(OpusInfo item, int position) {
                // A null work produces no entity, so nothing is reported for that slot.
                if (item == null) {
                    return null;
                }
                BrowesDepthEntity entity = new BrowesDepthEntity();
                entity.videoId = item.id;
                // The position goes out as text; position 5 becomes "5".
                entity.position = "" + position;
                return entity;
            }

            @Override
            public List<BrowesDepthEntity> toDepthEntities(OpusInfo item, int position, int firstVisible, int lastVisible) {
                // Each work maps only through toDepthEntity; this multi-entity form yields
                // nothing.
                return null;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter must exist before the first page loads, because the loader fills
        // them in.
        initViews(view, savedInstanceState);
        loadFirstPage();
    }

    private void reportVisible() {
        // Guards against calls made before initViews or after the tracker is gone.
        if (adapter != null && exposureTracker != null) {
            exposureTracker.reportVisibleItems(adapter.getData());
        }
    }

    public Activity getOwnerActivity() {
        return getActivity();
    }

    public StateView getStateView() {
        // A null helper yields a null state view, which showEmptyView checks for.
        return getRefreshHelper() != null ? getRefreshHelper().getStateHelper() : null;
    }

    /**
     * Nothing to list: the empty state.
     */
    public void showEmptyView() {
        StateView stateView = getStateView();
        if (stateView != null) {
            stateView.showEmpty();
        }
    }

    @Override
    public void onDestroy() {
        // The null token clears every pending message, so a queued message 1 cannot report after
        // the tracker is released.
        handler.removeCallbacksAndMessages(null);
        if (exposureTracker != null) {
            exposureTracker.release();
        }
        super.onDestroy();
    }
}
