/*
 * Drives an account-and-password login screen: it fills the inputs from the stored recent-user
 * list, checks and hashes the password, and sends the login through UserHelper. Server failures
 * pick a recovery path: a wrong-password prompt, an image code in a dialog, a web popup whose
 * result comes back through onActivityResult and triggers doLogin again, or a bind-phone screen.
 * The isLogining and isRequestingVerifyCode flags stop a second request while one is running, and
 * every async callback first checks isActivityUnavailable. On success the account and hash are
 * stored, the phone-binding state may be checked, and the host activity is finished.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.guard.ClickGuard;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.adapter.RecentUserAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.modul.user.account.RecentUserStore;
import com.zaltatro.fanxing.core.modul.user.ui.RetrievepwdActivity;
import com.zaltatro.fanxing.core.protocol.user.BindStatusRequest;
import com.zaltatro.fanxing.core.protocol.user.CheckCodeRequester;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.fanxing.modul.verifycode.ui.KgVerifyPopupActivity;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 账号密码登录Fragment
 */
public class KRAccountNumberLoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the bind-phone screen's result from the
	 * verify popup's result.
	 */
	private final int bindPhoneRequestCode = 100, verifyPopupRequestCode = 101;

	// 判断是否点击过登录按钮, 防止重复请求登录接口
	private boolean isLogining;

	private FXInputEditText accountInputEditText;
	private EditText passwordEditText, verifyCodeEditText;
	private ImageView clearPasswordIv, verifyCodeIv;
	private CheckBox showPasswordCheckBox;
	private  Button loginBtn;
	private boolean hasRecentLogin;
	/**
	 * Full stored MD5 of the recent user last restored or picked; doLogin compares the typed
	 * password against it to decide whether to hash again.
	 */
	private String cachePasswordInCache = "";

	/**
	 * Created lazily and then reused; loadingDialog is also dismissed in onDestroyView and
	 * onDestroy so it cannot outlive the view.
	 */
	private Dialog loadingDialog, wrongPasswordDialog, verifyCodeDialog;

	/**
	 * Guards requestCheckCode so only one code request runs; every callback of that request clears
	 * it.
	 */
	private boolean isRequestingVerifyCode;
	/**
	 * Latest check-code result, giving the verify key and the popup ticket to doLogin;
	 * resetVerifyCode sets it back to null.
	 */
	private ImgVerifyCode imgVerifyCode;

	private View recentUserContainer;
	private RecentUserAdapter recentUserAdapter;
	private ListView recentUserListView;
	private List<RecentUserInfo> recentUserInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must exist before restoreCache writes into them; initViews also fills
		// recentUserInfos through hasRecentUsers, so restoreCache usually finds the list already
		// loaded.
		initViews(view);
		restoreCache();
	}

	private void initViews(View view) {
		bindClick(view, R.id.b0u, this);
		accountInputEditText = (FXInputEditText) findView(view, R.id.b0x);
		passwordEditText = (EditText) findView(view, R.id.b12);

		clearPasswordIv = (ImageView) findView(view, R.id.b13);
		showPasswordCheckBox = (CheckBox) findView(view, R.id.b14);

		loginBtn = (Button) findView(view, R.id.js);

		// When the account field gains focus, the recent-user dropdown closes and the clear icon
		// shows only if there is text.
		accountInputEditText.setOnFocusChangedListener((v, isFocused) -> {
			if(isFocused) {
				String text = accountInputEditText.getText();
				if(!TextUtils.isEmpty(text)) {
					accountInputEditText.setShowClearIcon(true);
				}
				hideRecentUserList();
			}

		});

		// Filters built by FXInputEditText with a limit of 64 characters.
		passwordEditText.setFilters(FXInputEditText.createInputFilters(false, 64));
		accountInputEditText.setClearIconOnClickedListenter((v) -> {
			accountInputEditText.setText("");
			passwordEditText.setText("");
		});

		// Any account edit empties the password, so a cached hash prefix never stays paired with
		// another account; doLogin matches the prefix without looking at the account. The button
		// is enabled only when both fields hold text.
		accountInputEditText.setOnTextChanged((text) -> {
			passwordEditText.setText("");
			if (text.length() == 0) {
				setLoginButtonEnabled(false);
			} else if (passwordEditText.getText().length() > 0) {
				setLoginButtonEnabled(true);
			}
		});

		passwordEditText.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				hideRecentUserList();
				String passwordTxt = passwordEditText.getText().toString();
				if (!TextUtils.isEmpty(passwordTxt)) {
					clearPasswordIv.setVisibility(View.VISIBLE);
				}
			} else {
				clearPasswordIv.setVisibility(View.GONE);
			}
		});

		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty password brings the show-password checkbox back, which restoreCache and
				// picking a recent user hide while a cached prefix is in the field.
				if (s.length() == 0) {
					clearPasswordIv.setVisibility(View.GONE);
					showPasswordCheckBox.setVisibility(View.VISIBLE);
					setLoginButtonEnabled(false);
				} else {
					clearPasswordIv.setVisibility(View.VISIBLE);
					setLoginButtonEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearPasswordIv.setOnClickListener((v) -> {
			passwordEditText.setText("");
		});

		// Changing the input type can move the cursor, so it is put back at the end of the text.
		showPasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			passwordEditText.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT :
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordEditText.setSelection(passwordEditText.getText().length());
		});

		accountInputEditText.getEditText().setPadding(0, 0, 0, 0);
		bindClick(view, R.id.b19, this);
		bindClick(view, R.id.js, this);

		initRecentUserList(view);

		// Applied last so the field starts masked whatever the layout declares.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD);

	}

	/**
	 * 恢复上次登录的用户数据
	 */
	private void restoreCache() {
		if (recentUserInfos == null) {
			recentUserInfos = RecentUserStore.loadRecentUsers();
		}

		if (recentUserInfos != null) {
			// Shows only the first 16 characters of the stored hash; doLogin notices an unchanged
			// 16-character value and sends the full stored hash instead of hashing it again.
			RecentUserInfo cache = recentUserInfos.get(0);
			accountInputEditText.setText(cache.getUsername());
			if(!TextUtils.isEmpty(cache.getMd5Password())
					&& (cache.getMd5Password().length() > 16)) {
				passwordEditText.setText(cache.getMd5Password().substring(0, 16));
			} else {
				passwordEditText.setText("");
			}
			cachePasswordInCache = cache.getMd5Password();
			hasRecentLogin = true;
			clearPasswordIv.setVisibility(View.GONE);

			showPasswordCheckBox.setVisibility(View.GONE);
		} else {
			hasRecentLogin = false;
		}
	}

	/**
	 * The arrow that opens the dropdown is shown and wired only when the store returns a list.
	 */
	private void initRecentUserList(View view) {
		recentUserContainer = findView(view, R.id.jq);
		recentUserContainer.setVisibility(View.GONE);
		recentUserListView = (ListView) findView(view, R.id.jr);

		if (hasRecentUsers()) {
			accountInputEditText.setShowArrowIcon(true);
			accountInputEditText.getArrowIcon().setOnClickListener((v) -> {
				DisplayUtil.hideSoftInput(getActivity());
				toggleRecentUserList();
			});
		} else {
			accountInputEditText.setShowArrowIcon(false);
		}
	}

	private boolean hasRecentUsers() {
		recentUserInfos = RecentUserStore.loadRecentUsers();
		return recentUserInfos != null;
	}

	/**
	 * Closes the dropdown only if it is open, then lets the account widget update its arrow to
	 * match.
	 */
	private void hideRecentUserList() {
		if (recentUserContainer != null && recentUserContainer.getVisibility() == View.VISIBLE) {
			recentUserContainer.setVisibility(View.GONE);
			accountInputEditText.refreshArrowState();
		}
	}

	@Override
	public void onClick(View v) {
		// Drops clicks while a login is in flight or when ClickGuard refuses them, which also
		// blocks dialog buttons routed here.
		if (isLogining || !ClickGuard.isClickAllowed()) {
			return;
		}
		switch (v.getId()) {
			case R.id.js:
				attemptLogin();
				break;

			case R.id.b0u:
				DisplayUtil.hideSoftInput(getActivity());
				break;

			case R.id.b19:
				// Falls back to opening the reset page in a viewer if starting the in-app activity
				// throws.
				try {
					Intent intent = new Intent(getActivity(), RetrievepwdActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://h5.app.example/apps/reset-pwd/dist/#/index"));
					startActivity(intent);
				}
				break;

			// Button in the verify-code dialog: resetVerifyCode closes the dialog and forgets the
			// current code.
			case R.id.aff:
				resetVerifyCode();
				break;

			// Submit button in the verify-code dialog; showLoadingDialog does not stack a second
			// dialog because it checks isShowing.
			case R.id.afg:
				String mCode = verifyCodeEditText.getText().toString();
				if (TextUtils.isEmpty(mCode)) {
					ToastUtils.showToastWithDuration(getActivity(), getString(R.string.ab2), 0);
				} else {
					doLogin();
					showLoadingDialog();
				}
				break;

			// Tapping the code image asks for a new image code.
			case R.id.afd:
				requestCheckCode(0);
		}
	}

	/**
	 * 展开或收缩最近的用户列表
	 */
	private void toggleRecentUserList() {
		// The adapter and its listeners are built on the first opening only; later openings just
		// pass the current list to setData.
		if (recentUserContainer.getVisibility() != View.VISIBLE) {
			// 更新列表数据
			if (recentUserInfos == null) {
				recentUserInfos = RecentUserStore.loadRecentUsers();
			}

			if (recentUserAdapter == null) {
				recentUserAdapter = new RecentUserAdapter(getContext(), recentUserInfos);
				// 设置删除回调
				recentUserAdapter.setOnDeleteListener((v) -> {
					if (ClickGuard.isQuickClickAllowed()) {
						RecentUserInfo recentUserInfo = (RecentUserInfo) v.getTag();
						RecentUserStore.removeRecentUser(recentUserInfo.getUsername());
						if (recentUserInfo.getUsername().equals(accountInputEditText.getText())) {
							accountInputEditText.setText("");
							passwordEditText.setText("");
							if (verifyCodeEditText != null) {
								verifyCodeEditText.setText("");
							}
						}
						recentUserAdapter.remove(recentUserInfo);
						if (recentUserAdapter.getCount() == 0) {
							recentUserContainer.setVisibility(View.GONE);
							accountInputEditText.setShowArrowIcon(false);
							passwordEditText.setText("");
							accountInputEditText.setText("");
							if (verifyCodeEditText != null) {
								verifyCodeEditText.setText("");
							}
						} else {
							recentUserAdapter.notifyDataSetChanged();
							updateRecentUserListHeight();
						}
						ToastUtils.showToast(getContext(), "删除成功");
					}
				});
				recentUserListView.setAdapter(recentUserAdapter);
				// The account is set before the password so that the account's change callback,
				// which clears the password, cannot wipe the prefix just written. Hashes of 16
				// characters or fewer are not shown.
				recentUserListView.setOnItemClickListener((parent, view, position, id) -> {
					if (ClickGuard.isQuickClickAllowed() && recentUserAdapter != null) {
						RecentUserInfo itemInfo = (RecentUserInfo) recentUserAdapter.getItem(position);
						accountInputEditText.setText(itemInfo.getUsername());
						if(!TextUtils.isEmpty(itemInfo.getMd5Password())
								&& (itemInfo.getMd5Password().length() > 16)) {
							passwordEditText.setText(itemInfo.getMd5Password().substring(0, 16));
						}
						cachePasswordInCache = itemInfo.getMd5Password();

						recentUserContainer.setVisibility(View.GONE);
						hasRecentLogin = true;
						accountInputEditText.refreshArrowState();
						clearPasswordIv.setVisibility(View.GONE);
						passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
								InputType.TYPE_TEXT_VARIATION_PASSWORD);
						showPasswordCheckBox.setVisibility(View.GONE);

						accountInputEditText.setShowClearIcon(false);
					}
				});
			} else {
				recentUserAdapter.setData(recentUserInfos);
			}

			updateRecentUserListHeight();
			recentUserContainer.setVisibility(View.VISIBLE);
			recentUserContainer.requestFocus();
		} else {
			recentUserContainer.setVisibility(View.GONE);
		}
		accountInputEditText.refreshArrowState();
	}

	private void updateRecentUserListHeight() {
		ViewGroup.LayoutParams params = recentUserContainer.getLayoutParams();
		// The list is at most two rows high: with 5 users and a row height of 48px, count becomes
		// 2 and the height becomes 96px.
		int count = recentUserAdapter.getCount();
		if (recentUserAdapter != null && count > 0) {
			float itemHeight = getResources().getDimension(R.dimen.dh);
			if (count > 2) {
				count = 2;
			}
			params.height = (int) (count * itemHeight);
		} else {
			params.height = 0;
		}
		recentUserContainer.setLayoutParams(params);
	}

	/**
	 * 对输入的账号和密码进行校验
	 */
	private void attemptLogin() {
		// On failure the second value is a string resource id for the toast.
		IntPair<Boolean, Integer> resultPair = validateInput();
		if (resultPair.getFirst()) {
			doLogin();
			DisplayUtil.hideSoftInput(getActivity());
		} else {
			ToastUtils.showToastById(getContext(), resultPair.getSecond());
		}
	}

	/**
	 * 校验输入内容
	 */
	private IntPair<Boolean, Integer> validateInput() {
		boolean success = true;
		int errorStringId = 0;

		// The account is checked first, so with both fields empty only the account error is
		// returned.
		if (TextUtils.isEmpty(accountInputEditText.getText())) {
			success = false;
			errorStringId = R.string.no;
		} else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
			success = false;
			errorStringId = R.string.nl;
		}
		return new IntPair<>(success, errorStringId);
	}

	/**
	 * 登录操作, 计算密码的MD5后调用登录接口
	 */
	private void doLogin() {
		// Repeat calls do nothing until a callback clears isLogining.
		if (!isLogining) {
			isLogining = true;
			String account = accountInputEditText.getText().trim();
			String password = passwordEditText.getText().toString().trim();
			String passwordMd5;
			// Example: the stored hash is 32 hex characters and the field shows its first 16. Left
			// unchanged, the password is 16 characters long and a prefix of the stored hash, so
			// the full stored hash is sent. If the user types "abc", it is hashed with Md5Utils
			// instead.
			if (cachePasswordInCache.startsWith(password) && (password.length() == 16)) {
				passwordMd5 = cachePasswordInCache;
			} else {
				passwordMd5 = Md5Utils.md5(password);
			}

			showLoadingDialog();
			String verifyCodeStr = verifyCodeEditText != null ? verifyCodeEditText.getText().toString() : "";
			String verifyCodeKey = imgVerifyCode == null ? "" : imgVerifyCode.mVerifyKey;
			// A typed image code wins. With no code object an empty string is sent. If a code
			// object exists but nothing was typed, the ticket the verify popup returned is used.
			boolean hasVerifyCode = !TextUtils.isEmpty(verifyCodeStr) || imgVerifyCode == null;
			String ticket = hasVerifyCode ? verifyCodeStr : imgVerifyCode.getTicket();
			requestLogin(account, passwordMd5, ticket, verifyCodeKey);
		}
	}

	/**
	 * 执行登录请求
	 *
	 * @param account     账号
	 * @param passwordMd5 加密后的密码
	 */
	private void requestLogin(String account, String passwordMd5, String ticket, String verifyKey) {
		UserHelper.loginByAccount(getContext(), account, passwordMd5, ticket, verifyKey, new UserCallback() {
			@Override
			public void onSuccess(UserInfo loginState) {
				if (!isActivityUnavailable()) {
					// 把登陆方式保存到sp
					PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_ACCOUNT_LOGIN_VALUE");
					isLogining = false;
					// Stores the account and the hash that was sent, so restoreCache can prefill
					// them next time.
					RecentUserStore.saveRecentUser(account, passwordMd5);
					// The phone-binding check runs only when a ticket was sent. A negative status
					// means unknown, so checkBindStatus queries the server and finishes the
					// activity itself, hence the early return.
					if (!TextUtils.isEmpty(ticket)) {
						int haveBindPhone = LoginManager.getBindPhoneStatus(); // 获取用户绑定状态
						if (haveBindPhone < 0) {
							// 小于0,请求用户绑定状态接口检测用户绑定状态
							checkBindStatus();
							return;
						} else {
							if (haveBindPhone == 0) {
								startBindPhoneActivity();
							}
						}
					}
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(int errorCode, String loginErrorMsg,String subCode) {
				if (!isActivityUnavailable()) {
					isLogining = false;
					// Each error code leads to its own recovery. Codes without a branch show the
					// server message, if any, and reset the code state. The loading dialog is
					// dismissed after every branch, and a popup login started later shows it
					// again.
					if (errorCode == 34182) {
						// 密码错误
						showWrongPasswordDialog();
						resetVerifyCode();
					} else if (errorCode == 20021 || errorCode == 20020) {
						// 需要输入验证码
						requestCheckCode(0);
						if (verifyCodeEditText != null) {
							verifyCodeEditText.setText("");
						}
					} else if (errorCode == 30701 || errorCode == 30709) {
						showVerifyCodeDialog();
					} else if (errorCode == 30791) {
						// Asks for a check code of type 3; if the result carries a URL, the verify
						// popup opens.
						requestCheckCode(3);
					} else if (errorCode == 30798) {
						// The account and hash are passed on so the bind screen can carry them; if
						// it returns RESULT_OK, onActivityResult finishes the activity.
						startBindPhoneActivity(getActivity(), "绑定手机", 8, account, passwordMd5);
					} else {
						if (!TextUtils.isEmpty(loginErrorMsg)) {
							ToastUtils.showToastWithDuration(getActivity(), loginErrorMsg, 0);
						}
						resetVerifyCode();
					}
					dismissLoadingDialog();
				}
			}

			@Override
			public void onNetworkError() {
				if (!isActivityUnavailable()) {
					isLogining = false;
					ToastUtils.showToastWithDuration(getActivity(), getString(R.string.wv), 0);
					dismissLoadingDialog();
				}
			}
		});
	}

	/**
	 * Launches SVBindPhoneFragment inside SVCommonFragmentActivity for a result; the extras keys
	 * name the fragment class, the title, the source, and the credentials.
	 */
	private void startBindPhoneActivity(FragmentActivity activity, String barTitle, int fromSource, String account, String passwordMd5) {
		Intent intent = new Intent(activity, SVCommonFragmentActivity.class);
		intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
		intent.putExtra("KEY_EXTRA_TITLE", barTitle);
		intent.putExtra("KEY_FROM_SOURCE", fromSource);
		intent.putExtra("KEY_USER_ACCOUNT", account);
		intent.putExtra("KEY_USER_PWDMD", passwordMd5);
		startActivityForResult(intent, bindPhoneRequestCode);
	}

	/**
	 * 启动绑定手机号码界面
	 */
	private void startBindPhoneActivity() {
		// Launched without waiting for a result; the caller finishes the activity straight after.
		PageLauncher.startBindPhone(getActivity(), "绑定手机", 7, "");
	}

	/**
	 * 登录成功但绑定状态未知时,请求用户绑定状态接口检测用户是否已绑定手机
	 */
	private void checkBindStatus() {
		// Saves the server's answer with LoginManager so later logins know the status, and
		// finishes the activity both on success and on failure.
		BindStatusRequest bindStatusRequester = new BindStatusRequest(getContext());
		bindStatusRequester.request(LoginManager.getUserId(), LoginManager.getToken(), new BindStatusRequest.Callback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (!isActivityUnavailable()) {
					dismissLoadingDialog();
					// A missing or non-1 "bindmobile" counts as unbound and opens the bind-phone
					// screen.
					int bindMobile = jsonObject.optInt("bindmobile");
					if (bindMobile == 1) {
						LoginManager.setBindPhoneStatus(1); //缓存已绑定手机
					} else {
						LoginManager.setBindPhoneStatus(0); //缓存未绑定手机
						startBindPhoneActivity(); // 未绑定手机,启动绑定手机界面
					}
					getActivity().finish();
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if (!isActivityUnavailable()) {
					dismissLoadingDialog();
					getActivity().finish();
				}
			}
		});
	}

	private void showLoadingDialog() {
		if (loadingDialog == null) {
			// Not cancelable by back or by touching outside, so it closes only through
			// dismissLoadingDialog.
			loadingDialog = DialogUtil.createLoadingDialog(getActivity(), "登录中...", false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dismissLoadingDialog();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
	}

	private void showWrongPasswordDialog() {
		// The first wrong password after the stored flag was set shows a one-button notice and
		// clears the flag; later wrong passwords show a two-button dialog that offers password
		// recovery.
		boolean isNeedConfirm = (boolean) PrefsUtils.get(getContext(), "key_is_first_pass_error", true);

		if (isNeedConfirm) {
			Dialog dialog = DialogUtil.showOneButtonDialog(getActivity(), (CharSequence) null, "密码错误,请重新输入", "确定", new DialogUtil.OnButtonClickListener() {
				@Override
				public void onPositiveClick(DialogInterface dialog) {
					dialog.dismiss();
					if (passwordEditText != null) {
						passwordEditText.setText("");
						// The 100 ms delay lets the dialog close before focus and the soft
						// keyboard return to the password field.
						passwordEditText.postDelayed(new Runnable() {
							@Override
							public void run() {
								passwordEditText.requestFocus();
								DisplayUtil.showSoftInput(getActivity(), passwordEditText);
							}
						}, 100);
					}
				}

				@Override
				public void onNegativeClick(DialogInterface dialog) {
				}
			});
			Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
			positiveButton.setTextColor(getResources().getColor(R.color.ar));
			PrefsUtils.put(getContext(), "key_is_first_pass_error", false);
		} else {
			// The two-button dialog is built once and shown again on later calls.
			if (wrongPasswordDialog == null) {
				wrongPasswordDialog = DialogUtil.showTwoButtonDialog(getActivity(), null, "密码错误,是否忘记密码？", "忘记密码", "取消", new DialogUtil.OnButtonClickListener() {
					@Override
					public void onPositiveClick(DialogInterface dialog) {
						dialog.dismiss();
						try {
							Intent intent = new Intent(getActivity(), RetrievepwdActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://h5.app.example/apps/reset-pwd/dist/#/index"));
							startActivity(intent);
						}
					}

					@Override
					public void onNegativeClick(DialogInterface dialog) {
						dialog.dismiss();
						if (passwordEditText != null) {
							passwordEditText.setText("");
							passwordEditText.postDelayed(new Runnable() {
								@Override
								public void run() {
									passwordEditText.requestFocus();
									DisplayUtil.showSoftInput(getActivity(), passwordEditText);
								}
							}, 100);
						}
					}
				});
				Button positiveButton = (Button) wrongPasswordDialog.findViewById(android.R.id.button1);
				positiveButton.setTextColor(getResources().getColor(R.color.ar));
			} else
				wrongPasswordDialog.show();
		}
	}

	/**
	 * Every async callback checks this first, so no UI work is done after the host has gone or is
	 * finishing.
	 */
	private boolean isActivityUnavailable() {
		return getActivity() == null || getActivity().isFinishing();
	}

	private void showVerifyCodeDialog() {
		// The dialog view is inflated once; its refresh, submit and image controls all send clicks
		// to onClick. Each opening clears the input and asks for a new image code.
		if (verifyCodeDialog == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.kx, null);
			verifyCodeIv = (ImageView) view.findViewById(R.id.afd);
			verifyCodeEditText = (EditText) view.findViewById(R.id.afe);
			bindClick(view, R.id.aff, this);
			bindClick(view, R.id.afg, this);
			verifyCodeIv.setOnClickListener(this);
			verifyCodeDialog = DialogUtil.showViewDialog(getActivity(), view, null, null, null);
			verifyCodeDialog.findViewById(R.id.aco).setVisibility(View.GONE);
		} else {
			verifyCodeDialog.show();
		}
		verifyCodeEditText.setText("");
		requestCheckCode(0);
		verifyCodeEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisplayUtil.showSoftInput(getActivity(), verifyCodeEditText);
			}
		}, 100);
	}

	/**
	 * Closes the code dialog, empties its input and forgets the code, so the next doLogin sends an
	 * empty ticket and an empty key.
	 */
	private void resetVerifyCode() {
		if (verifyCodeDialog != null) {
			if (verifyCodeDialog.isShowing()) {
				verifyCodeDialog.dismiss();
			}
		}
		if (verifyCodeEditText != null) {
			verifyCodeEditText.setText("");
		}
		imgVerifyCode = null;
		DisplayUtil.hideSoftInput(getActivity());
	}

	private CheckCodeRequester checkCodeRequester;

	/**
	 * 请求验证码
	 *
	 * @param type 验证码类型, 0 为图像验证码
	 */
	private void requestCheckCode(int type) {
		// The requester is created lazily and reused; a call made while a request is running is
		// ignored.
		if (checkCodeRequester == null) {
			checkCodeRequester = new CheckCodeRequester();
		}
		if (!isRequestingVerifyCode) {
			isRequestingVerifyCode = true;
			checkCodeRequester.requestCheckCode("LoginCheckCode", type, new CheckCodeRequester.Callback() {
				@Override
				public void onSuccess(ImgVerifyCode logImgVerifyCode) {
					isRequestingVerifyCode = false;
					if (!isActivityUnavailable()) {
						imgVerifyCode = logImgVerifyCode;
						// A result with a URL opens the verify popup for a result; otherwise its
						// bitmap goes into the dialog image, but only if the dialog has been
						// built.
						if (!TextUtils.isEmpty(logImgVerifyCode.mUrl)) {
							Intent intent = new Intent(getActivity(), KgVerifyPopupActivity.class);
							intent.putExtra("jsurl", logImgVerifyCode.mUrl);
							startActivityForResult(intent, verifyPopupRequestCode);
						} else {
							if (logImgVerifyCode.mVerifyCode != null
									&& verifyCodeIv != null) {
								verifyCodeIv.setImageBitmap(logImgVerifyCode.mVerifyCode);
								verifyCodeEditText.setText("");
							}
						}
					}
				}

				@Override
				public void onFailure(int errorCode) {
					isRequestingVerifyCode = false;
					if (!isActivityUnavailable()) {
						// Only error code 0 shows the fallback image; other codes are ignored
						// here.
						if (errorCode == 0) {
							if (verifyCodeIv != null) {
								verifyCodeIv.setImageResource(R.drawable.a7a);
							}
						}
					}
				}

				@Override
				public void onNetworkError() {
					isRequestingVerifyCode = false;
					if (!isActivityUnavailable()) {
						ToastUtils.showToastWithDuration(getActivity(), "请检查你的网络", 0);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("KRAccountNumberLoginFragment", "onActivityResult requestCode=" + requestCode);
		if (!isActivityUnavailable()) {
			if (requestCode == bindPhoneRequestCode && resultCode == Activity.RESULT_OK) {
				getActivity().finish();
			} else if (requestCode == verifyPopupRequestCode && resultCode == Activity.RESULT_OK) {
				ThirdVerifyInfo verifyInfo = data.getParcelableExtra("result");
				if (verifyInfo != null) {
					if (imgVerifyCode != null) {
						imgVerifyCode.setTicket(verifyInfo.extra);
					}
				}
				doLogin();
			}
		}
	}

	/**
	 * Updates both the enabled state and the background, so the button's look always follows its
	 * state.
	 */
	void setLoginButtonEnabled(boolean enabled) {
		loginBtn.setEnabled(enabled);
		int drawableId = enabled ? R.drawable.o5 : R.drawable.o4;
		loginBtn.setBackground(getResources().getDrawable(drawableId));
	}

}
