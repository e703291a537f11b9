/*
 * Shows the comment list for one photo and lets the user add a comment or reply to one. The user
 * id, photo id and photo index come in as intent extras from start and go to a
 * PhotoCommentPresenter. The presenter's results come back as numbered messages to
 * ActivityHandler, which switches the page between the loading, empty and list views.
 * Pull-to-refresh reloads page 1, and stopping a scroll near the end loads the next page. The
 * title-bar button or a tapped comment opens the CommentInputBridge, whose submit returns as
 * message 5 and is posted with the current replyTarget.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.photo.adapter.CommentAdapter;
import com.zaltatro.fanxing.core.modul.photo.comment.CommentInputBridge;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoCommentPresenter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.widget.ResizeLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrRefreshHandler;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoCommentListActivity extends BaseUIActivity implements View.OnClickListener {
    private PtrFrameLayout ptrLayout;
    private View loadingView;
    private View emptyView;
    private View bottomBar;
    private CommentAdapter adapter;
    private ActivityHandler handler;
    private CommentInputBridge replyBar;
    private Dialog progressDialog;
    private PhotoCommentPresenter presenter;
    private long userId = -1L;
    private int photoId = -1;
    private int photoIndex = -1;
    private PhotoCommentInfo replyTarget;

    /**
     * onCreate reads each extra with a default of -1, and the presenter treats userId -1 as not
     * the photo's owner.
     */
    public static void start(Context context, long userId, int photoId, int photoIndex) {
        Intent intent = new Intent(context, PhotoCommentListActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("PhotoId", photoId);
        intent.putExtra("PhotoIndex", photoIndex);
        context.startActivity(intent);
    }

    //创建界面
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setHomeAsUpVisible(true);
        this.setContentView(R.layout.h0);
        // initViews wires listeners that read presenter only when they fire, so presenter must be
        // set before any refresh or scroll can reach them.
        this.initViews();
        // The handler is built before the presenter and the input bar because both keep it to send
        // their messages.
        this.handler = new ActivityHandler(this);
        this.userId = this.getIntent().getLongExtra("UserId", -1L);
        this.photoId = this.getIntent().getIntExtra("PhotoId", -1);
        this.photoIndex = this.getIntent().getIntExtra("PhotoIndex", -1);
        this.presenter = new PhotoCommentPresenter(this, this.handler, this.userId, this.photoId, this.photoIndex);
        this.presenter.refresh();
        this.replyBar = new CommentInputBridge(this, this.bottomBar, this.handler);
    }

    @Override
    protected void onDestroy() {
        // Both progress dialogs are closed before destruction: the presenter's submit dialog and
        // the activity's own.
        this.presenter.hideProgress();
        this.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The input bar is hidden before the page leaves.
        if (this.replyBar != null) {
            this.replyBar.hide();
        }
        super.onBackPressed();
    }

    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    private void initViews() {
        this.ptrLayout = (PtrFrameLayout) this.findView(R.id.e4);
        this.loadingView = this.findView(R.id.e9);
        this.emptyView = this.findView(R.id.eb);
        this.bottomBar = this.findView(R.id.ds);
        ImageView emptyImg = (ImageView) findChildView(this.emptyView, R.id.e5);

        this.adapter = new CommentAdapter(this);
        ListView listView = (ListView) this.findView(R.id.e3);
        listView.setAdapter(this.adapter);

        // The header resists the pull by a factor of 1.7 and stays shown until stopRefresh calls
        // refreshComplete.
        this.ptrLayout.setResistance(1.7F);
        this.ptrLayout.setKeepHeaderWhenRefresh(true);
        this.ptrLayout.setPtrHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout layout) {
                // The presenter ignores this while a list request is running, and that request's
                // message 2 or 4 releases the header.
                PhotoCommentListActivity.this.presenter.reload();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean nearBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is idle, so the next page is requested only once scrolling stops
                // with the last or next-to-last item visible.
                if (scrollState == 0 && this.nearBottom) {
                    PhotoCommentListActivity.this.presenter.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 20 items, first visible 12 and 7 visible, 19 >= 19 counts as near the
                // bottom; an empty list never does.
                this.nearBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });

        // Tapping a comment makes it the reply target and opens the input bar with its nickname as
        // the hint.
        this.adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoCommentListActivity.this.replyToItem(position);
            }
        });
        this.adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoCommentListActivity.this.onCommentLongPress(position);
                // Returning true consumes the long press, so it does not also fire as a tap.
                return true;
            }
        });
        ((ResizeLayout) findView(R.id.g4)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int state, int height) {
                // Every layout resize is passed to the input bar with its state and height.
                PhotoCommentListActivity.this.replyBar.setResultCode(state, height);
                if (!PhotoCommentListActivity.this.bottomBar.isShown() && state == -2) {
                    PhotoCommentListActivity.this.setBottomVisible(true);
                }
            }
        });
        this.addWriteCommentButton();
        // The page starts on the loading view until message 2 or 1 replaces it.
        this.showLoading();
    }

    private void addWriteCommentButton() {
        View view = this.getLayoutInflater().inflate(R.layout.h2, null);
        view.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10 dp right margin, converted to pixels for this screen.
        params.rightMargin = DeviceUtils.dpToPx(this, 10.0F);
        params.gravity = Gravity.CENTER;
        this.addTitleBarView(view, params);
    }

    private void showLoading() {
        this.ptrLayout.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
    }

    private void showList() {
        this.ptrLayout.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    private void setEmptyText(String text) {
        ((TextView) findChildView(this.emptyView, R.id.e6)).setText(text);
    }

    private void showContent() {
        this.ptrLayout.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    private void stopRefresh() {
        if (this.ptrLayout != null)
            this.ptrLayout.refreshComplete();
    }

    private void showEmpty() {
        this.ptrLayout.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.setEmptyText("暂无评论哦~");
        // Tapping the empty view retries: it goes back to the loading view and reloads page 1.
        // Each call to showEmpty sets this listener again, replacing the earlier one.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoCommentListActivity.this.showLoading();
                PhotoCommentListActivity.this.presenter.reload();
            }
        });
    }

    //更新界面状态
    public void updateState(){
        // The view is chosen from the adapter's full item list, not from the last page received,
        // so an empty next page still leaves the list shown.
        if (this.adapter.getItems().isEmpty()) {
            this.showEmpty();
        } else {
            this.showContent();
        }

    }

    private void setBottomVisible(boolean visible) {
        // The page's bottom bar is the input bar itself (ds, handed to CommentInputBridge), which
        // shows and hides itself; there is no other bar to swap with it.
    }

    private void removeComment(int position, PhotoCommentInfo info){
        // The position comes from message 8's arg1, and the empty check runs again after removal.
        this.adapter.removeItemAt(position);
        this.adapter.notifyDataSetChanged();
        this.updateState();
    }

    private void addCommentFirst(PhotoCommentInfo info){
        // The input bar is hidden before the new comment goes to the top, so a just-posted comment
        // appears first without a reload.
        this.replyBar.hide();
        this.setBottomVisible(true);
        this.adapter.insertItem(0, info);
        this.updateState();
    }

    private void setComments(List<PhotoCommentInfo> list){
        // A null list keeps the current items, but updateState still runs.
        if (this.adapter != null && list != null) {
            this.adapter.setData(list);
        }
        this.updateState();
    }

    private void appendComments(List<PhotoCommentInfo> list){
        if (this.adapter != null && list != null) {
            this.adapter.addData(list);
        }
        this.updateState();
    }

    private void onCommentLongPress(int position){
        if (this.userId != LoginSession.getUserId()) {
            int compare = this.userId < -1L ? -1 : this.userId == -1L ? 0 : 1;
        }

        // A long press only records the comment as the reply target; it does not open the input
        // bar.
        this.replyTarget = adapter.getItem(position);
    }

    private void replyToItem(int position){
        // The target stays set after sending, so later submits still reply to it until the title
        // button clears it or another comment is tapped.
        this.replyTarget = this.adapter.getItem(position);
        // A target nicknamed Ann gives the hint 回复Ann:, and the presenter adds the same prefix to
        // the text it sends.
        String hint = String.format("回复%s:", this.replyTarget.nickName);
        this.replyBar.showWithHint(hint);
        this.setBottomVisible(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.a0t) {
            // Clearing replyTarget makes the next message 5 post a plain comment instead of a
            // reply.
            this.replyTarget = null;
            this.replyBar.show();
            this.setBottomVisible(false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // handleBack reports whether the input bar consumed the key; only then is the default
            // key handling skipped.
            boolean handled = this.replyBar.handleBack();
            if (!this.bottomBar.isShown()) {
                this.setBottomVisible(true);
            }

            if (handled) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds the activity through a weak reference, so messages that arrive after it has been
     * collected are dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<PhotoCommentListActivity> activityRef;

        public ActivityHandler(PhotoCommentListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            PhotoCommentListActivity activity = this.activityRef.get();
            if (activity != null) {
                PhotoCommentInfo info;
                switch (message.what) {
                    case 0://展示加载界面
                        activity.showLoading();
                        break;
                    case 1://展示异常界面
                        activity.showEmpty();
                        // The error text carried by message 1 replaces the default empty text that
                        // showEmpty has just set.
                        activity.setEmptyText((String) message.obj);
                        break;
                    case 2://展示数据
                        activity.showContent();
                        activity.stopRefresh();
                        activity.setComments((List) message.obj);
                        // setComments has already chosen a view from the adapter; this check
                        // decides again from the received list, so an empty first page ends on the
                        // empty view.
                        if (message.obj == null || ((List) message.obj).size() == 0) {
                            activity.showEmpty();
                        } else {
                            activity.showContent();
                        }
                        break;
                    case 3://增加数据
                        activity.showContent();
                        activity.stopRefresh();
                        // appendComments may switch to the empty view through updateState, but the
                        // next showContent always leaves the list shown.
                        activity.appendComments((List) message.obj);
                        activity.showContent();
                        break;
                    case 4://停止刷新
                        activity.stopRefresh();
                        break;
                    case 5://发送回复
                        // The text typed in the input bar is sent with the current replyTarget,
                        // which is null for a plain comment.
                        PhotoCommentPresenter commentPresenter = activity.presenter;
                        PhotoCommentInfo target = activity.replyTarget;
                        String text = (String) message.obj;
                        commentPresenter.reply(target, text);
                        break;
                    case 6:
                        // Message 6 comes from the input bar hiding itself; it is hidden again
                        // here and the bottom bar is restored.
                        activity.replyBar.hide();
                        activity.setBottomVisible(true);
                        break;
                    case 7://新增一条回复
                        info = (PhotoCommentInfo) message.obj;
                        activity.addCommentFirst(info);
                        break;
                    case 8:
                        info = (PhotoCommentInfo) message.obj;
                        // Message 8 gives the position to remove in arg1.
                        activity.removeComment(message.arg1, info);
                }
            }

        }
    }
}
