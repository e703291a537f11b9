/*
 * Shows a read-only profile passed in as a LoginUserInfo. start packs it into the arguments and
 * opens this fragment in a container activity with a title. onCreate reads the arguments,
 * onViewCreated binds the views, and onLazyInit fills them. Tapping the avatar opens a full-screen
 * preview dialog, which closes on a tap or when the fragment is destroyed.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * 用户信息
 * 
 *
 */
public class UserInfoFragment extends DelegateFragment implements View.OnClickListener {

	/**
	 * The same key is used to write the argument in start and to read it in readArguments.
	 */
	private static final String INPUT_PARAM_KEY_USER_INFO = "key_user_info";

	private SVFrescoImageView avatarView;
	private TextView signView;
	private TextView nickNameView;
	private TextView kugouIdView;
	private TextView genderView;
	private TextView cityView;

	private LoginUserInfo userInfo;
	private Dialog previewDialog;
	private SVFrescoImageView previewImageView;

	public static void start(Context started, LoginUserInfo userInfo) {
		final Bundle data = new Bundle();
		data.putParcelable(INPUT_PARAM_KEY_USER_INFO, userInfo);
		SVFragContainerActivity.startFragmentWithTitle(started, UserInfoFragment.class,
				"个人信息", data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.di, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read before any view exists; the views are filled later in onLazyInit.
		readArguments();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes an open preview so its dialog window does not stay up after the fragment is gone.
		dismissPreview();
	}

	@Override
	protected void onLazyInit() {
		populateViews();
	}

	private void bindViews(View source) {
		avatarView = (SVFrescoImageView) findView(source, R.id.a6l);
		nickNameView = (TextView) findView(source, R.id.a6o);
		genderView = (TextView) findView(source, R.id.a6r);
		cityView = (TextView) findView(source, R.id.a6u);
		signView = (TextView) findView(source, R.id.ayl);
		kugouIdView = (TextView) findView(source, R.id.ayn);

		kugouIdView.setTextIsSelectable(true);
	}

	/**
	 * 读取输入参数
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Parcelable tmpData = bundle.getParcelable(INPUT_PARAM_KEY_USER_INFO);
			// A missing or differently typed argument leaves userInfo null, and populateViews then
			// does nothing.
			if (tmpData instanceof LoginUserInfo) {
				this.userInfo = (LoginUserInfo) tmpData;
			}
		}
	}

	private void populateViews() {
		if (userInfo != null) {
			// 监听
			avatarView.setOnClickListener(this);
			// An empty city or signature shows a fixed placeholder text instead of a blank row.
			cityView.setText(TextUtils.isEmpty(userInfo.city) ? "未知星球" : userInfo.city);
			nickNameView.setText(userInfo.nick_name);
			kugouIdView.setText(""+userInfo.kugou_id);
			genderView.setText(LoginSession.getGenderLabel(userInfo.sex));
			signView.setText(TextUtils.isEmpty(userInfo.sign) ? "暂无签名" : userInfo.sign);

			AvatarLoader.loadAvatarWithFallback(avatarView, userInfo.img,
					R.drawable.zk, R.drawable.zk, "85x85");
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.a6l) {
			showAvatarPreview(userInfo.img);
		}
	}

	private void showAvatarPreview(String fakeUrl) {
		// The dialog is built once and reused; later calls only reload the image and show it.
		if (previewDialog == null) {
			final int width = DeviceUtils.getScreenWidth(getActivity());
			int height = DeviceUtils.getScreenHeight(getActivity());
			previewDialog = new Dialog(getActivity(), R.style.h_);
			final View contentView = LayoutInflater.from(getActivity())
					.inflate(R.layout.kr, null);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPreview();
				}
			});
			previewImageView = (SVFrescoImageView) contentView.findViewById(com.umeng.umzid.R.id.image);
			// Posting delays the sizing until the view is attached, then makes the image square,
			// as wide as the screen.
			previewImageView.post(new Runnable() {

				@Override
				public void run() {
					ViewGroup.LayoutParams params = previewImageView.getLayoutParams();
					params.width = width;
					params.height = width;
					previewImageView.setLayoutParams(params);
				}
			});
			previewDialog.setContentView(contentView);
			previewDialog.getWindow().setLayout(width, height);
		}
		// Reloading and showing are skipped while the dialog is already visible, so repeated taps
		// do nothing.
		if (!previewDialog.isShowing()) {
			AvatarLoader.loadAvatarWithFallback(previewImageView, fakeUrl, R.drawable.zk,
					R.drawable.zk, "200x200");
			previewDialog.show();
		}
	}

	private void dismissPreview() {
		if (previewDialog != null && previewDialog.isShowing()) {
			previewDialog.dismiss();
		}
	}
}
