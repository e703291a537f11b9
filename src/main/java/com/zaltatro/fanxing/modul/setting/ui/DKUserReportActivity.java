/*
 * Lets the user report another user with a written description, attached photos and a reason
 * picked from a three-column list. Photos come back from the picker through onImageReady into the
 * photos list, and refreshPhotoViews pushes that list to the adapter and the count label. On
 * submit, uploadPendingPhotos starts an upload for each photo not yet uploaded. When the last
 * upload callback brings pendingUploads back to zero, onPhotoUploadDone joins the URLs and, if
 * submitRequested is set, checkAndSubmit and sendReport post the report. One loading dialog is
 * reused across all these steps.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoImagePicker;
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackPhotoAdapter;
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackTypeAdapter;
import com.zaltatro.fanxing.modul.setting.upload.ImagePathResolver;
import com.zaltatro.fanxing.modul.setting.upload.ReportUploader;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DKUserReportActivity extends BaseUIActivity implements View.OnClickListener {
	/**
	 * Read from the "key.from" extra, with -1 when the extra is absent.
	 */
	private int fromSource;
	/**
	 * Supplies the reported user's id to sendReport.
	 */
	private OpusInfo opusInfo;
	
	/**
	 * Only used for the "/200" limit label; readIntentExtras sets it again before initViews reads
	 * it.
	 */
	private int maxLength = 200;
	private EditText descriptionEdit;
	private TextView wordCountView;
	private TextView photoCountView;
	private Button submitButton;
	private RecyclerView photoListView;
	private PhotoImagePicker photoPicker;
	/**
	 * Order matters: each upload callback finds its photo by its index in this list, and the
	 * comma-joined URL string follows this order.
	 */
	private List<FeedbackPhotoInfo> photos = new ArrayList<>();
	/**
	 * Set by a photo click or delete. An in-range index means the next picked image replaces that
	 * slot, and any other non-negative value means it is appended.
	 */
	private int pendingPhotoIndex = 0;
	private FeedbackPhotoAdapter photoAdapter;
	/**
	 * Uploads started but not yet answered; the second check in onPhotoUploadDone waits for this
	 * to reach zero.
	 */
	private int pendingUploads = 0;
	/**
	 * True once the user has pressed submit, so onPhotoUploadDone may send the report.
	 */
	private boolean submitRequested = false;
	private Dialog loadingDialog;
	/**
	 * Height in pixels given to the horizontal photo list in initViews.
	 */
	private int photoItemHeight = 0;
	private FeedbackTypeAdapter reasonAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr);
		setHomeAsUpVisible(true);
		readIntentExtras();
		initViews();
		refreshPhotoViews();
		photoPicker = new PhotoImagePicker(this);
		// The picker hands back a bitmap, a Uri or both; one of them is enough to keep the photo.
		photoPicker.setCallback(new PhotoImagePicker.OnImageSelectedListener() {
			@Override
			public void onImageReady(Bitmap bitmap, Uri photoUri) {
				hideKeyboard();
				if ((bitmap == null || bitmap.isRecycled()) && photoUri == null) {
					ToastUtils2.show(getActivity(), "选择图片失败");
					return;
				}
				// Example: with two photos, a click at position 1 replaces the second one, while
				// position 2 (past the end) appends a third.
				if (pendingPhotoIndex >= 0) {
					if (pendingPhotoIndex >= 0 && pendingPhotoIndex < photos.size()) {
						photos.set(pendingPhotoIndex, new FeedbackPhotoInfo(photoUri, bitmap));
					} else {
						photos.add(new FeedbackPhotoInfo(photoUri, bitmap));
					}
				}
				refreshPhotoViews();
			}
		});
	}

	@Override
	public void onBackPressed() {
		DeviceUtils.hideSoftInput(DKUserReportActivity.this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		super.onDestroy();
	}

	@Override
	protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
		float valueOffset = Math.abs(positionOffset);
		// Fires only inside this narrow band of the slide offset, so the keyboard is hidden once
		// partway through the slide rather than at every step.
		if (valueOffset > 0.5f && valueOffset < 0.6f) {
			hideKeyboard();
		}
	}
	
	private void hideKeyboard() {
		if (descriptionEdit != null) {
			// Clearing focus first keeps the edit box from taking the keyboard back right away.
			descriptionEdit.clearFocus();
		}
		DeviceUtils.hideSoftInput(getActivity());
	}

	private void readIntentExtras() {
		fromSource = getIntent().getIntExtra("key.from", -1);
		opusInfo = getIntent().getParcelableExtra("key.video.info");
		maxLength = 200;
	}

	private void initViews() {
		InterceptLayout interceptLayout = (InterceptLayout) findView(R.id.cb);
		interceptLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
			@Override
			public boolean onIntercept(MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					// Only a press that starts outside the description box closes the keyboard;
					// returning false lets every touch still reach the child views.
					if (!isTouchInsideView(ev.getRawX(), ev.getRawY(), descriptionEdit)) {
						DeviceUtils.hideSoftInput(getActivity());
					}
				}
				return false;
			}
		});
		descriptionEdit = (EditText) findView(R.id.a_i);
		wordCountView = (TextView) findView(R.id.a_j);
		((TextView) findView(R.id.a_k)).setText("/" + maxLength);
		photoCountView = (TextView) findView(R.id.a_n);
		submitButton = (Button) findView(R.id.a_r);
		submitButton.setOnClickListener(this);
		RecyclerView typeListView = (RecyclerView) findView(R.id.aan);
		FixedGridLayoutManager typeLayoutManager = new FixedGridLayoutManager(getActivity(), 3);
		typeListView.setLayoutManager(typeLayoutManager);
		typeListView.setHasFixedSize(true);
		reasonAdapter = new FeedbackTypeAdapter();
		typeListView.setAdapter(reasonAdapter);
		photoListView = (RecyclerView) findView(R.id.a_m);
		// Takes the screen width, removes three 8dp gaps and two 15dp margins, and splits the rest
		// by four. Example: a 360px wide screen at density 1 gives (360 - 24 - 30) / 4 = 76px.
		photoItemHeight = (int) ((DeviceUtils.getDisplayWidth(getActivity()) - DeviceUtils.dpToPx(getActivity(), 8.0f) * 3 - DeviceUtils.dpToPx(getActivity(), 15.0f) * 2) / 4f);
		photoListView.getLayoutParams().height = photoItemHeight;
		photoListView.setHasFixedSize(true);
		RecyclerView.LayoutManager photoLayoutManager = new HorizontalLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		photoListView.setLayoutManager(photoLayoutManager);
		photoAdapter = new FeedbackPhotoAdapter(getActivity());
		photoListView.setAdapter(photoAdapter);
		photoAdapter.setListener(new FeedbackPhotoAdapter.OnPhotoActionListener() {
			@Override
			public void onPhotoClick(FeedbackPhotoInfo item, int position) {
				hideKeyboard();
				// A retry tile re-runs the uploads only. submitRequested is cleared so a
				// successful retry hides the dialog instead of sending the report.
				if (item != null && item.isRetry()) {
					submitRequested = false;
					showLoading("正在上传图片");
					if (!uploadPendingPhotos()) {
						if (pendingUploads == 0) {
							hideLoading();
							ToastUtils2.show(getActivity(), "有图片上传失败了");
						} else {
							showLoading("正在上传图片");
						}
					}
					return;
				}
				pendingPhotoIndex = position;
				// Request code 16 must match the check in onActivityResult, which hands the picked
				// image to photoPicker.
				PageNavigator.openPhotoSelect(getActivity(), 16, TakingUserImageUtil.getImageUri());
			}

			@Override
			public void onPhotoDelete(FeedbackPhotoInfo item, int position) {
				pendingPhotoIndex = position;
				// The range check keeps a stale position from throwing; the list and views are
				// refreshed either way.
				if (pendingPhotoIndex >= 0 && pendingPhotoIndex < photos.size()) {
					photos.remove(pendingPhotoIndex);
				}
				refreshPhotoViews();
			}
		});
		addTextWatchers();
		descriptionEdit.setFocusable(true);
		descriptionEdit.requestFocus();
		DeviceUtils.showSoftInput(getActivity(), descriptionEdit);
	}

	private boolean isTouchInsideView(float x, float y, View view) {
		if (view == null) {
			return false;
		}
        int[] location = new int[2];
		view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

	private void addTextWatchers() {
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the trimmed text, so a description made only of spaces shows 0 and keeps
				// the empty colour.
				int length = s.toString().trim().length();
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads back the count text set by refreshPhotoViews; any text that does not parse
				// is treated as 0.
				String numberString = s.toString().trim();
				int number = 0;
				try {
					number = Integer.valueOf(numberString);
				} catch (NumberFormatException e) {
				}
				if (number == 0) {
					photoCountView.setTextColor(getResources().getColor(R.color.s7));
				} else {
					photoCountView.setTextColor(getResources().getColor(R.color.gt));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.a_r) {
			submitForm();
		}
	}

	private void refreshPhotoViews() {
		// Must run after every change to photos so the count label, its colour and the adapter
		// match the list.
		int photoCount = photos.size();
		photoCountView.setText(String.valueOf(photoCount));
		photoAdapter.setPhotos(photos);
	}

	private void submitForm() {
		String description = descriptionEdit.getText().toString().trim();
		// An empty or blank description stops the submit before any photo is uploaded.
		if (TextUtils.isEmpty(description)) {
			ToastUtils2.show(this, R.string.o5);
			return;
		}
		submitRequested = true;
		// An empty hint leaves the dialog's current text unchanged.
		showLoading("");
		// False means uploads were started or some photos could not be read. If none started, the
		// failure is reported at once; otherwise onPhotoUploadDone continues the submit.
		if (!uploadPendingPhotos()) {
			if (pendingUploads == 0) {
				hideLoading();
				ToastUtils2.show(getActivity(), "有图片上传失败了");
			} else {
				showLoading("正在上传图片");
			}
			return;
		}
		// Reached only when every non-null photo is already uploaded, or there are none. Example:
		// URLs a and b become "a,b", and no photos give "".
		StringBuilder photoUrlsStringBuilder = new StringBuilder();
		for (int i = 0; i < photos.size(); i++) {
			FeedbackPhotoInfo info = photos.get(i);
			if (info != null) {
				if (!TextUtils.isEmpty(photoUrlsStringBuilder.toString())) {
					photoUrlsStringBuilder.append(",");
				}
				photoUrlsStringBuilder.append(info.getPhotoUrl());
			}
		}
		checkAndSubmit(photoUrlsStringBuilder.toString());
	}

	/**
	 * Returns true only when the list is empty or every non-null photo already has upload status
	 * 1. Otherwise it starts uploads for the rest and returns false.
	 */
	private boolean uploadPendingPhotos() {
		pendingUploads = 0;
		int size = photos.size();
		if (size == 0) {
			return true;
		}
		boolean done = true;
		for (int i = 0; i < size; i++) {
			FeedbackPhotoInfo info = photos.get(i);
			if (info == null) {
				continue;
			}
			if (info.getUploadStatus() == 1) {
				continue;
			} else {
				done = false;
			}
			// The index i is passed so each callback updates the photo it belongs to.
			ReportUploader uploader = new ReportUploader(i, getActivity(), new ReportUploader.ReportUploadCallback() {
				@Override
				public void onSuccess(int index, String imgKey, String url, long fileSize) {
					--pendingUploads;
					// The range check skips a result whose index no longer exists in the list.
					if (index >= 0 && index < photos.size()) {
						FeedbackPhotoInfo info = photos.get(index);
						info.setUploadStatus(1);
						info.setPhotoUrl(url);
					}
					onPhotoUploadDone();
				}

				@Override
				public void onFailure(int index, Integer errorCode, String errorMessage) {
					--pendingUploads;
					if (index >= 0 && index < photos.size()) {
						FeedbackPhotoInfo info = photos.get(index);
						info.setUploadStatus(0);
					}
					onPhotoUploadDone();
				}
			});
			if (info.getBitmap() != null && !info.getBitmap().isRecycled()) {
				// The count is raised before the upload starts, so an early callback cannot drop
				// it below the number still outstanding.
				++pendingUploads;
				uploader.uploadBitmap(info.getBitmap());
			} else if (info.getLocalUri() != null) {
				String imagePath = ImagePathResolver.getPath(getActivity(), info.getLocalUri());
				if (TextUtils.isEmpty(imagePath)) {
					// A Uri that yields no file path is marked failed at once and is not counted
					// as pending.
					info.setUploadStatus(0);
				} else {
					++pendingUploads;
					uploader.uploadFile(imagePath);
				}
			} else {
				info.setUploadStatus(0);
			}
		}
		if (!done) {
			refreshPhotoViews();
		}
		return done;
	}

	private void onPhotoUploadDone() {
		StringBuffer photoUrlsStringBuilder = new StringBuffer();
		// Waits until the last upload has answered.
		if (pendingUploads != 0) {
			return;
		}
		if (isFinishing()) {
			return;
		}
		refreshPhotoViews();
		// Joins the URLs in list order. The first photo whose status is not 1 clears the buffer,
		// so one failure turns the whole result into the failure toast.
		for (int i = 0; i < photos.size(); i++) {
			FeedbackPhotoInfo item = photos.get(i);
			if (item != null) {
				if (!TextUtils.isEmpty(photoUrlsStringBuilder.toString())) {
					photoUrlsStringBuilder.append(",");
				}
				if (item.getUploadStatus() != 1) {
					photoUrlsStringBuilder.setLength(0);
					break;
				}
				photoUrlsStringBuilder.append(item.getPhotoUrl());
			}
		}
		if (!TextUtils.isEmpty(photoUrlsStringBuilder.toString())) {
			// A retry started from a photo tile only uploads; only a submit press sends the report
			// after the uploads.
			if (submitRequested) {
				checkAndSubmit(photoUrlsStringBuilder.toString());
			} else {
				hideLoading();
			}
		} else {
			hideKeyboard();
			hideLoading();
			ToastUtils2.show(getActivity(), "有图片上传失败了");
		}
	}

	/**
	 * Checks the description and reason and then submits.
	 */
	private void checkAndSubmit(String photoUrls) {
		showLoading("正在提交...");
		hideKeyboard();
		// The login state is read here, but the request body built in sendReport does not use this
		// id.
		long kugouId = LoginSession.isLoggedIn() ? LoginSession.getUserId() : 0;
		String description = descriptionEdit.getText().toString().trim();
        // Checked again because this can run after the uploads finish, well after submitForm first
        // checked it.
        if (TextUtils.isEmpty(description)) {
        	hideLoading();
			ToastUtils2.show(DKUserReportActivity.this, R.string.o5);
			return;
        }
		// The report needs a selected reason; without one the dialog closes and the user is asked
		// to pick a type.
		String label = reasonAdapter.getSelectedText();
		if (TextUtils.isEmpty(label)) {
			hideLoading();
			ToastUtils2.show(this, "请选择举报类型");
			return;
		}
		sendReport(kugouId, description, photoUrls, label);
	}

	private void sendReport(long kugouId, String description, String photoUrls, String label) {
		// Body shape: {"report_data": {user_id, label, description, images}}, where images is the
		// comma-joined URL string.
		HashMap<String, Object> params = new HashMap<>();
		HashMap<String, Object> reportDataMap = new HashMap<>();
		reportDataMap.put("user_id", opusInfo.getKugou_id());
		reportDataMap.put("label", label);
		reportDataMap.put("description", description);
		reportDataMap.put("images", photoUrls);
		params.put("report_data", reportDataMap);
		ServiceLocator.getShortVideoApi().reportUser(params).enqueue(new ResponseCallback<BaseResponse>() {
			@Override
			public void onSuccess(BaseResponse response) {
				// A response that arrives after the screen has begun closing is ignored.
				if (DKUserReportActivity.this.isFinishing()) {
					return;
				}
				hideLoading();
				ToastUtils2.show(getActivity(), "举报成功");
				getActivity().finish();
			}

			@Override
			public void showError(int errorType, String errorMessage) {
				super.showError(errorType, errorMessage);
				hideLoading();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16 && photoPicker != null) {
			photoPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showLoading(String hint) {
		if (loadingDialog == null) {
			// Created once and kept; hideLoading only dismisses it, so later calls show the same
			// dialog again.
			loadingDialog = DialogUtils.showDefaultDialog(getActivity());
		}
		if (loadingDialog != null) {
			TextView hintView = (TextView) loadingDialog.findViewById(R.id.ra);
			if (!TextUtils.isEmpty(hint)) {
				hintView.setText(hint);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			// Also called from onDestroy so the dialog does not stay up after the activity is
			// gone.
			loadingDialog.dismiss();
		}
	}
}
