/*
 * Collects a feedback or appeal report (description text, contact text and up to a list of photos)
 * and submits it to one of three server endpoints, chosen by the feedback type read from the
 * launching intent. Photos are picked through PageNavigator and PhotoImagePicker, kept in
 * selectedPhotos and shown by FeedbackPhotoAdapter. On submit, validateAndSubmit calls
 * uploadPendingPhotos; if every photo already has an upload status of 1 it joins the URLs and
 * calls checkAndSubmit directly. Otherwise uploads run asynchronously and each finished upload
 * calls onPhotoUploadFinished, which submits once uploadingCount falls back to zero.
 * selectedPhotos, currentPhotoIndex, uploadingCount and the single loading dialog are shared
 * across these callbacks.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoImagePicker;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackPhotoAdapter;
import com.zaltatro.fanxing.modul.setting.upload.ImagePathResolver;
import com.zaltatro.fanxing.modul.setting.upload.ReportUploader;
import com.zaltatro.fanxing.modul.setting.protocol.AppealRequest;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DKFeedBackActivity extends BaseUIActivity implements View.OnClickListener {

    private EditText contentEdit;
    private TextView wordCountView;
    private ImageView addPhotoView;
    private EditText contactEdit;

    private TextView photoCountView;
    private Button submitButton;

    /**
     * Used here only to build the "/140" label next to the live character count; nothing in this
     * class cuts input at this length.
     */
    private int maxTextLength = 140;

    /**
     * 提交类型：3、4 为问题反馈，其余为意见反馈
     */
    private int feedbackType;
    /**
     * Read from KEY_FROM_SOURCE with a default of -1; nothing else in this class reads it after
     * that.
     */
    private int fromSource;
    private String originVideoId;
    private String videoId;
    private View successView;
    private ViewStub successStub;
    private TextView uploadTipView;
    private TextView titleView;

    /**
     * Builds an intent for the general feedback mode (type 1) without starting it, so the caller
     * chooses how to launch it. No video ids are attached, so both id fields stay null.
     */
    public static Intent createIntent(Context context, int fromSource) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra("KEY_FEEDBACK_TYPE", 1);

        return intent;
    }

    /**
     * Launches the appeal mode (type 4) with the two ids attached. A non-Activity context has no
     * task to start into, so Android requires FLAG_ACTIVITY_NEW_TASK in that case.
     */
    public static void startFeedback(Context context, int fromSource,String roomId,String originRommId) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra("KEY_FEEDBACK_TYPE", 4);
        intent.putExtra("KEY_FEEDBACK_VIDEOID", roomId);
        intent.putExtra("KEY_FEEDBACK_ORIGIN_VIDEOID", originRommId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh);
        setHomeAsUpVisible(true);
        // The extras must be read before initViews, because initViews picks the title and upload
        // hint from feedbackType.
        readIntentExtras();
        initViews();
        // Needs photoCountView and photoAdapter, so it can only run after initViews; with the list
        // still empty it shows "0".
        refreshPhotoCount();
        photoPicker = new PhotoImagePicker(this);
        photoPicker.setCallback(new PhotoImagePicker.OnImageSelectedListener() {
            @Override
            public void onImageReady(Bitmap src, Uri srcUri) {
                hideKeyboard();
                if ((src == null || src.isRecycled()) && srcUri == null) {
                    ToastUtils2.showToast(getActivity(), "选择图片失败");
                    return;
                }
                // A valid index replaces the photo the user tapped; an index at or past the end of
                // the list appends a new one. With 2 photos, tapping position 1 replaces it and
                // position 2 adds a third. A negative index leaves the list untouched.
                if (currentPhotoIndex >= 0) {
                    if (currentPhotoIndex >= 0 && currentPhotoIndex < selectedPhotos.size()) {
                        selectedPhotos.set(currentPhotoIndex, new FeedbackPhotoInfo(srcUri, src));
                    } else {
                        selectedPhotos.add(new FeedbackPhotoInfo(srcUri, src));
                    }
                }
                refreshPhotoCount();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before the activity closes, so it does not stay open over
        // the previous screen.
        DeviceUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still showing when the activity is destroyed would stay attached to a
        // dead window, so it is dismissed first.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
        float offset = Math.abs(positionOffset);
        // The keyboard is hidden only while the absolute offset is inside the narrow band between
        // 0.5 and 0.6. It therefore closes partway through a slide gesture, not on every scroll
        // event.
        if (offset > 0.5f && offset < 0.6f) {
            hideKeyboard();
        }
    }

    // 清除输入框焦点并收起软键盘
    private void hideKeyboard() {
        // Clearing focus first keeps an edit box from holding focus and reopening the keyboard.
        // Both fields are assigned together in initViews, so checking one of them is enough.
        if (contentEdit != null) {
            contentEdit.clearFocus();
            contactEdit.clearFocus();
        }
        DeviceUtils.hideSoftInput(getActivity());

    }

    private void readIntentExtras() {
        // When the extras are missing, the type defaults to 1 (general feedback), the source to -1
        // and both ids to null.
        feedbackType = getIntent().getIntExtra("KEY_FEEDBACK_TYPE", 1);
        fromSource = getIntent().getIntExtra("KEY_FROM_SOURCE", -1);
        originVideoId = getIntent().getStringExtra("KEY_FEEDBACK_ORIGIN_VIDEOID");
        videoId =  getIntent().getStringExtra("KEY_FEEDBACK_VIDEOID");
    }

    private void initViews() {
        InterceptLayout contentLayout = (InterceptLayout) findView(R.id.cb);
        // A touch-down outside both edit boxes hides the keyboard. Returning false never consumes
        // the event, so taps still reach the views underneath.
        contentLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
            @Override
            public boolean onIntercept(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Raw coordinates are in screen space, which matches the getLocationOnScreen
                    // values that isPointInView compares them with.
                    if (!isPointInView(ev.getRawX(), ev.getRawY(), contentEdit) &&
                            !isPointInView(ev.getRawX(), ev.getRawY(), contactEdit)) {
                        DeviceUtils.hideSoftInput(getActivity());
                    }
                }
                return false;
            }
        });
        contentEdit = (EditText) findView(R.id.a_i);
        wordCountView = (TextView) findView(R.id.a_j);
        TextView maxTextView = (TextView) findView(R.id.a_k);
        maxTextView.setText("/" + maxTextLength);
        addPhotoView = (ImageView) findView(R.id.a_q);
        contactEdit = (EditText) findView(R.id.a_p);
        photoCountView = (TextView) findView(R.id.a_n);
        submitButton = (Button) findView(R.id.a_r);
        submitButton.setOnClickListener(this);
        photoListView = (RecyclerView) findView(R.id.a_m);
        // Fits four square items across the screen with three 8dp gaps and two 15dp side margins.
        // For example, a 1080px width with 24px gaps and 45px margins gives (1080 - 72 - 90) / 4 =
        // 229.5, which the int cast truncates to 229.
        photoItemSize = (int) ((DeviceUtils.getDisplayWidth(getActivity()) -
                DeviceUtils.dpToPx(getActivity(), 8f) * 3 - DeviceUtils.dpToPx(getActivity(), 15f) * 2) / 4f);
        // The list height is set to one item size so that the horizontal row holds exactly one
        // line of square thumbnails.
        photoListView.getLayoutParams().height = photoItemSize;
        photoListView.setHasFixedSize(true);
        photoListView.setLayoutManager(new HorizontalLayoutManager(getActivity(),
                0, false));
        photoAdapter = new FeedbackPhotoAdapter(getActivity());
        photoListView.setAdapter(photoAdapter);
        photoAdapter.setListener(new FeedbackPhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(FeedbackPhotoInfo photoInfo, int position) {
                hideKeyboard();
                // A photo marked for retry does not open the picker. Instead it re-runs
                // uploadPendingPhotos for every pending photo. If those uploads all succeed,
                // onPhotoUploadFinished goes on to submit the report.
                if (photoInfo != null && photoInfo.isRetry()) {
                    showLoading("正在上传图片");
                    if (!uploadPendingPhotos()) {
                        // A count of zero means no upload could even start, for example because no
                        // file path could be resolved, so the attempt fails at once. Otherwise the
                        // dialog waits for the upload callbacks.
                        if (uploadingCount == 0) {
                            dismissLoading();
                            ToastUtils2.showToast(getActivity(), "有图片上传失败了");
                        } else {
                            showLoading("正在上传图片");
                        }
                    }
                } else {
                    // Remembers which slot was tapped so that onImageReady knows whether to
                    // replace that photo or append a new one.
                    currentPhotoIndex = position;
                    PageNavigator.openPhotoSelect(getActivity(), REQUEST_CODE_FROM_PHOTO, TakingUserImageUtil.getPhotoConfig());
                }
            }

            @Override
            public void onPhotoDelete(FeedbackPhotoInfo photoInfo, int position) {
                // The delete position is also stored in currentPhotoIndex, so a later pick without
                // another tap would target this index.
                currentPhotoIndex = position;
                if (currentPhotoIndex >= 0 && currentPhotoIndex < selectedPhotos.size()) {
                    selectedPhotos.remove(currentPhotoIndex);
                }
                refreshPhotoCount();
            }
        });
        addTextWatchers();
        contentEdit.setFocusable(true);
        contentEdit.requestFocus();
        titleView = findViewById(R.id.jv);
        uploadTipView = findViewById(R.id.js);
        // Types 3 and 4 are the appeal modes: they show the extra title view, an
        // optional-screenshot hint and the "问题反馈" title. Every other type uses the
        // general-feedback labels.
        if(feedbackType == 3 || feedbackType == 4) {
            titleView.setVisibility(View.VISIBLE);
            uploadTipView.setText("上传图片（证明截图，可不填）");
            setTitle("问题反馈");
        }else {
            titleView.setVisibility(View.GONE);
            uploadTipView.setText(R.string.uf);
            setTitle("意见反馈");
        }
        // The stub is only looked up here. It is inflated later, by showSuccessView, after a
        // successful appeal.
        successStub = findViewById(R.id.ju);
        DeviceUtils.showSoftInput(getActivity(), contentEdit);
    }

    private boolean isPointInView(float x, float y, View view) {
        if (view == null) {
            return false;
        }
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        // Both edges are inclusive. A view at x = 100 that is 200px wide accepts raw x values from
        // 100 through 300.
        boolean inX = x >= location[0] && x <= (location[0] + view.getWidth());
        boolean inY = y >= location[1] && y <= (location[1] + view.getHeight());
        return inX && inY;
    }

    private void addTextWatchers() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts UTF-16 characters, so some emoji count as two.
                int length = editable.toString().length();
                if (length == 0) {
                    wordCountView.setTextColor(getResources().getColor(R.color.s7));
                } else {
                    wordCountView.setTextColor(getResources().getColor(R.color.gt));
                }
                wordCountView.setText(String.valueOf(length));
            }
        });
        photoCountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int count = 0;
                // Reacts to the text that refreshPhotoCount writes. Text that does not parse
                // leaves count at 0 and picks the same colour as an empty list.
                String countText = editable.toString().trim();
                try {
                    count = Integer.valueOf(countText);
                } catch (NumberFormatException e) {
                }
                if (count == 0) {
                    photoCountView.setTextColor(getResources().getColor(R.color.s7));
                } else {
                    photoCountView.setTextColor(getResources().getColor(R.color.gt));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // a_r is the submit button. jt is the back button inside the inflated success view, which
        // showSuccessView registers with this listener.
        switch (view.getId()) {
            case R.id.a_r:
                validateAndSubmit();
                break;
            case R.id.jt:
                finish();
                break;
        }
    }

    private void refreshPhotoCount() {
        int photoCount = selectedPhotos.size();
        photoCountView.setText(String.valueOf(photoCount));
        // The adapter gets the same list instance each time, so it always reflects the current
        // order after a replace, append or remove.
        photoAdapter.setPhotos(selectedPhotos);
    }

    /**
     * 校验参数并提交，先上传尚未上传的图片
     */
    private void validateAndSubmit() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            NetworkUtil.showNoNetworkToast();
        }

        // Both fields are trimmed, so input made only of spaces counts as empty and stops the
        // submission with a toast.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.showToast(this, R.string.o5);
            return;
        }

        String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            ToastUtils2.showToast(this, "请输入您的手机/QQ/邮箱");
            return;
        }
        showLoading("");
        // If photos still need uploading, this call returns here and the submit is finished later
        // by onPhotoUploadFinished. The empty message passed to showLoading above keeps whatever
        // text the dialog already had.
        if (!uploadPendingPhotos()) {
            if (uploadingCount == 0) {
                dismissLoading();
                ToastUtils2.showToast(getActivity(), "有图片上传失败了");
            } else {
                showLoading("正在上传图片");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Builds a comma-separated list of URLs, such as "u1,u2", and skips null entries. The
        // emptiness check keeps a comma from being written before the first URL.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            FeedbackPhotoInfo photoInfo = selectedPhotos.get(i);
            if (photoInfo != null) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append(",");
                }
                builder.append(photoInfo.getPhotoUrl());
            }
        }
        checkAndSubmit(builder.toString());
    }

    private boolean uploadPendingPhotos() {
        // The counter is reset on each call, so it counts only the uploads started by this pass.
        // The callbacks decrement it as each one ends.
        uploadingCount = 0;
        int size = selectedPhotos.size();
        if (size == 0) {
            return true;
        }
        boolean success = true;
        for (int i = 0; i < size; i++) {
            FeedbackPhotoInfo photoInfo = selectedPhotos.get(i);
            if (photoInfo == null) {
                continue;
            }
            // A status of 1 means the photo already has a server URL, so a retry or resubmit never
            // uploads that photo again.
            if (photoInfo.getUploadStatus() == 1) {
                continue;
            }
            // Any photo not yet at status 1 makes the pass report false, even when its upload
            // cannot start below. That is why callers check uploadingCount to tell a failure apart
            // from work still in progress.
            success = false;
            // The list index is passed to the uploader and handed back to the callbacks, which use
            // it to find the photo to update. The bounds checks there keep a removed photo from
            // causing an out-of-range access.
            ReportUploader uploader = new ReportUploader(i, getActivity(), new ReportUploader.ReportUploadCallback() {
                @Override
                public void onSuccess(int position, String imgKey, String fileUrl, long fileSize) {
                    uploadingCount--;
                    if (position >= 0 && position < selectedPhotos.size()) {
                        FeedbackPhotoInfo photoInfo = selectedPhotos.get(position);
                        photoInfo.setUploadStatus(1);
                        photoInfo.setPhotoUrl(fileUrl);
                    }
                    onPhotoUploadFinished();
                }

                @Override
                public void onFailure(int position, Integer errorCode, String errorMsg) {
                    uploadingCount--;
                    if (position >= 0 && position < selectedPhotos.size()) {
                        FeedbackPhotoInfo photoInfo = selectedPhotos.get(position);
                        photoInfo.setUploadStatus(0);
                    }
                    onPhotoUploadFinished();
                }
            });
            // An in-memory bitmap is preferred. A Uri is used only when there is no usable bitmap,
            // and it must resolve to a file path. A photo that fits neither case is marked failed
            // (status 0) without increasing the counter.
            if (photoInfo.getBitmap() != null && !photoInfo.getBitmap().isRecycled()) {
                uploadingCount++;
                uploader.uploadBitmap(photoInfo.getBitmap());
            } else if (photoInfo.getLocalUri() != null) {
                String path = ImagePathResolver.getPath(getActivity(), photoInfo.getLocalUri());
                if (TextUtils.isEmpty(path)) {
                    photoInfo.setUploadStatus(0);
                } else {
                    uploadingCount++;
                    uploader.uploadFile(path);
                }
            } else {
                photoInfo.setUploadStatus(0);
            }

        }
        if (!success) {
            // Redraws the list so that photos marked failed in this pass show their new state.
            refreshPhotoCount();
        }
        return success;
    }

    private void onPhotoUploadFinished() {
        StringBuilder builder = new StringBuilder();
        // Acts only when the last outstanding upload has ended. Example: 3 photos, where #0 is
        // already uploaded, #1 uploads and #2 had no path. When #1 finishes, #0 and #1 are
        // appended, #2 has status 0, so the builder is cleared and the user sees the failure
        // toast.
        if (uploadingCount == 0) {
            refreshPhotoCount();
            for (int i = 0; i < selectedPhotos.size(); i++) {
                FeedbackPhotoInfo photoInfo = selectedPhotos.get(i);
                if (photoInfo != null) {
                    if (!TextUtils.isEmpty(builder.toString())) {
                        builder.append(",");
                    }
                    if (photoInfo.getUploadStatus() == 1) {
                        builder.append(photoInfo.getPhotoUrl());
                    } else {
                        // One failed photo empties the whole list of URLs, so the report is never
                        // sent with only some of its photos.
                        builder.setLength(0);
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(builder.toString())) {
                hideKeyboard();
                dismissLoading();
                ToastUtils2.showToast(getActivity(), "有图片上传失败了");
                return;
            }
            checkAndSubmit(builder.toString());
        }
    }

    /**
     * 显示提交中提示并提交反馈
     */
    private void checkAndSubmit(String photoName) {
        showLoading("正在提交...");
        hideKeyboard();
        // Stays 0 when nobody is logged in, so the request is still sent without a user id.
        long kugouId = 0;
        if (LoginSession.isLoggedIn()) {
            kugouId = LoginSession.getUserId();
        }
        // Validation runs again because this method is also reached from the upload callbacks,
        // after the user may have edited the fields while the uploads ran.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            dismissLoading();
            ToastUtils2.showToast(this, R.string.o5);
            return;
        }

        String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            dismissLoading();
            ToastUtils2.showToast(this, "请输入您的手机/QQ/邮箱");
            return;
        }

        sendFeedbackRequest(kugouId, content, contact, photoName);
    }

    /**
     * 发送反馈请求
     */
    private void sendFeedbackRequest(long kugouId, String content, String contact, String photoName) {
        // Type 4 sends the appeal with a fixed type value of 2 and both video ids. Type 3 sends
        // the appeal without them. Every other type goes to the suggestion API.
        if(feedbackType == 4) {
            new AppealRequest(getActivity()).requestAppealWithType(kugouId,2, content, contact, photoName, videoId,originVideoId, new HttpProtocol.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    // Each callback returns early when isInvalid() is true and leaves the loading
                    // dialog and views alone. A successful appeal keeps the activity open and
                    // shows the success view.
                    if (isInvalid()){
                        return;
                    }
                    dismissLoading();
                    showSuccessView();
                }

                @Override
                public void onNetworkError() {
                    if (isInvalid()){
                        return;
                    }
                    dismissLoading();
                    ToastUtils2.showToast(getActivity(), R.string.t2);
                }

                @Override
                public void onFail(Integer resutCode, String errorMsg) {
                    if (isInvalid()){
                        return;
                    }
                    dismissLoading();
                    if (TextUtils.isEmpty(errorMsg)) {
                        // Falls back to a generic retry message when the server sends no error
                        // text.
                        errorMsg = "提交失败,请重试!";
                    }
                    ToastUtils2.showToast(getActivity(),errorMsg);
                }
            });
        } else if (feedbackType == 3) {
            new AppealRequest(getActivity()).requestAppeal(kugouId, content, contact, photoName, new HttpProtocol.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    if (isInvalid()){
                        return;
                    }
                    dismissLoading();
                    showSuccessView();
                }

                @Override
                public void onNetworkError() {
                    if (isInvalid()){
                        return;
                    }
                    dismissLoading();
                    ToastUtils2.showToast(getActivity(), R.string.t2);
                }

                @Override
                public void onFail(Integer resutCode, String errorMsg) {
                    if (isInvalid()){
                        return;
                    }
                    dismissLoading();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "提交失败,请重试!";
                    }
                    ToastUtils2.showToast(getActivity(),errorMsg);
                }
            });
        } else {
            // The body is nested as {"suggest_data": {"description", "contact", "images"}}, where
            // images is the comma-joined URL string, possibly empty.
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> suggest = new HashMap<>();
            suggest.put("description", content);
            suggest.put("contact", contact);
            suggest.put("images", photoName);
            params.put("suggest_data", suggest);
            ServiceLocator.getShortVideoApi().submitSuggestion(params).enqueue(new ResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    // Unlike the appeal paths, a successful suggestion logs an event, shows a
                    // toast and closes the activity.
                    if (isInvalid()) return;
                    EventLogger.onEvent("dk_setting_report_click_success");
                    dismissLoading();
                    ToastUtils2.showToast(getActivity(), "发送反馈成功");
                    getActivity().finish();
                }
                @Override
                public void showError(int code, String errorMessage) {
                    // The base class handles the error first. The loading dialog is then dismissed
                    // only if the page is still valid.
                    super.showError(code, errorMessage);
                    if (isInvalid()) return;
                    dismissLoading();
                }
            });
        }
    }

    // 成功提交的页面
    private void showSuccessView() {
        // A ViewStub can only be inflated once, because inflating replaces it in the layout. The
        // inflated view is therefore cached and reused when shown again.
        if (successView == null) {
            successView = successStub.inflate();
            View backButton = successView.findViewById(R.id.jt);
            backButton.setOnClickListener(this);
        }
        successView.setVisibility(View.VISIBLE);
        setTitle("提交成功");
    }

    /**
     * Must match the case in onActivityResult, because that is how picker results get routed to
     * photoPicker.
     */
    private static final int REQUEST_CODE_FROM_PHOTO = 16;
    private PhotoImagePicker photoPicker;
    private RecyclerView photoListView;
    private int photoItemSize = 0;
    private List<FeedbackPhotoInfo> selectedPhotos = new ArrayList<>();
    private FeedbackPhotoAdapter photoAdapter;
    /**
     * Index of the photo slot the user last tapped or deleted; onImageReady reads it to place the
     * picked image.
     */
    private int currentPhotoIndex = 0;
    /**
     * Number of uploads started and not yet finished. It reaches zero either when no upload
     * started or when all of them have ended.
     */
    private int uploadingCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FROM_PHOTO:
                // Only results for the photo request are forwarded; the picker then calls back
                // into onImageReady.
                if (photoPicker != null) {
                    photoPicker.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    private Dialog loadingDialog;

    private void showLoading(String message) {
        // The dialog is created once and reused for every loading message. An empty message keeps
        // the text that was last set.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showDefaultDialog(getActivity());
        }
        if (loadingDialog != null) {
            TextView textView = (TextView) loadingDialog.findViewById(R.id.ra);
            if (!TextUtils.isEmpty(message)) {
                textView.setText(message);
            }
            // Checking isShowing first means repeated calls during an upload update the text
            // without showing the dialog a second time.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
