/*
 * Lets a logged-in user edit their profile: it loads the profile from the server into rows, and
 * opens editors for avatar, city, gender/constellation, nickname and signature. Avatar, city and
 * picker edits end in updateUserInfo, which posts the whole profile (current nickname and city
 * text, last uploaded avatar URL, last picked values) and then reloads it. Nickname and signature
 * are edited on another screen, and the result comes back through onEventMainThread, which also
 * reloads. pickedValue, pickedSubValue and uploadedLogoUrl stay set between updates, so each later
 * update resends the last picks.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.login2.LoginResponseHandler;
import com.zaltatro.fanxing.core.modul.user.model.IdTextItem;
import com.zaltatro.fanxing.core.modul.user.account.PhotoUploader;
import com.zaltatro.fanxing.core.modul.user.account.LocationPicker;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.homepage.home.helper.HomeHelper;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * 修改用户信息
 *
 */
public class UpdateUserInfoActivity extends BaseUIActivity implements View.OnClickListener, PhotoUploader.UploadCallback, LocationPicker.AreaCallback {

	private SVFrescoImageView avatarView;
    private TextView nickNameText;
	private TextView genderText;
	private TextView constellationText;
	private TextView cityText;
	private TextView signText;
	private TextView userIdText;
	/**
	 * 当前视图是否恢复
	 */
	private boolean isResumed = false;

	private LocationPicker locationPicker;
	/**
	 * 星座或者性别
	 */
	private int pickedValue;
	/**
	 * 星座 ，血型，用于上传用户信息
	 */
	private int pickedSubValue;
	/**
	 * 上传成功的头像url
	 */
	private String uploadedLogoUrl;
	/**
	 * 加载用户信息异常
	 */
	private TextView errorText;
	/**
	 * 加载资料时，显示的页面
	 */
	private View loadingView, retryView;
    /**
     * Created on first use by showProgress and reused after that; dismissProgress only hides it.
     */
    private Dialog progressDialog;

	@Override
	protected void onDestroy() {
		// Null when onCreate returned early for a logged-out user, since the picker is created
		// only after the login check.
		if(locationPicker != null){
			locationPicker.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning before setContentView leaves every view field null, so nothing else may touch
		// views on this path.
		if(!LoginSession.isLoggedIn()){
			ToastUtils2.toast(getActivity(), "请先登录");
			finish();
			return;
		}
		setHomeAsUpVisible(true);
		setContentView(R.layout.j3);
		this.initViews();
		this.loadUserInfo();
		// The picker reports a chosen area back through onAreaChanged on this activity.
		locationPicker = new LocationPicker(this);
		locationPicker.setCallback(this);
	}

	/**
	 * 获取页面view以及注册控件事件
	 */
	private void initViews() {
		avatarView = (SVFrescoImageView) findView(R.id.a6l);
		nickNameText = (TextView) findView(R.id.a6o);
		genderText = (TextView) findView(R.id.a6r);
		constellationText = (TextView) findView(R.id.oi);
		cityText = (TextView) findView(R.id.a6u);
		signText = (TextView) findView(R.id.ayl);
		userIdText = (TextView) findView(R.id.ayn);
		errorText = (TextView) findView(R.id.e6);
		loadingView = findView(com.umeng.umzid.R.id.content);
		retryView = findView(R.id.cg);

		userIdText.setTextIsSelectable(true);
		// 监听
		bindClick(R.id.a6s, this);//地区
		bindClick(R.id.a6j, this);//头像
		bindClick(R.id.a6p, this);//性别
		bindClick(R.id.oj, this);//星座
		bindClick(R.id.a6m, this);//昵称
		bindClick(R.id.e5, this);//重试
		bindClick(R.id.ayj, this);//个性签名
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a6j: //头像
			// Request code 16 must match the case in onActivityResult, which also requires result
			// code 17 before uploading.
			startActivityForResult(PhotoSelectActivity.createCropIntent(getActivity(), false, TakingUserImageUtil.getCropParams(this)), 16);
			break;
		case R.id.a6s: //城市
			locationPicker.selectLocation("", "");
			break;
		case R.id.a6m: //昵称
			// The nickname editor runs on its own screen and returns its text through the event
			// handled in onEventMainThread.
			Intent intent = SVCommonFragmentActivity.newIntent(this, UpdateNickNameFragment.class.getName(), "昵称");
			UpdateNickNameFragment.putNickNameExtras(intent, 1, nickNameText.getText().toString());
			startActivity(intent);
			break;
		case R.id.ayj: //个性签名
			intent = SVCommonFragmentActivity.newIntent(this, UpdateNickNameFragment.class.getName(), "签名");
			UpdateNickNameFragment.putSignatureExtras(intent, 1, signText.getText().toString());
			startActivity(intent);
			break;
		case R.id.oj://星座
		// Both rows share one picker. Its callback stores both values in fields before updating,
		// so later city or avatar updates resend them.
		case R.id.a6p: //性别
			HomeHelper helper = new HomeHelper(this);
			helper.setCallback(new HomeHelper.PickCallback() {
				@Override
				public void onPicked(int value, int subValue1) {
					/**
					 * 性别
					 */
					pickedValue = value;
					/**
					 * 星座或者血型
					 */
					pickedSubValue = subValue1;
					updateUserInfo();
				}
			});
			helper.show();
			break;
		case R.id.e5: //重试
			loadUserInfo();
			break;
		}
	}
	
