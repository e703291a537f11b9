/*
 * Shows a paged three-column grid of album photos: the user's own when the intent has no user_id
 * (or -1), otherwise another user's album, read-only. PhotoPageLoader requests pages through
 * UserPhotoListProtocol and fills PhotoGridAdapter, and the scroll listener asks for the next page
 * once the end of the grid is reached. For the own album, the bottom bar opens photo selection,
 * PhotoImagePicker hands the chosen image to onImageReady, PhotoUploader uploads it, and
 * PhotoAddProtocol registers it before the list refreshes. Tapping a photo asks for confirmation
 * and deletes it through PhotoDeleteProtocol; the deleting flag blocks a second delete until the
 * first one answers, and Message2 events carry additions and deletions between pages.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.page.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoGridLayoutManager;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoImagePicker;
import com.zaltatro.fanxing.core.modul.photo.event.Message2;
import com.zaltatro.fanxing.core.modul.user.account.PhotoUploader;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoAddProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoDeleteProtocol;
import com.zaltatro.fanxing.core.protocol.photo.UserPhotoListProtocol;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FileUtils2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片列表
 */
public class PhotoListActivity extends BaseUIActivity implements PhotoGridAdapter.OnPhotoClickListener, PhotoImagePicker.OnImageSelectedListener, PhotoUploader.UploadCallback {
    private static final String TAG = PhotoListActivity.class.getSimpleName();
    /**
     * Kept so the scroll listener can read the item count and last visible position; it stays null
     * until setupRecyclerView runs, which the listener checks.
     */
    private GridLayoutManager layoutManager;
    private PhotoGridAdapter adapter;
    /**
     * Created only for the own album and null otherwise, which is why onDestroy and
     * onActivityResult test it before use.
     */
    private PhotoImagePicker photoPicker;
    private PhotoPageLoader pageLoader;
    /**
     * Created only for the own album, so hideEditButton and showEditButton check it for null
     * before touching it.
     */
    private TextView editButton;
    private View editBar;
    /**
     * True while the grid is in select mode: the button then reads 完成, the bottom bar is hidden,
     * and the show/hide helpers leave the button alone.
     */
    private boolean editMode;
    /**
     * 是否正在删除图片
     */
    private boolean deleting;
    /**
     * Progress dialog for the pending delete; each delete callback that runs on a live activity
     * closes it through dismissProgressDialog.
     */
    private Dialog progressDialog;

    private boolean ownPhotos = true;
    /**
     * Stays -1 when the intent has no user_id extra, and onCreate takes -1 to mean the user's own
     * album.
     */
    private long userId = -1;

