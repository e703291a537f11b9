/*
 * Lets the user pick a local image. A CursorLoader queries MediaStore for JPEG and PNG images at
 * least 200 pixels on each side, newest modified first, and bindCursor turns the rows into
 * LocalPhotoAdapter items for a three-column grid. Callers build the intent with createIntent
 * (plain pick, optional camera save path) or createCropIntent (crop with CropOptions). A picked
 * image either returns at once with result code 19 or goes to a crop screen under request 13,
 * whose data comes back as 17. The adapter's add item starts the camera; its return is cropped
 * under request 12 or returned as 18 under request 15, in each case only for RESULT_OK replies.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.adapter.LocalPhotoAdapter;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片选取
 */
public class PhotoSelectActivity extends BaseUIActivity implements LoaderManager.LoaderCallbacks<Cursor>, LocalPhotoAdapter.OnItemEventListener {
    private RecyclerView recyclerView;
    private LocalPhotoAdapter adapter;
    /**
     * Column order matters: bindCursor reads path, size, width and height at indexes 1 to 4, and
     * the _ID at 0 is not read.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };
    /**
     * Bound, in order, to the two MIME_TYPE placeholders of the selection in onCreateLoader.
     */
    private static final String[] MIME_TYPES = new String[]{"image/jpeg", "image/png"};
    private boolean multiChoose;
    private boolean needCrop;
    private TakingUserImageUtil.CropOptions cropOptions;
    private Button confirmButton;
    /**
     * readIntentExtras replaces this with the extra, which is null when absent; every use checks
     * it with TextUtils.isEmpty, so null and empty both mean the default camera path.
     */
    private String cameraSavePath = "";

