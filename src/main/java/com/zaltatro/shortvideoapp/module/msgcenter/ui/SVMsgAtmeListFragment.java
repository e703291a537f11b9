/*
 * Shows the mentions list in a RecyclerView, opens a user's home page or the player from taps, and
 * drives GIF playback for items on screen. onCreate creates a ListGifPlayController and registers
 * this fragment as its task source, onViewCreated binds it to the list, and onResume/onPause start
 * or pause it through one shared check. onData hands load-more pages to the presenter's mergeList
 * before passing them to the base class, then updates the footer and, after a refresh only, calls
 * onScrollIdle on the controller. getTasks gives the controller the GIF items in the completely
 * visible range.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.modul.listplaygif.ListGifPlayController;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayTask;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.AtMeMsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.SVMsgAtmeListPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class SVMsgAtmeListFragment extends SVBaseListFragment<SVMsgAtmeEntity> implements ListGifPlayController.TaskSource {
    /**
     * Built once in createAdapter and reused; the click listener, onData and getTasks all read
     * this same instance.
     */
    private AtMeMsgAdapter adapter;
    /**
     * Created in onCreate; each use is null-checked.
     */
    private ListGifPlayController gifHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gifHelper = new ListGifPlayController();
        // Lets the controller ask this fragment, through getTasks, which items to animate.
        gifHelper.setTaskSource(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView is set up by the base class, so binding waits until after
        // super.onViewCreated and is skipped if no list was made.
        if (gifHelper != null && recyclerView != null) {
            gifHelper.bindRecyclerView(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both hooks go through updateGifPlayState, so the choice depends on isResumed() and
        // getUserVisibleHint() together rather than on which hook fired.
        updateGifPlayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateGifPlayState();
    }

    private void updateGifPlayState() {
        if (gifHelper != null) {
            // A fragment that is resumed but not marked visible to the user, such as a pager page
            // off screen, has its playback paused.
            if (isResumed() && getUserVisibleHint()) {
                gifHelper.setActive(true);
            } else {
                gifHelper.pause();
            }
        }
    }
    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // getTasks casts the layout manager back to HorizontalLayoutManager, so returning another
        // type here breaks that cast.
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    public LoadMoreAdapter<SVMsgAtmeEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity>> createAdapter() {
        // Later calls skip this block and return the same adapter with its listener already set.
        if (adapter == null) {
            adapter = new AtMeMsgAdapter();
            adapter.setItemClickListener(new AtMeMsgAdapter.AtMeActionListener() {
                @Override
                public void onUserClick(int position) {
                    // The tap is dropped when ActionThrottle.tryAcquire1s refuses it.
                    if (!ActionThrottle.tryAcquire1s()) return;
                    // Rejects -1 and positions left stale by a list change before calling getItem.
                    if (position < 0 || position >= adapter.getItemCount()) {
                        return;
                    }
                    SVMsgAtmeEntity entity = (SVMsgAtmeEntity) adapter.getItem(position);
                    if (entity == null) {
                        return;
                    }
                    PageNavigator.openMineHome(getActivity(), entity.kugouId);
                }

                @Override
                public void onAtClick(String at, long userId) {
                    // No throttle or bounds check here, because the callback carries a user id
                    // rather than a list position.
                    PageNavigator.openMineHome(getActivity(), userId);
                }

                @Override
                public void onItemClick(View v, int position) {
                    if (!ActionThrottle.tryAcquire1s()) return;
                    if (position < 0 || position >= adapter.getItemCount()) {
                        return;
                    }
                    SVMsgAtmeEntity entity = (SVMsgAtmeEntity) adapter.getItem(position);
                    if (entity == null) {
                        return;
                    }

                    // The player gets a one-element list holding only this video id, opened at
                    // position 0 of page 0.
                    OpusInfo info = new OpusInfo();
                    info.setId(entity.video_id);
                    ArrayList<OpusInfo> entities = new ArrayList<>();
                    entities.add(info);
                    Bundle params = new Bundle();
                    // Comment target keys are added only for type 2 with a non-empty comment_id;
                    // type 2 with an empty comment_id opens the video alone.
                    if (entity.type == 2 && !TextUtils.isEmpty(entity.comment_id)) {
                        params.putString("key.comment.target.video", entity.video_id);
                        params.putString("key.comment.target.id", entity.comment_id);
                    }
                    params.putInt("key.from", 127);
                    params.putInt("key.position", 0);
                    params.putInt("key.page.index", 0);
                    PageNavigator.openPlayer(getActivity(), params, entities);
                }
            });
        }
        return adapter;
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new SVMsgAtmeListPresenter(this, getArguments());
    }

    @Override
    public void receive(MineFollowListContract.ListPresenter presenter) {
    }

    @Override
    protected int getMsgType() {
        return 8;
    }

    @Override
    public void updateEmptyState(boolean empty) {
        super.updateEmptyState(empty);
        // The empty text is replaced only when refreshOnVisible() is true; otherwise the state
        // view keeps the text set by the base class.
        if (refreshOnVisible()) {
            getStateView().setEmptyText(R.string.l0);
        }
    }

    @Override
    public void onError(boolean init, int errorCode, String errorMessage) {
        super.onError(init, errorCode, errorMessage);
    }

    @Override
    public void onData(boolean refresh, List<SVMsgAtmeEntity> list) {
        // For load-more pages, mergeList combines the adapter's current items with the new page,
        // and the merged list is what super.onData receives; refresh pages pass through unchanged.
        if (!refresh && presenter != null && presenter instanceof SVMsgAtmeListPresenter) {
            SVMsgAtmeListPresenter ccPresenter = (SVMsgAtmeListPresenter) presenter;
            list = ccPresenter.mergeList(adapter.getItems(), list);
        }
        super.onData(refresh, list);
        if (presenter != null && adapter != null) {
            // The footer shows once the presenter reports that no further page can load.
            adapter.setFooterShown(!presenter.canLoadMore());
        }
        playGifIfVisible(refresh);
    }

    public void playGifIfVisible(boolean refresh) {
        // Only refreshes restart playback; appended pages leave the controller as it is.
        if (refresh && gifHelper != null)
            gifHelper.onScrollIdle();
    }

    @Override
    public List<GifPlayTask> getTasks() {
        if (recyclerView == null) {
            return null;
        }
        HorizontalLayoutManager layoutManager = (HorizontalLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        // Both calls return -1 when no item is fully visible; -1 for the end means there is
        // nothing to play.
        int startGifItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int endGifItem = layoutManager.findLastCompletelyVisibleItemPosition();
        if (endGifItem < 0) {
            return null;
        }
        // Example: first -1 and last 3 give the range 0 to 3; first 5 and last 3 fail the next
        // check and return null.
        startGifItem = startGifItem < 0 ? 0 : startGifItem;

        if (startGifItem > endGifItem) {
            return null;
        }

        return adapter != null ? adapter.getVisibleGifItems(recyclerView, startGifItem, endGifItem) : null;
    }
}