    @Override
    protected void onDestroy() {
        if (photoPicker != null) {
            photoPicker.dismissProgress();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpVisible(true);
        setContentView(R.layout.gz);
        if (getIntent().hasExtra("user_id")) {
            userId = getIntent().getLongExtra("user_id", -1);
        }
        // A user_id extra of -1 counts as no extra, so both give the own album with edit button,
        // bottom bar and picker.
        ownPhotos = userId == -1;
        if (ownPhotos) {
            adapter = new PhotoGridAdapter(this);
            initEditButton();
            initBottomBar();
            photoPicker = new PhotoImagePicker(this);
            photoPicker.setCallback(this);
        } else {
            adapter = new PhotoGridAdapter(this, userId);
        }
        adapter.setOnPhotoClickListener(this);
        // The loader has to exist before setupRecyclerView, which takes the loader's content view
        // as the RecyclerView and attaches the adapter created above.
        pageLoader = new PhotoPageLoader(this);
        pageLoader.setPullLayoutId(R.id.e4);
        pageLoader.setContentId(R.id.e4);
        pageLoader.setView(findViewById(R.id.fo));
        // The loader shows its fail text for a first page without photos: an album with none reads as empty.
        pageLoader.getStateHelper().setFailText(getString(R.string.bh));
        setupRecyclerView();
        pageLoader.refresh(ownPhotos);
    }

    /**
     * A tap on this control, outside the 500 ms throttle window, opens the photo picker (request
     * 16, which photoPicker answers in onActivityResult).
     */
    private void initBottomBar() {
        editBar = findView(R.id.ahw);
        editBar.setVisibility(View.VISIBLE);
        findView(R.id.ahx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActionThrottle.tryAcquire500ms()) {
                    return;
                }
                PageNavigator.openPhotoSelect(PhotoListActivity.this, 16, TakingUserImageUtil.getPhotoConfig());
            }
        });
    }

    private void initEditButton() {
        editButton = new TextView(this);
        editButton.setTextColor(getResources().getColor(R.color.e2));
        editButton.setPadding(0, 0, DeviceUtils.dpToPx(this, 10.0F), 0);
        editButton.setTextSize(14);
        editButton.setText("编辑");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same throttle as the bottom bar, so a quick double tap cannot switch edit
                // mode on and straight back off.
                if (!ActionThrottle.tryAcquire500ms()) {
                    return;
                }
                toggleEditMode();
            }
        });
        setTopRightView(editButton);
    }

    //没有照片时把编辑按钮隐藏
    public void hideEditButton() {
        // While in edit mode the button stays visible, so the user can still tap 完成 to leave that
        // mode.
        if (editButton != null && !editMode) {
            editButton.setVisibility(View.GONE);
        }
    }

    //有照片时把编辑按钮显示
    public void showEditButton() {
        if (editButton != null && !editMode) {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    private void toggleEditMode() {
        // Keeps button text, bottom bar visibility and adapter select mode in step; editBar is set
        // only for the own album, the only case with an edit button to call this.
        editMode = !editMode;
        editButton.setText(editMode ? "完成" : "编辑");
        editBar.setVisibility(editMode ? View.GONE : View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectMode(editMode);
        }
    }

    private void setupRecyclerView() {
        // Three columns; CommentSpanSizeLookup receives the same span count of 3, so both numbers
        // have to change together.
        GridLayoutManager layoutManager = new PhotoGridLayoutManager(this.getActivity(), 3, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new PhotoGridLayoutManager.CommentSpanSizeLookup(adapter, 3));
        this.layoutManager = layoutManager;
        RecyclerView recyclerView = (RecyclerView) pageLoader.getContentView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Runs on every scroll state change; nothing happens before the layout manager is set
            // or when the loader reports no further pages.
            if (layoutManager == null) {
                return;
            }
            if (!pageLoader.getCanLoadMore()) {
                return;
            }
            int totalItems = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // The next page is requested only when the last item is visible and there is more than
            // one item: with 28 items, a last visible position of 27 loads more, and 26 does not.
            if (totalItems > 1 && lastVisibleItem >= totalItems - 1) {
                pageLoader.loadNextPage(true);
            }
        }
    };

    private class PhotoPageLoader extends AbsPageDelegate {
        public PhotoPageLoader(BaseActivity activity) {
            super(activity, 28);
        }

        @Override
        public boolean isRefreshable() {
            // Refreshes stop once the activity is finishing.
            return !isFinishing();
        }

        @Override
        protected boolean isEmpty() {
            // No adapter, or an adapter with no photos, is reported to AbsPageDelegate as empty.
            return adapter == null || adapter.getPhotoCount() == 0;
        }

        @Override
        protected void onLoadEmpty(boolean isRefresh) {
            if (isFinishing()) {
                return;
            }
            // An empty later page only shows the 最后一页了 toast; an empty refresh shows no toast
            // here.
            if (!isRefresh) {
                showToast("最后一页了");
            }
        }

        @Override
        protected void sendPageRequest(final LoadingPage loadingPage) {
            final HttpProtocol.CountListCallback<PhotoInfo> callback = new HttpProtocol.CountListCallback<PhotoInfo>() {

                private boolean shouldStop() {
                    // Replies for a page marked stale, or arriving after the activity is
                    // finishing, are dropped, so an old reply cannot overwrite a newer list.
                    return isFinishing() || loadingPage.getStale();
                }

                @Override
                public void onCountSuccess(int totalCount, List<PhotoInfo> modelList) {
                    if (shouldStop()) {
                        return;
                    }
                    // Copied so that duplicates can be removed without changing the list the
                    // protocol handed over.
                    final List<PhotoInfo> list = new ArrayList<PhotoInfo>(modelList);
                    if (!loadingPage.isFirstPage()) {
                        // Later pages drop any photo whose photoId is already in the adapter: with
                        // 1, 2 and 3 shown, a page of 3 and 4 appends only 4. Null entries are
                        // skipped both when indexing and when checking.
                        if (list.size() > 0) {
                            // check repetition
                            Map<Integer, PhotoInfo> existMap = new HashMap<Integer, PhotoInfo>();
                            for (PhotoInfo photo : adapter.getPhotos()) {
                                if (photo != null) {
                                    existMap.put(photo.photoId, photo);
                                }
                            }
                            Iterator<PhotoInfo> it = list.iterator();
                            while (it.hasNext()) {
                                PhotoInfo photo = it.next();
                                if (photo == null) {
                                    continue;
                                }
                                if (existMap.containsKey(photo.photoId)) {
                                    it.remove();
                                }
                            }
                        }
                        adapter.addPhotos(list);
                    } else {
                        // The first page replaces the whole list and sets the edit button from
                        // totalCount: it is hidden at 0 and shown otherwise.
                        if (!isFinishing()) {
                            //没有照片时把编辑按钮隐藏
                            if (totalCount == 0) {
                                ((PhotoListActivity) getActivity()).hideEditButton();
                            } else {//有照片时把编辑按钮显示
                                ((PhotoListActivity) getActivity()).showEditButton();
                            }
                        }
                        adapter.setPhotos(list);
                    }
                    // Reports the server's page size, not the deduplicated count, so a page of 28
                    // with two duplicates still counts as 28 for paging.
                    onLoadSuccess(modelList.size(), this.isFromCache(), this.getLastUpdateTime());
                }

                @Override
                public void onNetworkError() {
                    if (shouldStop()) {
                        return;
                    }
                    showToastRes(R.string.bm);
                    // A network error only shows a toast and calls restoreState; onRequestError is
                    // not reached on this path.
                    restoreState();
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (shouldStop()) {
                        return;
                    }
                    // Replies from cache fail without a toast; only a live failure that carries a
                    // message shows one, and onRequestError runs either way.
                    if (!isFromCache() && !TextUtils.isEmpty(errorMessage)) {
                        showToast(errorMessage);
                    }
                    onRequestError(this.isFromCache(), errorCode, errorMessage);
                }

            };
            UserPhotoListProtocol protocol = new UserPhotoListProtocol(getActivity());
            // The own album needs no id; another user's album sends userId along with the same
            // page and size.
            if (ownPhotos) {
                protocol.getSelfPhotoList(loadingPage.getRefresh(), loadingPage.getPage(), loadingPage.getSize(),
                        callback);
            } else {
                protocol.getUserPhotoList(loadingPage.getRefresh(), userId, loadingPage.getPage(), loadingPage.getSize(), callback);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoPicker != null) {
            // Forwards results to the picker, which answers the selection request 16; for another
            // user's album there is no picker, so results go no further.
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImageReady(Bitmap bitmap, Uri uri) {
        PhotoUploader uploader = new PhotoUploader(this);
        // A live bitmap is uploaded first; a null or recycled bitmap falls back to the file at the
        // uri's path, and with neither nothing is uploaded.
        if (bitmap != null && !bitmap.isRecycled()) {
            uploader.uploadBitmap("ccuseralbum", bitmap, true, true, this);
        } else if (uri != null) {
            uploader.uploadFile("ccuseralbum", new File(uri.getPath()), true, true, this);
        }
    }

    @Override
    public void onSuccess(String path, String hash, long fileSize) {
        // Without a hash there is nothing to register, so the upload result is dropped silently.
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        String name = FileUtils2.getFileName(hash);
        // Registers the uploaded file under a name derived from the hash, with the size cast to
        // int; only a successful registration refreshes the list.
        new PhotoAddProtocol(this).addPhoto(name, hash, (int) fileSize, new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String json) {
                // 通知其他页面照片已添加，并刷新列表
                EventBus.getDefault().post(new Message2(Message2.TYPE_PHOTO_ADDED));
                pageLoader.refresh(true);
            }

            @Override
            public void onNetworkError() {
                showLongToast("网络好像有问题，上传失败");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                showLongToast("上传相片失败");
            }


        });
    }

    @Override
    public void onFailure(Integer errorCode, String errorMessage) {
        // Covers a failed upload; a failure to register after a good upload is reported inside
        // onSuccess instead.
        showToast("上传相片失败");
    }

    /**
     * Follows greenrobot EventBus's onEventMainThread naming, so Message2 posts arrive on the main
     * thread. Only TYPE_PHOTO_DELETED is acted on; other types, including the TYPE_PHOTO_ADDED
     * this class posts, are ignored.
     */
    public void onEventMainThread(Message2 msg) {
        if (msg == null) {
            return;
        }
        // 照片被删除，obj 为照片 id
        if (msg.what == Message2.TYPE_PHOTO_DELETED) {
            if (adapter == null) {
                return;
            }
            if (msg.obj == null) {
                return;
            }
            List<PhotoInfo> list = adapter.getPhotos();
            if (list == null) {
                return;
            }
            // obj must be an Integer photo id; the first photo with that id is removed from the
            // adapter's own list in place, and then the grid is redrawn.
            int photoId = (Integer) msg.obj;
            Iterator<PhotoInfo> it = list.iterator();
            while (it.hasNext()) {
                PhotoInfo photo = it.next();
                if (photo.photoId == photoId) {
                    it.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // When the list is emptied, the edit button is hidden (unless in edit mode) and the
            // loader's empty state is shown.
            if (adapter.getPhotoCount() == 0) {
                hideEditButton();
                pageLoader.getStateHelper().showEmpty();
            }
        }
    }

    @Override
    public void onPhotoClick(final int position) {
        // An empty list and any out-of-range position are rejected before the list is indexed.
        if (adapter == null || adapter.getPhotoCount() == 0 || position < 0 || position >= adapter.getPhotoCount()) {
            return;
        }
        // Only one delete runs at a time; the callbacks in deletePhoto clear the flag.
        if (deleting) {
            showToast("正在执行删除中,请稍候操作!");
            return;
        }
        FxLogger.debug(TAG, "删除 item -> %d", position);
        // Photo and position are captured now, because the delete runs only later, from the
        // dialog's positive button.
        final PhotoInfo photo = adapter.getPhotos().get(position);
        final int deletePosition = position;
        DialogUtils.showOkDialog(this, "确定删除这张照片？", "确定", "取消", new DialogUtils.ButtonListener() {

            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                deletePhoto(deletePosition, photo);
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private void deletePhoto(final int position, PhotoInfo photo) {
        if (photo == null) {
            return;
        }
        // Set, and a progress dialog shown, before the request; every callback that runs on a live
        // activity clears the flag and closes the dialog.
        deleting = true;
        progressDialog = DialogUtils.showDefaultDialog(this);
        PhotoDeleteProtocol protocol = new PhotoDeleteProtocol(this);
        protocol.deletePhoto(photo.photoId, new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String json) {
                if (isFinishing()) {
                    return;
                }
                // Removes by the position captured at click time, then redraws the grid.
                adapter.getPhotos().remove(position);
                adapter.notifyDataSetChanged();
                if (adapter.getPhotoCount() == 0) {
                    // Toggling first clears editMode when the last photo went while in edit mode;
                    // without it, hideEditButton's !editMode check would leave the button showing.
                    toggleEditMode();
                    hideEditButton();
                }
                deleting = false;
                if (adapter.getPhotoCount() == 0) {
                    pageLoader.getStateHelper().showEmpty();
                }
                dismissProgressDialog();
            }

            @Override
            public void onNetworkError() {
                if (isFinishing()) {
                    return;
                }
                deleting = false;
                dismissProgressDialog();
                showToastRes(R.string.t2);
            }

            @Override
            public void onFail(Integer err, String msg) {
                if (isFinishing()) {
                    return;
                }
                deleting = false;
                dismissProgressDialog();
                showToast(msg);
            }
        });

    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
