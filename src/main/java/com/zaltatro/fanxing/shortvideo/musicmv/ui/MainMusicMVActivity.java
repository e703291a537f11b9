/*
 * Shows a screen of hot music entries in a paged three-column grid and opens an audio collection
 * page when one is tapped. onCreate builds the views and starts the first refresh. ListPresenter
 * sends each page request through HotAudioRequest. On success it either replaces the adapter's
 * contents (start page) or merges the new page into them (later pages). The activity-wide
 * isRefreshing flag, set when a request starts, chooses between those two paths. A scroll listener
 * asks for the next page as the user nears the end.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ResultCallback;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.musicmv.adapter.MusicMVAdapter;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.request.HotAudioRequest;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainMusicMVActivity extends BaseUIActivity {

    private ListPresenter presenter;
    private MusicMVAdapter adapter;
    /**
     * True while the pending request is for the start page; onDataLoaded reads it to choose
     * between replacing and merging, and the load handlers reset it to false.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qv);
        enableTitleBar(true);
        setTitle("热门音乐MV");
        setupViews();
        // Must come after setupViews, which creates the presenter this call uses.
        refreshList();

    }

    private void refreshList() {
        presenter.refresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            presenter.clearActivity();
        }
    }

    /**
     * 设置视图层
     */
    private void setupViews() {
        presenter = new ListPresenter(getActivity());
        // The same view id is used for both the content view and the pull layout.
        presenter.setContentId(R.id.e4);
        presenter.setPullLayoutId(R.id.e4);
        presenter.setView(getContentContainer());
        presenter.getStateHelper().setEmptyText(getString(R.string.ue));
        // The state helper's action button retries with refresh(true), the same call made on
        // creation.
        presenter.getStateHelper().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh(true);
            }
        });
        adapter = new MusicMVAdapter();

        // The cast expects the presenter's content view to be a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) presenter.getContentView();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        // Spacing works out as 2.5dp list margin plus a 2.5dp cell offset, giving 5dp at each
        // outer edge; two neighbouring cells' 2.5dp offsets give 5dp between them. That makes four
        // 5dp gaps across a row, which matches the width the adapter subtracts, plus 5dp below
        // each cell.
        int margin = DeviceUtils.dpToPx(getActivity(), 2.5f);
        marginLayoutParams.leftMargin = margin;
        marginLayoutParams.rightMargin = margin;
        recyclerView.setLayoutManager(new FixedGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(margin, 0, margin,   margin*2);
            }
        });


        // Copies audio_id, cover, hash and song_name into an AudioEntity (the video count is not
        // carried), opens the audio collection page and logs an event keyed by the song hash.
        adapter.setItemClickListener(new MusicMVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, BaseEntity item, int position) {
                // The cast relies on the adapter holding only SVMusicMVInfoEntity items.
                SVMusicMVInfoEntity entity = (SVMusicMVInfoEntity)item;
                AudioEntity audioEntity = new AudioEntity();
                audioEntity.audio_id = entity.audio_id;
                audioEntity.cover = entity.cover;
                audioEntity.hash = entity.hash;
                audioEntity.song_name = entity.song_name;

                PageNavigator.openAudioCollection(getActivity(),audioEntity,10);

                EventLogger.logEvent("dk_class_musicHot_audio_collection_enter",entity.hash);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast expects the layout manager set above to be a GridLayoutManager.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Preload the next page when within six rows of the end
                if (NetworkUtils.isConnected(MainMusicMVActivity.this.getActivity())
                        && presenter != null
                        && lastVisibleItemPosition + layoutManager.getSpanCount() * 6 >= totalItemCount
                        && presenter.getCanLoadMore()) {

                    // Example: with 3 columns and 90 items loaded, a last visible position of 71
                    // gives 71 + 18 = 89, so no load; 72 gives 90, which triggers it.
                    presenter.loadNextPage(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


    }

    /**
     * Page delegate that sends HotAudioRequest calls and feeds the results into the adapter;
     * hasMore and pageIndex are set only when the start page loads.
     */
    private class ListPresenter  extends AbsPageDelegate {

        private boolean hasMore;
        private int pageIndex = getStartPage();

        public ListPresenter(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isEmpty() {
            // Also counts as empty before the adapter exists.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void onLoadEmpty(boolean fromCache) {
            super.onLoadEmpty(fromCache);
            // The last-page toast is shown only for network results while the activity is still
            // present.
            if (fromCache || isActivityGone()) {

                return;
            }
            ToastUtils2.show(getHostActivity(), "最后一页了");
        }

        @Override
        protected void showError() {
            super.showError();
        }

        @Override
        protected void sendPageRequest(LoadingPage loadingPage) {
            ResultCallback request = new HotAudioRequest(getHostActivity());
            // Set before the request is sent, so the result of a start-page request replaces the
            // list instead of merging into it.
            isRefreshing = loadingPage.getPage() == getStartPage();
            setShowFooter(true);
            // The loading page's refresh flag is passed as autoCancel, which HotAudioRequest
            // negates before calling requestGet.
            request.onResult(loadingPage.getRefresh(), loadingPage.getPage(), loadingPage.getSize(), new HttpProtocol.PagedListCallback<SVMusicMVInfoEntity>() {
                @Override
                public void onNetworkError() {
                    onLoadNetworkError();

                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    onLoadFail(errorCode, errorMsg, isFromCache(), loadingPage);

                }

                @Override
                public void onPageSuccess(int page, boolean hasNextPage, List<SVMusicMVInfoEntity> data) {
                    // A result that arrives after the activity is gone is dropped, and
                    // isRefreshing is left unchanged.
                    if (isActivityGone()) {
                        return;
                    }
                    onDataLoaded(hasNextPage, data, isFromCache(), getLastUpdateTime(), loadingPage);
                }
            });


        }

        /**
         * 数据加载完毕
         */
        public void onDataLoaded(boolean hasMore,
                                 List<SVMusicMVInfoEntity> data,
                                 final boolean isFromCache, final long lastRefreshTime,
                                 final LoadingPage loadingPage) {
            if (isActivityGone()) {
                return;
            }

            // A null page is treated as empty, so the merge and onLoadSuccess still run.
            if (data == null) {
                data = new ArrayList<SVMusicMVInfoEntity>();
            }

            List<SVMusicMVInfoEntity> result;

            // Start page: the list is replaced outright, and the server's hasMore and the page
            // index are recorded.
            if (isRefreshing) {
                this.hasMore = hasMore;

                this.pageIndex = loadingPage.getPage();
                adapter.clear();
                adapter.setData(data);

            } else {
                // Later pages: merged so that entries already shown are updated in place rather
                // than duplicated.
                result = mergeEntities(adapter.getItems(), data);
                adapter.clear();
                adapter.setData(result);
            }
            isRefreshing = false;
            // Passes getPageSize() when the server reports more pages and 0 when it does not,
            // rather than the number of entries actually received.
            onLoadSuccess(hasMore ? getPageSize() : 0, isFromCache,lastRefreshTime);
        }


        /**
         * 数据加载失败,网络错误
         */
        private void onLoadNetworkError() {
            if (isActivityGone()) {
                return;
            }

            isRefreshing = false;

            // A network error only restores the previous state; it sets no fail text and does not
            // call onRequestError, unlike onLoadFail.
            restoreState();

        }

        /**
         * 数据加载失败
         */
        private void onLoadFail(Integer error, String msg, boolean isFromCache, LoadingPage loadingPage) {
            if (isActivityGone()) {
                return;
            }

            isRefreshing = false;

            // The fail text is set before onRequestError so the failure state it shows uses this
            // message.
            getStateHelper().setFailText(getHostActivity().getString(R.string.bf));
            onRequestError(isFromCache, error, msg);
        }

        /**
         * Matches entries by equals, which compares only audio_id. Example: current [A1, B2] and
         * new [B2', C3] give [A1, B2', C3]: B2' replaces B2 at index 1 and is removed from the new
         * list, then C3 is appended. The iterator removal also changes the caller's list. Null new
         * items skip the loop but are still appended at the end.
         */
        private List<SVMusicMVInfoEntity> mergeEntities(ArrayList<SVMusicMVInfoEntity> currentEntities, List<SVMusicMVInfoEntity> newEntities) {
            // Works on a copy, so the adapter's own list is unchanged until setData is called.
            ArrayList<SVMusicMVInfoEntity> result = new ArrayList<SVMusicMVInfoEntity>(currentEntities);
            // 没有新数据
            if (newEntities.isEmpty()) {
                return result;
            }

            // 如果原来没有数据，直接加入
            if (result.isEmpty()) {
                result.addAll(newEntities);
                return result;
            }

            // 清除新数据和数据集合中重复项
            Iterator<SVMusicMVInfoEntity> it = newEntities.iterator();
            SVMusicMVInfoEntity item;
            int index;
            while (it.hasNext()) {
                item = it.next();
                if (item == null) {
                    continue;
                }
                index = result.indexOf(item);

                // 原数据中不含该项数据
                if (index < 0) {
                    continue;
                }

                // 原数据中包含该项数据，用新数据替换原数据
                result.set(index, item);

                // 从新数据中去除,避免和后面Adapter中添加的addAll出现重复
                it.remove();
            }

            // 将新的数据添加进去
            result.addAll(newEntities);

            return result;
        }

    }
}
