/*
 * Shows the message-center list as a fixed set of summary rows for likes, new followers and system
 * notices, and opens a detail page when a row is tapped. The inner presenter first rebuilds the
 * rows from the local message cache. It then sends three single-item network requests, and each
 * non-empty reply is written back into that cache before the rows are rebuilt again. Loads are
 * driven by visibility. Resume and onLazyInit (reached via the visible hint) load only when the
 * page is visible and dataLoaded is set, while the update event checks visibility and that a
 * presenter exists.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FrameHost;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMsgSaveEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVOfflineMsgEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.cache.MsgCenterCache;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.CCSysMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgUpdateEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息页MsgHomeFragment
 */
public class SVMsgHomeFragment extends SVBaseListFragment<SVMsgEntity> implements FrameHost.ListCallback {

    /**
     * Created lazily by createAdapter and read by getEntity; null until the list base asks for an
     * adapter.
     */
    private MsgAdapter msgAdapter;
    /**
     * Set by lazyInit and never cleared here; onResume and onLazyInit refuse to load before it is
     * true, so a page made visible before lazy init does not query the presenter early.
     */
    private boolean dataLoaded = false;
    private boolean pendingLoad = false;

    /**
     * Static and holding only a weak reference, so the adapter's listener does not keep a
     * destroyed fragment reachable; a tap after the fragment is collected does nothing.
     */
    private static class ItemClickListener implements BaseRecyclerAdapter.OnItemClickListener{

        WeakReference<SVMsgHomeFragment> fragmentRef = null;
        public ItemClickListener(SVMsgHomeFragment fragment){
            fragmentRef = new WeakReference<SVMsgHomeFragment>(fragment);
        }
        @Override
        public void onItemClick(View view, int position) {
            SVMsgHomeFragment fragment = fragmentRef.get();
            if (fragment == null){
                return;
            }
            // Guests are sent to login instead of a detail page, and no report is sent for that
            // tap.
            if (!LoginSession.isLoggedIn()) {
                PageNavigator.openLoginFromFragment(fragment);
                return;
            }
            SVMsgEntity entity = fragment.getEntity(position);
            if (entity != null) {
                // The tag id picks both the detail page class and its title; when no class
                // matches, nothing opens but the tap is still reported below.
                Class fragmentClass = SVMsgEntity.getMsgTagFragment(entity.getMsgTagId());
                Bundle data = new Bundle();
                // The detail page receives the logged-in user's id under KEY_KG_ID.
                data.putLong("KEY_KG_ID", LoginSession.getUserId());
                if (fragmentClass != null) {
                    fragment.startContainer(fragmentClass, SVMsgEntity.getTitleStr(entity.getMsgTagId()), data);
                }
                SVMsgEntity.onReport(entity.getMsgTagId());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null root with attachToRoot false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.dd, null, false);
    }