    /**
     * 所有图片，选取（默认）
     */
    public static Intent createIntent(Context context, String cameraSavePath) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", false);
        // The key spelled need_corp must match readIntentExtras exactly; this intent puts no
        // crop_options.
        intent.putExtra("need_corp", false);
        intent.putExtra("camera_save_path", cameraSavePath);
        return intent;
    }

    /**
     * 裁剪
     */
    public static Intent createCropIntent(Context context, boolean multiChoose, TakingUserImageUtil.CropOptions cropOptions) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", multiChoose);
        intent.putExtra("need_corp", true);
        // CropOptions travels as a Parcelable and is read back with getParcelableExtra.
        intent.putExtra("crop_options", cropOptions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpVisible(true);
        setContentView(R.layout.lo);
        // Without storage read permission, the activity closes with a toast; finish only schedules
        // the close, so the rest of onCreate still runs.
        boolean permission = DeviceUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!permission) {//权限没开启，返回
            finish();
            ToastUtils2.showToastDuration(AppManager.getApplication(), "读写手机存储权限没有开启，请到系统设置开启权限", 0);
        }
        readIntentExtras();
        initViews();
        // Loader id 0 with no arguments; the query is built in onCreateLoader and its rows arrive
        // in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        multiChoose = intent.getBooleanExtra("multi_choose", false);
        needCrop = intent.getBooleanExtra("need_corp", false);
        cropOptions = intent.getParcelableExtra("crop_options");
        cameraSavePath = intent.getStringExtra("camera_save_path");
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.aig);
        FixedGridLayoutManager layoutManager = new FixedGridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        layoutManager.setName("PhotoSelectActivity");
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built after readIntentExtras because it takes multiChoose and needCrop.
        adapter = new LocalPhotoAdapter(this, multiChoose, needCrop);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The bar holding the confirm button is shown only in multi-choose mode.
        if (multiChoose) {
            findViewById(R.id.aih).setVisibility(View.VISIBLE);
            confirmButton = (Button) findViewById(R.id.aii);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onAddClick() {
        // The camera starts only once camera permission is granted: an empty cameraSavePath uses
        // startCamera, otherwise the path is passed on, and a missing camera activity becomes a
        // toast.
        PermissionHelper.requestCameraPermission(this, getString(R.string.afi), new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(cameraSavePath)) {
                        TakingUserImageUtil.startCamera(PhotoSelectActivity.this, needCrop);
                    } else {
                        TakingUserImageUtil.startCameraWithPath(PhotoSelectActivity.this, needCrop, false, cameraSavePath);
                    }
                } catch (ActivityNotFoundException e) {
                    ToastUtils2.showToast(PhotoSelectActivity.this, "相机启动失败，稍候重试，或检测SD卡是否可用");
                }
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onPhotoSelected(String path, long size, int maxSide) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // With crop requested, the file's URI goes to the crop screen under request 13; otherwise
        // the URI, size and maxSide return at once with result code 19.
        if (needCrop) {
            Intent intent = TakingUserImageUtil.createCropIntent(this, cropOptions);
            intent.setData(com.zaltatro.common.permission.PermissionHelper.getUriForFile(AppManager.getApplication(), new File(path)));
            startActivityForResult(intent, 13);
        } else {
            Intent data = new Intent();
            data.setData(com.zaltatro.common.permission.PermissionHelper.getUriForFile(AppManager.getApplication(), new File(path)));
            data.putExtra("key_select_size", size);
            data.putExtra("key_select_max_side", maxSide);
            finishWithResult(data, 19);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies that are not RESULT_OK are ignored and this screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12://拍照
                    // The camera pending flag must be set and the photo file must exist; the flag
                    // is cleared once the crop screen has been started.
                    if (TakingUserImageUtil.isCameraPending(this)) {
                        String path = TextUtils.isEmpty(cameraSavePath) ? TakingUserImageUtil.DEFAULT_CAMERA_PATH : cameraSavePath;
                        if (FileUtils2.exists(path)) {
                            Intent intent = TakingUserImageUtil.createCropIntent(getActivity(), cropOptions);
                            intent.setData(com.zaltatro.common.permission.PermissionHelper.getUriForFile(AppManager.getApplication(), new File(TextUtils.isEmpty(cameraSavePath) ?
                                    TakingUserImageUtil.DEFAULT_CAMERA_PATH : cameraSavePath)));
                            startActivityForResult(intent, 13);
                            TakingUserImageUtil.setCameraPending(this, false);
                        }
                    }
                    break;
                case 13:
                    // The crop screen's data is passed back unchanged.
                    finishWithResult(data, 17);
                    break;
                case 15:
                    Intent intent = new Intent();
                    // Returns the camera file's URI, using the same default-path rule as request
                    // 12.
                    intent.setData(com.zaltatro.common.permission.PermissionHelper.getUriForFile(AppManager.getApplication(), new File(TextUtils.isEmpty(cameraSavePath) ? TakingUserImageUtil.DEFAULT_CAMERA_PATH : cameraSavePath)));
                    finishWithResult(intent, 18);
                    break;
            }

        }

    }

    public void finishWithResult(Intent data, int resultCode) {
        // The custom codes 17, 18 and 19 are passed as the result code itself, so callers tell the
        // outcomes apart by that code, not by RESULT_OK.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The selection reads (MIME_TYPE = image/jpeg OR image/png) AND WIDTH >= 200 AND HEIGHT >=
        // 200; for example, a 640x180 PNG is left out.
        return new CursorLoader(this, uri, PROJECTION,
                "(" + MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?) AND " + MediaStore.Images.Media.WIDTH + " >= 200" + " AND " + MediaStore.Images.Media.HEIGHT + " >= 200",
                MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && data instanceof Cursor) {
            bindCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    private void bindCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        List<LocalPhotoAdapter.LocalPhoto> list = new ArrayList<>();
        // Rewinds before reading, since the cursor handed over may already have been moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(PROJECTION[1]));
            long size = cursor.getLong(cursor.getColumnIndex(PROJECTION[2]));
            int width = cursor.getInt(cursor.getColumnIndex(PROJECTION[3]));
            int height = cursor.getInt(cursor.getColumnIndex(PROJECTION[4]));
            LocalPhotoAdapter.LocalPhoto localPhoto = new LocalPhotoAdapter.LocalPhoto();
            localPhoto.path = path;
            localPhoto.size = size;
            localPhoto.width = width;
            localPhoto.height = height;
            list.add(localPhoto);
        }
        // An empty result leaves the adapter's current items in place.
        if (adapter != null && !list.isEmpty()) {
            adapter.setItems(list);
        }
    }


}
