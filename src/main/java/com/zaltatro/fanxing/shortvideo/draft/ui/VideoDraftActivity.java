/*
 * Draft box screen. It shows the grouped draft list in a RecyclerView and routes the adapter
 * actions (delete, edit, re-shoot a group) and the top-right clear view to DraftPresenter. It
 * implements View2 so the presenter can drive loading dialogs, list contents and the broken-draft
 * prompt. Reloads go through DraftListHelper, whose sendPageRequest asks the presenter for drafts,
 * and showDrafts then reports the load as finished. Draft events either reload at once or set a
 * flag that makes every later onResume reload.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.draft.adapter.VideoDraftAdapter;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 草稿箱
 */
public class VideoDraftActivity extends BaseUIActivity implements View.OnClickListener, VideoDraftAdapter.DraftActionListener, DraftContract.View2 {

    private DraftContract.Presenter presenter;

    private RecyclerView draftList;/**草稿 */
    private VideoDraftAdapter adapter;
    private Dialog loadingDialog;
    private WeakHandler handler;
    private View emptyView;

    /**
     * Set only by a TYPE_RELOAD event and never cleared, so once it is true, each following
     * onResume reloads the list.
     */
    boolean pendingReload = false;

    /**
     * Keeps only a weak reference to the activity, so a queued message does not hold it in memory;
     * handleMessage adds no behaviour of its own.
     */
    static class WeakHandler extends Handler {

        private WeakReference<VideoDraftActivity> activityRef;

        public WeakHandler(VideoDraftActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private DraftListHelper listHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jv);
        // DraftPresenter casts its view to Activity, so it must be built from this activity. It is
        // also registered as a listener with the frame manager.
        presenter = new DraftPresenter(this);
        getFrameManager().addListener(presenter);
        handler = new WeakHandler(this);
        initViews();
    }

    private void initViews() {
        setTitle("草稿箱");
        addHeaderView();

        emptyView = findViewById(R.id.a88);
        listHelper = new DraftListHelper(this);
        listHelper.setPullLayoutId(R.id.e4);
        // The same id names the pull layout and the content the state view covers; the list is the
        // pull layout's first child.
        listHelper.setContentId(R.id.e4);
        listHelper.setView(getContentContainer());
        draftList = (RecyclerView)listHelper.getContentView();
        draftList.setHasFixedSize(true);
        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(this, 1, false);
        draftList.setLayoutManager(layoutManager);

        adapter = new VideoDraftAdapter(this, this);
        draftList.setAdapter(adapter);

        // Initial load goes through the list helper, whose sendPageRequest override asks the
        // presenter for drafts.
        reloadDrafts();
    }

    private void addHeaderView() {
        View clearView = getLayoutInflater().inflate(R.layout.jw,null);
        clearView.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the header view a right margin of 10 dp, converted to pixels for this device.
        params.rightMargin = DeviceUtils.dpToPx(this, 10.0F);
        params.gravity = Gravity.CENTER;
        addTopRightView(clearView, params);
    }


    @Override
    public void onDelete(final VideoDraft draft) {
        // Deletion starts only after the user confirms; both buttons dismiss the dialog first.
        DialogUtils.showTwoButtonDialog(this, null, "确定要删除你千幸万苦拍摄的视频吗", "确定", "取消", new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                presenter.deleteDraft(draft);
            }

            @Override
            public void onNegative(DialogInterface dialog) { dialog.dismiss(); }
        });
    }

    @Override
    public void onItemClick(VideoDraft draft) {
        // Tapping a draft edits it, while onGroupShoot re-shoots using the group's audio through
        // openDraft.
        presenter.editDraft(this, draft);
    }

    @Override
    public void onGroupShoot(VideoDraft draft) {
        presenter.openDraft(this,draft);
    }

    @Override
    public void showBrokenDialog(final VideoDraft session) {
        DialogUtils.showTwoButtonDialog(this,
                null, "当前草稿已经损坏，是否删除",
                "确定",
                "取消",
                new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        presenter.deleteDraft(session);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void showDrafts(List<VideoDraft> drafts) {
        // A null or empty list takes the empty path, which clears the adapter instead of leaving
        // old rows on screen.
        if (drafts != null && !drafts.isEmpty()) {
            adapter.clear();
            adapter.addData(drafts);
            adapter.notifyDataSetChanged();
        } else showEmpty();
        // Both branches end by reporting a successful load to the helper, using its own page size
        // and the current time.
        listHelper.onLoadSuccess(listHelper.getPageSize(), false, System.currentTimeMillis());
    }

    @Override
    public void onDraftDeleted() {
        // Reloads the whole list, so the presenter rebuilds the group headers and their order.
        reloadDrafts();
    }

    public void showEmpty() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        listHelper.onLoadSuccess(listHelper.getPageSize(), false, System.currentTimeMillis());
    }

    ////////////////////////////DraftContract.View2//////////////////////////////

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading(String msg) {
        // Dismisses any dialog still showing first, so loadingDialog only ever tracks one dialog.
        hideLoading();
        loadingDialog = DialogUtils.showMessage(this, msg);
    }

    @Override
    public void reloadDrafts() {
        // Does nothing until initViews has created the helper.
        if (listHelper != null)
            listHelper.refresh(true);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on view aay are handled; after confirmation, they clear every draft through
        // the presenter.
        if (v.getId() == R.id.aay) {
            // isEmpty() returns true when the adapter is null or empty, so this branch handles
            // the empty draft box and shows the empty toast.
            if (listHelper == null || listHelper.isEmpty()) {
                ToastUtils2.show(this, "草稿箱是空的哦");
                return;
            }

            DialogUtils.showTwoButtonDialog(this,
                    null, "确定要清空草稿箱里的所有视频吗",
                    "确定",
                    "取消",
                    new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            presenter.clearAllDrafts();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's onDestroy releases its audio and record-entry helpers.
        if (presenter != null) presenter.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReload) {
            reloadDrafts();
        }
    }

    public void onEventMainThread(DraftEvent event) {
        // TYPE_LOAD reloads immediately through onDraftDeleted, and TYPE_RELOAD defers the reload
        // to onResume. TYPE_CHANGE and any other code are ignored.
        if (event.type == DraftEvent.TYPE_LOAD) {
            onDraftDeleted();
        } else if (event.type == DraftEvent.TYPE_RELOAD) {
            pendingReload = true;
        }
    }

    /**
     * Declared as an inner class so it can reach the activity's presenter, adapter and emptyView.
     */
    public class DraftListHelper extends AbsPageDelegate {

        public DraftListHelper(Activity activity) {
            super(activity);
        }

        @Override
        protected void sendPageRequest(LoadingPage page) {
            presenter.loadDrafts();
        }

        @Override
        protected boolean isEmpty() {
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showError() {
            super.showError();
            // After the base error display, hides emptyView so only the error state is visible.
            emptyView.setVisibility(View.GONE);
        }
    }
}