    @Override
    public void lazyInit() {
        // Records that lazy init has happened even while hidden, so a later
        // setUserVisibleHint(true) or onResume can start the load; the base init runs now only if
        // the page is visible.
        dataLoaded = true;
        if (getUserVisibleHint()) {
            super.lazyInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each return to the foreground, but only for the visible page and only after
        // lazy init.
        if(getUserVisibleHint() && dataLoaded){
            presenter.setLoading(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View toolbar = view.findViewById(R.id.acp);
        // Inside the main frame the page is a tab and the bar is hidden; as a standalone screen
        // tapping the bar closes the hosting activity.
        if (getActivity() instanceof MainFrameActivity) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The catch covers getActivity() returning null when the click arrives after
                    // the fragment is detached.
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLog.debug("SVMsgHomeFragment", "setUserVisibleHint: " + isVisibleToUser);
        if(isVisibleToUser){
            // Becoming visible triggers a load through onLazyInit, which still waits for
            // dataLoaded.
            onLazyInit();
        }
        // The flag is the inverse of visibility: while this page is shown the message-center red
        // dot is disallowed, and it is allowed again once the page is hidden.
        RedDotManager.getInstance().setMsgCenterAllowed(!getUserVisibleHint());
    }

    @Override
    protected void onLazyInit() {
        if(getUserVisibleHint() && dataLoaded){
            presenter.setLoading(true);
        }
    }


    private SVMsgEntity getEntity(int position){
        // Returns null when no adapter exists yet; the cast assumes every adapter item is an
        // SVMsgEntity.
        return msgAdapter != null ? (SVMsgEntity)msgAdapter.getItem(position) : null;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(this.getContext());
    }

    @Override
    public LoadMoreAdapter<SVMsgEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity>> createAdapter() {
        // Built only once, so repeated calls hand back the same adapter with its click listener
        // already attached.
        if (msgAdapter == null) {
            msgAdapter = new MsgAdapter();
            msgAdapter.setItemClickListener(new ItemClickListener(this));
        }
        return msgAdapter;
    }

    @Override
    public void receive(MineFollowListContract.ListPresenter presenter) {

    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        // The presenter gets this fragment as its list view and the fragment arguments as saved
        // data; the presenter's restoreState does nothing with them.
        return new MsgPresenter(this, this.getArguments());
    }

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    public void onFrameReady() {

    }

    @Override
    public void onFrameStop() {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    private void startContainer(Class fragment, String pageTitle, Bundle data) {
        SVFragContainerActivity.startFragmentWithTitle(this.getActivity(), fragment, pageTitle, data);
    }

    @Override
    protected boolean needsListDelegate() {
        return false;
    }

    @Override
    public void onError(boolean firstPage, int errCode, String msg) {
        super.onError(firstPage, errCode, msg);
    }

    @Override
    public void onData(boolean isFirstPage, List<SVMsgEntity> list) {
        super.onData(isFirstPage, list);
    }


    /**
     * Any message update reloads the list, but only while the page is visible and a presenter
     * exists; a hidden page catches up through the visible hint or resume.
     */
    public void onEventMainThread(MsgUpdateEvent event) {
        if (getUserVisibleHint() && presenter != null) {
            presenter.setLoading(true);
        }
    }

    /**
     * Presenter that turns the cached SVMsgSaveEntity into the fixed rows and refreshes that cache
     * from the server.
     */
    class MsgPresenter extends BaseListPresenter<SVMsgEntity> {

        public MsgPresenter(MineFollowListContract.ListView2<SVMsgEntity> view, Bundle savedData) {
            super(view, savedData);
        }

        // Returns true only when comment items were written into the message.
        private boolean fillMessage(SVMsgEntity message, SVMsgSaveEntity entityAll, int which, String mTitle) {
            boolean hasContent = false;
            // The which value selects the cached section: 1 likes, 3 follows, 6 system, 2
            // comments; any other value leaves the message untouched.
            switch (which) {
                case 1:
                    SVOfflineMsgEntity entity = entityAll.getLikes();
                    StringBuilder likeText = new StringBuilder();
                    // Only the first item's nickname is used; nickname Ana with title 点赞了你 yields
                    // "@Ana 点赞了你". With no items or an empty nickname the text stays empty and the
                    // title is not appended, yet time and count are still written.
                    if (entity.getItems().size() > 0) {
                        MsgContentEntity firstItem = entity.getItems().get(0);
                        if (firstItem != null && !TextUtils.isEmpty(firstItem.nick_name)) {
                            likeText.append("@")
                                    .append(firstItem.nick_name)
                                    .append(" ");
                        }
                    }
                    if (!TextUtils.isEmpty(likeText.toString())) {
                        likeText.append(mTitle);
                    }
                    message.toUpdateMsg(likeText.toString(), entity.latest_time, "", entity.count);
                    break;
                case 3:
                    SVOfflineMsgEntity entityFocus = entityAll.getFocus();
                    StringBuilder focusText = new StringBuilder();
                    // Same rule as the likes branch, here with the follow title.
                    if (entityFocus.getItems().size() > 0) {
                        MsgContentEntity firstFocusItem = entityFocus.getItems().get(0);
                        if (firstFocusItem != null && !TextUtils.isEmpty(firstFocusItem.nick_name)) {
                            focusText.append("@")
                                    .append(firstFocusItem.nick_name)
                                    .append(" ");
                        }
                    }
                    if (!TextUtils.isEmpty(focusText.toString())) {
                        focusText.append(mTitle);
                    }
                    message.toUpdateMsg(focusText.toString(), entityFocus.latest_time, "", entityFocus.count);
                    break;
                case 6:
                    SVOfflineMsgEntity entitySys = entityAll.getSys();
                    // With no items toUpdateMsg is skipped entirely, so the row keeps the text,
                    // time and count it was constructed with.
                    if (entitySys.getItems().size() > 0) {
                        MsgContentEntity firstSysItem = entitySys.getItems().get(0);
                        message.toUpdateMsg(firstSysItem.content, entitySys.latest_time, "", entitySys.count);
                    }
                    break;
                case 2:
                    SVOfflineMsgEntity entityComment = entityAll.getComments();
                    StringBuilder commentText = new StringBuilder();
                    // Every comment item is joined as nick:content with no separator, so items (A,
                    // hi) and (B, ok) give "A:hiB:ok".
                    for (int i = 0; i < entityComment.getItems().size(); i++) {
                        commentText.append(entityComment.getItems().get(i).nick_name)
                                .append(":")
                                .append(entityComment.getItems().get(i).content);
                        hasContent = true;
                    }
                    message.toUpdateMsg(commentText.toString(), entityComment.latest_time, "", entityComment.count);
                    break;
                default:
                    break;
            }
            return hasContent;
        }

        private void buildMessages(SVMsgSaveEntity entityAll) {
            // Rows are rebuilt from scratch in the fixed order likes, follows, system and handed
            // over as the first page; the boolean from fillMessage is ignored.
            List<SVMsgEntity> data = new ArrayList<>();

            SVMsgEntity likes = new SVMsgEntity(0);
            fillMessage(likes, entityAll, 1, "点赞了你");
            data.add(likes);

            SVMsgEntity focus = new SVMsgEntity(2);
            fillMessage(focus, entityAll, 3, "关注了你");
            data.add(focus);

            SVMsgEntity sys = new SVMsgEntity(5);
            fillMessage(sys, entityAll, 6, "通知消息");
            data.add(sys);

            view.onData(true, data);
        }

        @Override
        public void setLoading(boolean isPullToRefresh) {
            // A true result from tryStartLoading ends the call without touching the list or
            // sending requests.
            if (tryStartLoading()) {
                return;
            }
            // Cached rows are shown first, then the requests are sent; finishLoading runs right
            // after they are enqueued, not when their responses arrive.
            buildMessages(MsgCenterCache.getSaveEntity());
            fetchSummaries(LoginSession.getUserId());
            finishLoading();
        }

        private void fetchSummaries(long uid) {
            // The uid argument is not used; the requests read the user id from the login session
            // again.
            fetchRemoteMessages();
        }

        /**
         * Requests the latest like, follower and system message and rebuilds the list from the cache.
         */
        private void fetchRemoteMessages() {
            long userId = LoginSession.getUserId();
            // Page 1 with size 1 fetches only the newest like.
            ApiRequests.getUserLikeList(userId, 1, 1, new ResponseCallback<BaseResponse<SVMineLikeListEntity>>() {
                @Override
                public void onSuccess(BaseResponse<SVMineLikeListEntity> response) {
                    // Only a non-empty result writes the newest liker's nickname and time into
                    // cache section 1 and rebuilds the rows; refreshing is stopped on both success
                    // and error.
                    if (response.data.list.size() > 0) {
                        SVMsgSaveEntity entityAll = MsgCenterCache.getSaveEntity();
                        SVMineLikeListEntity.SVMineLikeEntity item = response.data.list.get(0);
                        MsgCenterCache.saveMessage(1, new MsgContentEntity(0L, item.user.nick_name, "", ""), item.addtime, false);
                        buildMessages(entityAll);
                    }
                    SVMsgHomeFragment.this.setRefreshing(false);
                }

                @Override
                public void showError(int code, String errorMessage) {
                    SVMsgHomeFragment.this.setRefreshing(false);
                }
            });
            ApiRequests.getFansFollowList(LoginSession.getUserId(), 1, 1, new ResponseCallback<BaseResponse<SVMineFansFollowListEntity>>() {
                @Override
                public void onSuccess(BaseResponse<SVMineFansFollowListEntity> response) {
                    // Same as the like request, but the newest follower goes into cache section 3.
                    if (response.data.list.size() > 0) {
                        SVMsgSaveEntity entityAll = MsgCenterCache.getSaveEntity();
                        SVMineFansFollowListEntity.SVMineFansFollowEntity item = response.data.list.get(0);
                        MsgCenterCache.saveMessage(3, new MsgContentEntity(0L, item.user.nick_name, "", ""), item.addtime, false);
                        buildMessages(entityAll);
                    }
                    SVMsgHomeFragment.this.setRefreshing(false);
                }

                @Override
                public void showError(int code, String errorMessage) {
                    SVMsgHomeFragment.this.setRefreshing(false);
                }
            });

            // The first page of size one returns only the newest system message, which is cached
            // under section 6 with its title passed for both text fields.
            HashMap<String,Object> params = new HashMap<>();
            params.put("page",1);
            params.put("size",1);
            ServiceLocator.getShortVideoApi().getSystemMessages(params).enqueue(new ResponseCallback<BaseResponse<List<CCSysMsgEntity>>>() {
                @Override
                public void onSuccess(BaseResponse<List<CCSysMsgEntity>> response) {
                    List<CCSysMsgEntity> items = response.data;
                    if (items.size() > 0) {
                        SVMsgSaveEntity entityAll = MsgCenterCache.getSaveEntity();
                        MsgCenterCache.saveMessage(6, new MsgContentEntity(0L, "", items.get(0).title,
                                items.get(0).title), items.get(0).send_time, false);
                        buildMessages(entityAll);
                        SVMsgHomeFragment.this.setRefreshing(false);
                    }
                }

                @Override
                public void showError(int i, String s) {
                }
            });
        }

        @Override
        public void restoreState(Bundle savedData) {

        }

        @Override
        public boolean isSelf() {
            return false;
        }
    }


}
