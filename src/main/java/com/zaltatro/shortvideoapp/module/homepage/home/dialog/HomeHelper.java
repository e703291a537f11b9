package com.zaltatro.shortvideoapp.module.homepage.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.zaltatro.coolchild.R;

/**
 * Asks for the child's gender and age. The choice goes to the select listener, if one is set.
 * Gender: 1 boy, 2 girl.
 */
public class HomeHelper extends Dialog {

    public interface OnSelectListener {
        void onSelected(int sex, int age);
    }

    private OnSelectListener onSelectListener;

    public HomeHelper(Context context) {
        super(context, R.style.w4);
        setContentView(R.layout.sv_home_age_dialog);
        final RadioGroup genderGroup = (RadioGroup) findViewById(R.id.sv_age_gender);
        final NumberPicker agePicker = (NumberPicker) findViewById(R.id.sv_age_picker);
        agePicker.setMinValue(1);
        agePicker.setMaxValue(14);
        agePicker.setValue(6);
        findViewById(R.id.sv_age_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sex = genderGroup.getCheckedRadioButtonId() == R.id.sv_age_girl ? 2 : 1;
                if (onSelectListener != null) {
                    onSelectListener.onSelected(sex, agePicker.getValue());
                }
                dismiss();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }
}