	@Override
	public void onAreaChanged(String event) {
		// The text is set before updateUserInfo because the update reads the city from this view.
		cityText.setText(event);
		updateUserInfo();
	}
	
	// 修改成功广播
    public void onEventMainThread(IdTextItem idTextItem) {
    	
    	if (idTextItem == null) {
    		return;
    	}
    	
    	// Code 1 updates the nickname row and code 2 the signature row; any other code only
    	// triggers the reload below.
    	if (idTextItem.code == 1) {
    		nickNameText.setText(idTextItem.text);
    		EventLogger.onEvent("dk_setting_edit_nickname_success");
    	} else if (idTextItem.code == 2) {
    		signText.setText(idTextItem.text);
    	}
		loadUserInfo();
    }

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo(){
		loadingView.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.GONE);
		// Gender and constellation are filled from HomeHelper rather than from the response, while
		// the other rows come from response.data.
		ApiRequests.getUserInfo(LoginSession.getUserId(), new LoginResponseHandler() {
			@Override
			public void onSuccess(BaseResponse<LoginUserInfo> response) {
				super.onSuccess(response);
				LoginUserInfo userInfo = response.data;
				userIdText.setText(String.valueOf(userInfo.kugou_id));
				nickNameText.setText(userInfo.nick_name);
				signText.setText(userInfo.sign);
				cityText.setText(userInfo.city);
				genderText.setText(LoginSession.getGenderLabel(HomeHelper.getGender()));
				constellationText.setText(HomeHelper.getConstellation());
				AvatarLoader.loadAvatarWithFallback(avatarView, userInfo.img,
						R.drawable.zk, R.drawable.zk, "400x400");
			}

			@Override
			public void showError(int code, String errorMessage) {
				// A null message keeps whatever error text was shown before; the retry view is
				// shown either way.
				if(errorMessage!=null){
					errorText.setText(errorMessage);
				}
				loadingView.setVisibility(View.GONE);
				retryView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Cleared again here so that a restarted activity counts as resumed only once onResume
		// runs.
		isResumed = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 16:
			if (resultCode == 17) {
				uploadAvatarFromIntent(data);
			}
			break;
		default:
			break;
		}
	}

	private void uploadAvatarFromIntent(Intent data) {
		if (data == null) {
			return;
		}
		Bitmap bitmap = null;
		// The result carries either a content URI string in its action or, when the action is
		// empty or "inline-data", a bitmap under the "data" extra.
		String uri = data.getAction();
		if (!TextUtils.isEmpty(uri) && !"inline-data".equals(uri)) {
			final Uri originalUri = Uri.parse(uri);
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getActivity()
						.getContentResolver(), originalUri);
			} catch (Exception e) {
				// On failure bitmap stays null and is still handed to the uploader below.
				FxLogger.error(e.getMessage());
			}
		} else {
			if (data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		}
		// The uploader reports back through onSuccess or onFailure on this activity.
		new PhotoUploader(this).uploadBitmap("ccuserlogo", bitmap, true, true, this);
	}

	@Override
	public void onSuccess(String fileName, String url, long fileSize) {
		// Kept in a field so this and every later profile update sends the new avatar.
		uploadedLogoUrl = url;
		this.updateUserInfo();
	}
	
	@Override
	public void onFailure(Integer code, String msg) {
		toast = ToastUtils2.showToast(this, "修改头像失败");
	}
	
	/**
	 *     城市，性别，星座，头像修改后更新用户资料
	 */
	private void updateUserInfo(){
		showProgress();
		// All fields are sent together; for example, choosing only a city still sends the last
		// picked values (0 if none picked yet) and the last uploaded avatar URL, or a null URL
		// before any upload.
		ApiRequests.updateProfile(nickNameText.getText().toString(), CdnUrl.resolveUrl(uploadedLogoUrl),
                pickedSubValue, pickedValue, cityText.getText().toString(), null,
                new ResponseCallback<BaseResponse>() {

                    @Override
                    public void showError(int statusCode, String errMsg) {
                        super.showError(statusCode, errMsg);
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // On success a picked gender and age are kept where the rows read them
                        // (HomeHelper), and the profile is loaded again, so the screen shows what
                        // the server stored.
                        dismissProgress();
                        // The picked values are stored only when the sub value is positive.
                        if (pickedSubValue > 0) {
                            PrefsUtils.put(getActivity(), "user_age", pickedSubValue);
                            PrefsUtils.put(getActivity(), "user_gender", pickedValue);
                        }
                        loadUserInfo();
                    }

                });
	}

    /**
     * 显示正在修改
     *
     */
	private void showProgress() {
        // No dialog is shown only when isInvalid() is true and the activity is also not between
        // onResume and onPause.
        if (isInvalid() && !isResumed) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtils.showDefaultDialog(getActivity());
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 关闭进度对话框
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
