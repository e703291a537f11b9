/*
 * Shows a swipeable full-screen gallery of photos handed over by start() through a static list,
 * which onCreate copies before building the pager, jumping to the requested index and scheduling
 * the bars to hide after 2 seconds. Each page selection refreshes the "n/total" title and the
 * comment count, and fetches the count from the server while it is still -1. Clicks go to deleting
 * the photo (own gallery), opening its detail page (someone else's), saving it to the device
 * gallery, opening its comments, or showing and hiding the bars. Comment counts arrive as Message2
 * events, and a successful delete is posted as one. start() must run before the activity is
 * created, since onCreate finishes at once when the static list is null.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoFullScreenAdapter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.photo.event.Message2;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoDeleteProtocol;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoFullScreenActivity extends BaseUIActivity implements
        View.OnClickListener {
    /**
     * Hand-off between start() and onCreate; it is cleared in onDestroy only when the activity is
     * finishing, so a destroyed-and-recreated instance still finds it.
     */
    private static List<PhotoInfo> sharedPhotos;
    private ViewPager viewPager;
    private PhotoFullScreenAdapter adapter;
    private View toolbar;
    private TextView discussCountView;
    private Dialog dialog = null;
    private boolean isSelf = true;// 当前照片展示环境，是否是自己
    /**
     * Stays -1 when no "UserId" extra was given, and that case is what makes isSelf true.
     */
    private long userId = -1;
    /**
     * Set while a show or hide animation runs so a second toggle is ignored until onAnimationEnd
     * clears it.
     */
    private boolean isAnimating = false;
    /**
     * Set by any click that toggles the bars, so the delayed auto-hide does not toggle them back a
     * second time.
     */
    private boolean userDismissed = false;
    /**
     * The activity's own list: deletions remove from it without touching the list passed to
     * start().
     */
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

    /**
     * The photos list is only held by reference here; onCreate copies its elements.
     */
    public static void start(Context context, long userId, int index, List<PhotoInfo> photos) {
        Intent intent = new Intent(context, PhotoFullScreenActivity.class);
        intent.putExtra("idx", index);
        intent.putExtra("UserId", userId);
        sharedPhotos = photos;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the list from start() there is nothing to page through, so the activity closes
        // immediately.
        if (sharedPhotos == null) {
            finish();
            return;
        }
        setHomeAsUpVisible(true);
        setContentView(R.layout.h3);
        Intent intent = getIntent();
        int index = intent.getIntExtra("idx", 0);
        if (intent.hasExtra("UserId"))
            userId = intent.getLongExtra("UserId", -1);
        // Passing any user id other than -1 switches the screen to viewing someone else's photos.
        isSelf = userId == -1;
        photos.addAll(sharedPhotos);
        initViews();
        initPager();
        selectPage(index);
        // Toggles the bars once after 2000 ms unless the activity is finishing or the user has
        // already toggled them.
        toolbar.postDelayed(hideBarsTask, 2000);
        setTopBarOverlay(false);
    }

    private void initViews() {
        toolbar = findViewById(R.id.a0v);
        viewPager = (ViewPager) findView(R.id.a0u);
        bindClick(R.id.a0x, this);
        discussCountView = (TextView) bindClick(R.id.a0w, this);
        initTopBar();
        initRightView();
        setTopBarLeftBackground(R.drawable.di);
    }

    private void initTopBar() {
        CustomTopBar topBar = (CustomTopBar) findView(R.id.ca);
        topBar.setBackgroundColor(getResources().getColor(R.color.ii));
    }

    private void initRightView() {
        ImageView iv = (ImageView) getLayoutInflater().inflate(
                R.layout.h5, null);
        iv.setOnClickListener(this);
        if (isSelf)
            iv.setImageResource(R.drawable.jt);
        else
            iv.setImageResource(R.drawable.k1);
        setTopRightView(iv);
    }

    private void initPager() {
        adapter = new PhotoFullScreenAdapter(this);
        viewPager.setAdapter(adapter);
        // A click on the pager falls into onClick's last branch and toggles the bars.
        viewPager.setOnClickListener(this);
        adapter.setPhotos(photos);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void selectPage(int index) {
        showPage(index, false);
    }

    /**
     * An index outside 0..size-1 is ignored. The server is asked for the comment count only when
     * forced or when the cached count is -1, meaning not fetched yet; selectPage always passes
     * false.
     */
    private void showPage(int index, boolean force) {
        if (photos == null || index < 0 || index >= photos.size())
            return;
        updateTitle(index);
        viewPager.setCurrentItem(index, false);

        PhotoInfo info = photos.get(index);
        setDiscussCount(info.discussCount);
        if (force || info.discussCount == -1)
            loadComments(info);
    }

    private void updateTitle(int index) {
        setTitle((index + 1) + "/" + photos.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a finishing activity drops the static list; a configuration change keeps it for the
        // next instance.
        if (isFinishing())
            sharedPhotos = null;
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    Runnable hideBarsTask = new Runnable() {

        @Override
        public void run() {
            if (isFinishing() || userDismissed)
                return;
            toggleBars();
        }
    };

    /**
     * Picks the hide or show animation from the toolbar's current visibility, so each call flips
     * the state; the top bar is hidden or shown together with the toolbar.
     */
    private void toggleBars() {
        if (isAnimating)
            return;
        isAnimating = true;
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }
        };
        if (toolbar.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.i);
            anim.setAnimationListener(listener);
            anim.setDuration(200);
            toolbar.setAnimation(anim);
            toolbar.setVisibility(View.GONE);
            hideTopBar();
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.a1);
            anim.setAnimationListener(listener);
            anim.setDuration(200);
            toolbar.setAnimation(anim);
            toolbar.setVisibility(View.VISIBLE);
            showTopBar();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // For own photos the a0y view asks to delete the current photo; otherwise it opens that
        // photo's detail page.
        if (id == R.id.a0y) {
            if (isSelf) {
                confirmDelete();
            } else {
                openPhotoDetail();
            }
        } else if (id == R.id.a0x) {
            savePhoto();
        } else if (id == R.id.a0w) {
            openComments();
        } else {
            // Every other view, including the pager and each page's root view, toggles the bars
            // and cancels the pending auto-hide.
            userDismissed = true;
            toggleBars();
        }
    }

    private void openComments() {
        final int index = viewPager.getCurrentItem();
        final PhotoInfo info = photos.get(index);
        if (info == null) {
            return;
        }
        // The index is passed along because comment-count updates come back keyed by photo index,
        // which updateDiscussCount uses.
        PhotoCommentListActivity.start(this, userId, info.photoId, index);
    }

    private void confirmDelete() {
        dialog = DialogUtils.showOkDialog(this,
                "确定删除这张照片？",
                "确定", "取消", new DialogUtils.ButtonListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dismissDialog();
                        // The current page is read when the user confirms, not when the dialog was
                        // opened.
                        final int index = viewPager.getCurrentItem();
                        final PhotoInfo info = photos.get(index);
                        deletePhoto(index, info);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dismissDialog();
                    }
                });
    }

    private void deletePhoto(final int position, final PhotoInfo photo) {
        if (photo == null) {
            return;
        }
        // The progress dialog goes into the shared dialog field so dismissDialog and onDestroy
        // close it.
        dialog = DialogUtils.showDefaultDialog(this);
        PhotoDeleteProtocol protocol = new PhotoDeleteProtocol(this);
        protocol.deletePhoto(photo.photoId, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A response arriving after the user left the screen is ignored.
                if (isFinishing())
                    return;
                dismissDialog();
                if (photos == null || photos.size() == 0) {
                    finish();
                    return;
                }
                // Removes by the position captured when the request started.
                photos.remove(position);
                // 257: 照片已删除
                EventBus.getDefault().post(
                        new Message2(Message2.TYPE_PHOTO_DELETED,
                                Integer.valueOf(photo.photoId)));
                adapter.setPhotos(photos);
                if (photos.size() == 0) {
                    finish();
                    return;
                }
                updateTitle(position);
                // After the removal the pager steps back one page: deleting position 2 of 5 moves
                // to position 1 and titles "2/4"; deleting position 0 stays on the first page,
                // titled "1/n".
                if (position > 0) {
                    viewPager.setCurrentItem(position - 1, false);
                    updateTitle(position - 1);
                } else {
                    updateTitle(0);
                }
            }

            @Override
            public void onNetworkError() {
                dismissDialog();
            }

            @Override
            public void onFail(Integer what, String errMsg) {
                dismissDialog();
                showToast(errMsg);
            }
        });
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Runs on every swipe so title and comment count always follow the visible page.
            selectPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void loadComments(final PhotoInfo photo) {
        PhotoCommentListProtocol protocol = new PhotoCommentListProtocol(this);
        // Only the total count from the response is used; the returned comments are ignored.
        protocol.getCommentList(photo.photoId, 1, 1, isSelf, new HttpProtocol.CountListCallback<PhotoCommentInfo>() {

            @Override
            public void onCountSuccess(int listCount,
                    List<PhotoCommentInfo> data) {
                // The count is cached on the PhotoInfo even if the user has moved on, so returning
                // to that page needs no new request.
                photo.discussCount = listCount;
                int index = PhotoFullScreenActivity.this.viewPager.getCurrentItem();
                PhotoInfo currentPhoto = photos.get(index);
                // The response may arrive after a swipe; the label is updated only if the same
                // photo is still shown.
                if (photo.photoId != currentPhoto.photoId)
                    return;
                setDiscussCount(photo.discussCount);
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer what, String errMsg) {
            }
        });
    }

    private void setDiscussCount(int discussCount) {
        // Zero and the unfetched -1 both show an empty label instead of a number.
        discussCountView.setText(discussCount > 0 ? discussCount + "" : "");
    }

    private void openPhotoDetail() {
        final int index = viewPager.getCurrentItem();
        PageNavigator.openReserved((Context) this, photos.get(index).photoId);
    }

    private void savePhoto() {
        // Without mounted external storage there is nowhere to write the file, so saving stops
        // with a message.
        if (!DeviceUtils.isSdCardMounted()) {
            showLongToast("无法保存，未检测到SdCard");
            return;
        }
        final int index = viewPager.getCurrentItem();
        final PhotoInfo info = photos.get(index);
        if (info != null && !TextUtils.isEmpty(info.url))
            getImageLoader().loadImage(info.url, new ImageLoadListener() {

                @Override
                public void onLoadingStarted(String url, View view) {
                }

                @Override
                public void onLoadingFailed(String url, View view, String reason) {
                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                    saveBitmap(bitmap);
                }
            });
    }

    private void saveBitmap(Bitmap bitmap) {
        // A null or recycled bitmap cannot be compressed, so nothing is written.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final String path = buildSavePath();
        if (BitmapUtil.saveToFile(bitmap, path,
                Bitmap.CompressFormat.JPEG, 100)) {
            BitmapUtil.notifyMediaScanner(this, path);
            showLongToast("成功保存到相册");
        }
    }

    /**
     * Uses the system gallery directory, or AppConfig.userImageDir when that is empty, and creates
     * it if missing. If the last dot comes after the last slash the path is taken as a file and
     * its parent is used: "/a/b.c" gives "/a". The file name is the current time as
     * yyyy-MM-dd_HH-mm-ss with ".jpg".
     */
    private String buildSavePath() {
        String gallery = DeviceUtils.getGalleryDirectory(this);
        if (TextUtils.isEmpty(gallery)) {
            gallery = AppConfig.userImageDir;
        }
        File imageDir = new File(gallery);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        String dir = gallery;

        int dotIndex = gallery.lastIndexOf(".");
        int gpIndex = gallery.lastIndexOf("/");
        if (gpIndex < dotIndex) {
            dir = imageDir.getParent();
        }
        String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA)
                .format(new Date());
        // The File round trip normalises the path, and a trailing slash is then added so the file
        // name can be appended.
        dir = new File(dir).getPath();
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        return dir + date + ".jpg";
    }

    /**
     * EventBus delivers Message2 events to this method on the main thread, so the views can be
     * updated directly.
     */
    public void onEventMainThread(Message2 message) {
        if (message == null)
            return;
        if (message.what == Message2.TYPE_COMMENT_COUNT) {// 评论数改变
            // The payload is an IntPair of photo index first and new comment count second.
            IntPair pair = (IntPair) message.obj;
            updateDiscussCount(((Integer) pair.getFirst()).intValue(), ((Integer) pair.getSecond()).intValue());
        }
    }

    /**
     * 更新评论数
     * 
     * @param index 照片序号
     * @param discussCount 评论数
     */
    private void updateDiscussCount(int index, int discussCount) {
        // Indexes outside 0..size-1 are dropped, for instance after the photo at that position was
        // deleted.
        if (photos == null || index < 0 || index >= photos.size()) {
            return;
        }
        PhotoInfo info = photos.get(index);
        // The count is stored on the PhotoInfo and shown at once, even when that photo is not the
        // one on screen.
        info.discussCount = discussCount;
        setDiscussCount(info.discussCount);
    }
}
