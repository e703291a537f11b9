/*
 * Walks the user through taking three identity images, uploads each one, and then submits them
 * with the name, card number and token passed in by the launching intent. Tapping an image
 * launches the image-taking page with a request code for that slot: 0 for front, 1 for back, 16
 * for handheld. The result comes back through onActivityResult and is decoded to a bitmap, then
 * uploaded. A successful upload stores the returned path in that slot's field and shows a preview.
 * The submit button stays disabled until all three path fields are non-empty, and the submit
 * response decides whether to finish the screen, alert or toast.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.account.PhotoUploader;
import com.zaltatro.fanxing.core.protocol.auth.PeopleAuthProtocol;
import com.zaltatro.fanxing.shortvideo.event.ShortVideoEvent;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;

import de.greenrobot.event.EventBus;

public class PeopleAuthActivity extends BaseUIActivity implements View.OnClickListener {

    private ImageView frontImage, backImage, handheldImage;
    private TextView submitButton;
    /**
     * Each holds the absPath returned by a successful upload for its slot and stays null until
     * then; a later upload to the same slot overwrites it.
     */
    private String frontImagePath, backImagePath, handheldImagePath;
    /**
     * Read from intent extras in onCreate and passed unchanged to the protocol; getStringExtra
     * gives null for a missing extra.
     */
    private String realName, cardNo, token;
    /**
     * Created on the first showLoading(true) and reused for every later show and dismiss.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        enableTitleBar(true);
        setContentView(R.layout.lm);
        initViews();
        realName = getIntent().getStringExtra("name");
        cardNo = getIntent().getStringExtra("cardNo");
        token = getIntent().getStringExtra("token");
    }

    private void initViews() {
        setTitle("上传证件");
        frontImage = (ImageView) findView(R.id.ahs);
        backImage = (ImageView) findView(R.id.aht);
        handheldImage = (ImageView) findView(R.id.ahu);
        submitButton = (TextView) findView(R.id.ahv);
        // Only updateSubmitState enables it, after all three uploads have returned paths.
        submitButton.setEnabled(false);
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        handheldImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same free-crop options apply to all three slots, and they are built even when the
        // submit button is the one tapped.
        TakingUserImageUtil.CropOptions options = TakingUserImageUtil.getFreeCropOptions(this);
        switch (v.getId()) {
            case R.id.ahs:
                // The request code is returned as requestCode in onActivityResult, and there it
                // selects which preview and path field the upload fills.
                PageLauncher.startTakingImage(this, 0, false, options);
                break;
            case R.id.aht:
                PageLauncher.startTakingImage(this, 1, false, options);
                break;
            case R.id.ahu:
                PageLauncher.startTakingImage(this, 16, false, options);
                break;
            case R.id.ahv:
                // Reachable only while the button is enabled, so at this point all three path
                // fields are non-empty.
                submitAuth();
                break;
        }
    }

    private void submitAuth() {
        showLoading(true);
        PeopleAuthProtocol protocol = new PeopleAuthProtocol(this);

        protocol.submit(realName, cardNo, token, frontImagePath, backImagePath, handheldImagePath, new PeopleAuthProtocol.Callback() {
            @Override
            public void onSuccess(int status, String msg, boolean isPass) {
                // Skips the UI work when the response arrives after the activity has begun
                // finishing.
                if (!isFinishing()) {
                    showLoading(false);
                    // Status 0 with isPass shows a tip, posts event 3 and closes the screen;
                    // status 0 without isPass only toasts the message.
                    if (status == 0) {
                        if (isPass) {
                            PageLauncher.showTip(getActivity(), msg, true, 1);
                            EventBus.getDefault().post(new ShortVideoEvent(3));
                            finish();
                        } else {
                            ToastUtils.show(getApplicationContext(), msg);
                        }
                    } else if (status == 10002 || status == 10003) {
                        // These two statuses show the server message in a modal alert; every other
                        // non-zero status falls through to a toast.
                        DialogUtil.showAlert(getActivity(), "提示", msg, "确定", null);
                    } else {
                        ToastUtils.show(getApplicationContext(), msg);
                    }
                }
            }

            @Override
            public void onFail(Integer code, String message, String errorTYpe) {
                showLoading(false);
                // Hides the loader and shows a fixed message whatever the code or error type.
                ToastUtils.show(getApplicationContext(), "提交失败");
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 17 is handled, so a cancelled or other result leaves all slots
        // unchanged.
        if (resultCode == 17) {
            handleImageResult(requestCode, data);
        }
    }

    private void handleImageResult(final int requestCode, Intent data) {
        if (data != null) {
            String action = data.getAction();
            Bitmap bm = null;
            // Two delivery forms are handled: the "inline-data" action carries the bitmap in the
            // extras under "data", and any other action is parsed as a URI and decoded through
            // MediaStore. A decode exception is logged and bm stays null.
            if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                bm = (Bitmap) data.getExtras().get("data");
            } else {
                try {
                    Uri uri = Uri.parse(action);
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                } catch (Exception exception) {
                    FxLogger.error(exception.getMessage());
                }
            }
            // A final copy lets the upload callback reuse the same bitmap for the preview.
            final Bitmap newImg = bm;

            PhotoUploader uploadHelper = new PhotoUploader(this);
            uploadHelper.uploadBitmap("ccuseralbum", newImg, true, true, new PhotoUploader.UploadCallback() {
                @Override
                public void onSuccess(String name, String absPath, long fileSize) {
                    // An empty path counts as no upload: the slot keeps its previous state and the
                    // submit state is not re-checked.
                    if (!TextUtils.isEmpty(absPath)) {
                        switch (requestCode) {
                            case 0:
                                frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // The preview gets 5dp rounded corners, converted to pixels for
                                // the current display.
                                frontImage.setImageBitmap(BitmapUtil.toRoundCorner(newImg, DisplayUtil.dip2px(getApplicationContext(), 5.0F)));
                                frontImagePath = absPath;
                                break;
                            case 1:
                                backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                backImage.setImageBitmap(BitmapUtil.toRoundCorner(newImg, DisplayUtil.dip2px(getApplicationContext(), 5.0F)));
                                backImagePath = absPath;
                                break;
                            case 16:
                                handheldImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                handheldImage.setImageBitmap(BitmapUtil.toRoundCorner(newImg, DisplayUtil.dip2px(getApplicationContext(), 5.0F)));
                                handheldImagePath = absPath;
                                break;
                        }
                        // Re-checked after every successful slot upload, so the button turns on
                        // with the third distinct slot filled.
                        updateSubmitState();
                    }
                }

                @Override
                public void onFailure(Integer errorCode, String errorMessage) {
                    // The slot keeps any earlier path and preview, so a previous successful upload
                    // still counts toward enabling submit.
                    ToastUtils.show(getApplicationContext(), "上传图片失败");
                }
            });
        }
    }

    private void updateSubmitState() {
        // A null or empty path in any slot keeps submission blocked.
        if (TextUtils.isEmpty(frontImagePath) || TextUtils.isEmpty(backImagePath) || TextUtils.isEmpty(handheldImagePath)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Hiding only dismisses the dialog and keeps the instance, so the next show reuses it rather
     * than creating another.
     */
    private void showLoading(boolean isShowing) {
        if (isShowing) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.showLoadingDialog(this);
            } else {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

}
