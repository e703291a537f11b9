/*
 * Edits either the nickname or the signature, chosen by an int type in the fragment arguments,
 * using one text field and a Save button added to the host activity's title bar. The static
 * put...Extras helpers write into an Intent the same keys that onCreate reads from the arguments.
 * Saving checks the text against rules for that type and shows a loading dialog. It then sends an
 * UpdateProfileRequest with only the edited field filled in. On success it posts an IdTextItem on
 * EventBus and finishes the activity.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateCall;
import com.zaltatro.fanxing.core.modul.user.model.IdTextItem;
import com.zaltatro.fanxing.core.protocol.account.UpdateProfileRequest;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import de.greenrobot.event.EventBus;

/**
 * 修改昵称和修改签名
 */
public class UpdateNickNameFragment extends BaseFragment {
	private int from = 0;//来源
	/**
	 * Defaults to 0, which matches neither constant; then initInputView only moves the cursor and
	 * Save does nothing.
	 */
	private int type = 0;//修改类型 昵称 还是 签名
	private String value = "";
	/**
	 * The values 1 and 2 are also the ids posted in IdTextItem on success.
	 */
	public static int TYPE_NICKNAME = 1,TYPE_SIGNATURE = 2;
	
	private EditText inputEdit; 
	private TextView tipView;
	private Dialog loadingDialog;
	/**
	 * 修改昵称
	 * @param intent
	 */
	public static void putNickNameExtras(Intent intent,int from,String value){
		if(intent == null) return;
		intent.putExtra("KEY_EXTRA_FROM", from);
		intent.putExtra("KEY_EXTRA_VALUE", value);
		intent.putExtra("KEY_EXTRA_TYPE", TYPE_NICKNAME);
	}
	/**
	 * 修改签名
	 * @param intent
	 */
	public static void putSignatureExtras(Intent intent,int from,String value){
		if(intent == null) return;
		intent.putExtra("KEY_EXTRA_FROM", from);
		intent.putExtra("KEY_EXTRA_VALUE", value);
		intent.putExtra("KEY_EXTRA_TYPE", TYPE_SIGNATURE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing keys fall back to 0 for from and type and an empty string for value.
		from = getArguments().getInt("KEY_EXTRA_FROM",0);
		type = getArguments().getInt("KEY_EXTRA_TYPE",0);
		value = getArguments().getString("KEY_EXTRA_VALUE","");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contanier,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ru, contanier,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The button is added before the field lookup; its listener reads inputEdit only when
		// clicked, by which time it is set.
		addSaveButton();
		inputEdit = (EditText) findView(view, R.id.b59);
		tipView = (TextView) findView(view, R.id.b8p);
		bindClick(view, R.id.b5_, new View.OnClickListener() {//清空
			@Override
			public void onClick(View arg0) {
				inputEdit.setText("");
			}
		});
		initInputView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoading();
	}
	private void initInputView(){
		// Both modes prefill the stored value; signature mode also sets a hint, a 30-ems maximum
		// width and a content-rules tip.
		if(type == TYPE_NICKNAME){
			inputEdit.setText(value);
		}else if(type == TYPE_SIGNATURE){
			inputEdit.setText(value);
			inputEdit.setHint("你最近在想什么呢");
			inputEdit.setMaxEms(30);
			tipView.setText("·禁止输入色情、广告、虚假信息等");
		}
		//设置焦点在最后
		inputEdit.setSelection(value.length());
	}
	/**
	 * Builds a 70×30 dp button with a 5 dp top and 15 dp right margin and gives it to the host's
	 * title bar, so the host must be a BaseUIActivity for the cast to succeed.
	 */
	public void addSaveButton() {
		Button button = new Button(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 70.0F), DeviceUtils.dpToPx(getContext(), 30.0F));
		params.setMargins(0, DeviceUtils.dpToPx(getContext(), 5.0F), DeviceUtils.dpToPx(getContext(), 15.0F), 0);
		((BaseUIActivity) getActivity()).addTitleBarView(button, params);
		button.setBackground(getResources().getDrawable(R.drawable.lr));
		button.setText("保存");
        button.setTextColor(getContext().getResources().getColor(R.color.wj));
		button.setTextSize(14);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputEdit.getText().toString();
				// Dispatches by type; any other type does nothing on click.
				if(type == TYPE_NICKNAME){
					saveNickName(text);
				}else if(type== TYPE_SIGNATURE){
					saveSignature(text);
				}
			}
		});
	}
	private void saveNickName(String text){
		if(validateNickName(text)){
			submitUpdate(TYPE_NICKNAME, text);
		}
	}
	private void saveSignature(String text){
		if(validateSignature(text)){
			submitUpdate(TYPE_SIGNATURE, text);
		}
	}
	//==================
	private boolean validateNickName(String text){
		// Runs the rules in order and stops at the first one for which StringValidate.validate
		// returns true, then toasts that rule's string resource and returns false.
		boolean isPass = true;
		int message = 0;
		ValidateCall[] validateCalls = {  
				new ValidateCall<Integer>("isEmpty", R.string.ne,text),//未输入 
				new ValidateCall<Integer>(false,"validateLength",R.string.ng, text, 3, 15),//长度 
				new ValidateCall<Integer>(false,"chineseAndLetterAndNumber", R.string.nh, text),//支持中英文数字--限制特殊符号 
        };  
        for(ValidateCall validateCall:validateCalls){  
            if(StringValidate.validate(validateCall)){  
                message = (Integer)validateCall.value;
                isPass = false;
                break;  
            }  
        } 
		if(!isPass){
			ToastUtils2.showToast(getActivity(), message);
		}
		return isPass;
	}
	private boolean validateSignature(String text){
		// Same first-match loop with a single length rule taking the bounds 1 and 100.
		boolean isPass = true;
		int message = 0;
		ValidateCall[] validateCalls = {  
				new ValidateCall<Integer>(false,"validateLength",R.string.uu, text, 1, 100),//长度 
        };  
        for(ValidateCall validateCall:validateCalls){  
            if(StringValidate.validate(validateCall)){  
                message = (Integer)validateCall.value;
                isPass = false;
                break;  
            }  
        } 
		if(!isPass){
			ToastUtils2.showToast(getActivity(), message);
		}
		return isPass;
	}
	/**
	 * Carries the type and text of the request so the success handler can post the saved value.
	 * Each path returns early when isHostInvalid() is true, before touching the dialog or
	 * activity.
	 */
	class UpdateCallback extends ResponseCallback<BaseResponse>{
		private int updateType;
		private String updateValue;
		public UpdateCallback(int updateType,String updateValue){
			this.updateType = updateType;
			this.updateValue = updateValue;
		}
		@Override
		public void onSuccess(BaseResponse data) {
			if(isHostInvalid()){
				return;
			}
			dismissLoading();
			toast = ToastUtils2.makeAndShowToast(getActivity(), "修改成功");
			if(updateType == TYPE_NICKNAME){
				// Listeners receive id 1 with the new nickname or id 2 with the new signature.
				EventBus.getDefault().post(new IdTextItem(1, updateValue));
			}else if(updateType == TYPE_SIGNATURE){
				EventBus.getDefault().post(new IdTextItem(2, updateValue));	
			}
			getActivity().finish();
		}
		@Override
		public void showError(int errorCode, String errorMsg) {
			// -1 shows a fixed string resource instead of the server message; other codes show
			// errorMsg, or a default text when it is empty.
			if(errorCode == -1){
				if(isHostInvalid()){
					return;
				}
				dismissLoading();
				toast = ToastUtils2.makeAndShowToast(getActivity(), R.string.bm);
			} else {
				if(isHostInvalid()){
					return;
				}
				dismissLoading();
				if(TextUtils.isEmpty(errorMsg))
					errorMsg = "修改失败";
				toast = ToastUtils2.makeAndShowToast(getActivity(), errorMsg);
			}
		}
	}
	
	private void submitUpdate(int type,String text){
		showLoading();
		UpdateProfileRequest request = new UpdateProfileRequest(getContext());
		UpdateCallback cb = new UpdateCallback(type, text);
		// The nickname goes in the first argument and the signature in the fifth, with null for
		// the other text arguments and -1 in the third.
		if(type == TYPE_NICKNAME){
			request.sendRequest(text, null, -1, null, null, cb);
		}else if(type == TYPE_SIGNATURE){
			request.sendRequest(null, null, -1, null, text, cb);
		}
	}
	private void showLoading(){
		// The dialog is created once and reused; show is skipped when it is already visible.
		if(loadingDialog == null){
			loadingDialog = DialogUtils.showDefaultDialog(getContext());
		}
		if(loadingDialog!=null&&!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	private void dismissLoading(){
		// Called from both response paths and from onDestroy; nothing happens before the dialog
		// exists.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}
}
