/*
 * Collects a password typed twice, each field with a checkbox that shows or hides its text. On
 * confirm, validateInput runs an ordered list of rules and returns either a pass or the message
 * resource of the first failing rule. A pass disables the confirm button for one second and calls
 * onSubmitSuccess; a failure shows that message as a toast.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateCall;
import com.zaltatro.fanxing.core.widget.FXInputEditText;

public class SVModifyPwdFragment extends BaseFragment implements View.OnClickListener {
	private FXInputEditText firstPasswordInput;
	private FXInputEditText secondPasswordInput;
	private Button confirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.r7, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		firstPasswordInput = findView(view, R.id.b3d);
		secondPasswordInput = findView(view, R.id.b3h);
		CheckBox showPwd1 = findView(view, R.id.b3f);
		CheckBox showPwd2 = findView(view, R.id.b3j);
		confirmButton = findView(view, R.id.b3k);
		showPwd1.setOnCheckedChangeListener(visibilityToggleListener);
		showPwd2.setOnCheckedChangeListener(visibilityToggleListener);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.b3k) {
			IntPair<Boolean, Integer> validate = validateInput();
			if (validate.first()) {
				// Blocks repeated taps for 1000ms so the submit step cannot fire twice in a row.
				ViewUtils.disableFor(confirmButton, 1000L);
				onSubmitSuccess();
			} else {
				ToastUtils2.showToastRes(getActivity(), validate.second());
			}
		}
	}

	/**
	 * Built with the fragment instance, so it already exists when onViewCreated attaches it. Both
	 * checkboxes share it and it dispatches on their ids.
	 */
	CompoundButton.OnCheckedChangeListener visibilityToggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked shows the text as plain characters; unchecked masks it again.
			final TransformationMethod t = isChecked ?
					HideReturnsTransformationMethod.getInstance() :
					PasswordTransformationMethod.getInstance();
			switch (buttonView.getId()) {
				case R.id.b3f:
					firstPasswordInput.getEditText().setTransformationMethod(t);
					break;
				case R.id.b3j:
					secondPasswordInput.getEditText().setTransformationMethod(t);
					break;
			}

		}
	};

	/**
	 * Checks the rules in order: first field empty, length 6 to 16, letters and numbers, then
	 * second field empty and letters and numbers. A call for which StringValidate.validate returns
	 * true counts as a failure. The loop stops at the first failure, so only one message is
	 * reported, and call.value is cast to Integer as that message resource. When every call
	 * returns false, the result is (true, 0).
	 */
	public IntPair<Boolean, Integer> validateInput() {
		String pwd1 = firstPasswordInput.getText();
		String pwd2 = secondPasswordInput.getText();
		@SuppressWarnings({"unchecked", "rawtypes"})
		ValidateCall[] calls = new ValidateCall[]{new ValidateCall<>("isEmpty", R.string.a5j, pwd1),
				new ValidateCall<>(false, "validateLength", R.string.nk, pwd1, 6, 16),
				new ValidateCall<>(false, "lettersAndNumbers", R.string.ni, pwd1),
				new ValidateCall<>("isEmpty", R.string.nj, pwd2),
				new ValidateCall<>(false, "lettersAndNumbers", R.string.ni, pwd2)};
		Boolean isValid = true;
		int validateError = 0;
		for (ValidateCall call : calls) {
			if (StringValidate.validate(call)) {
				isValid = false;
				validateError = (Integer) call.value;
				break;
			}
		}
		return new IntPair<Boolean, Integer>(isValid, validateError);
	}

	private void onSubmitSuccess() {
	}

}
