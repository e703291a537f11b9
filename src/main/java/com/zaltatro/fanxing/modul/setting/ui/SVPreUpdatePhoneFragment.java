package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;

/**
 * First step of changing the phone number: shows the bound number ("KEY_USER_PHONE", masked)
 * and leads to verifying it with a code, after which the new number is bound.
 */
public class SVPreUpdatePhoneFragment extends BaseFragment {

    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getArguments() == null ? "" : getArguments().getString("KEY_USER_PHONE", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_pre_update_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView phoneText = (TextView) view.findViewById(R.id.fx_pre_update_phone_number);
        if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
        view.findViewById(R.id.fx_pre_update_phone_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
                intent.putExtra("KEY_EXTRA_CLASS", SVGetValidateCodeFragment.class.getName());
                intent.putExtra("KEY_EXTRA_TITLE", getString(R.string.fx_pre_update_phone_verify));
                intent.putExtra("KEY_USER_PHONE", phone);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }
}
