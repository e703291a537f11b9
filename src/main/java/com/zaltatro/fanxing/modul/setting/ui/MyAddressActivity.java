/*
 * Shows the user's delivery address form: it fills the fields from the saved address when the
 * screen opens and saves them when the submit button is pressed. Saving checks the fields in order
 * (name, phone, address) and stops at the first invalid one. It then posts them with the logged-in
 * user's id and closes the screen once the server accepts them.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.SmsCodeHelper;
import com.zaltatro.shortvideoapp.module.player.entity.PersonalAddress;

import java.util.HashMap;

public class MyAddressActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);

        nameEdit = (EditText) findView(R.id.dr);
        phoneEdit = (EditText) findView(R.id.vj);
        addressEdit = (EditText) findView(R.id.io);
        // Back button; closes the screen without saving.
        bindClick(R.id.acp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The saved address is loaded into the fields when the screen opens. The response data is
        // empty when no address has been saved yet.
        ServiceLocator.getShortVideoApi().getAddress().enqueue(new ResponseCallback<BaseResponse<PersonalAddress>>() {
            @Override
            public void onSuccess(BaseResponse<PersonalAddress> response) {
                PersonalAddress data = response.data;
                if (data == null) {
                    return;
                }
                // The fields are filled when the response arrives, so text typed before then is
                // overwritten.
                nameEdit.setText(data.name);
                phoneEdit.setText(data.phone);
                addressEdit.setText(data.address);
            }
        });

        // Submit button.
        bindClick(R.id.a04, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils2.show(MyAddressActivity.this, "请填写收货人");
                    return;
                }
                String phone = phoneEdit.getText().toString().trim();
                SmsCodeHelper smsCodeHelper = new SmsCodeHelper(MyAddressActivity.this.getActivity());
                // The phone format check belongs to SmsCodeHelper; this method shows no message of
                // its own when it fails.
                if (!smsCodeHelper.isValidPhone(phone)) {
                    return;
                }
                String address = addressEdit.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    ToastUtils2.show(MyAddressActivity.this, "请填写收货地址");
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                // The id comes from the login session, not from the loaded address.
                params.put("kugou_id", LoginSession.getUserId());
                params.put("name", name);
                params.put("phone", phone);
                params.put("address", address);
                ServiceLocator.getShortVideoApi().updateAddress(params).enqueue(new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The screen closes only on success; a failed request leaves the form open
                        // with the user's input still in it.
                        ToastUtils2.show(MyAddressActivity.this, "提交成功");
                        finish();
                    }
                });
            }
        });
    }
}
