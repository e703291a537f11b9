/*
 * The constructor fills the dialog and sets the age picker, and its confirm button reads both
 * choices, dispatches them, and always dismisses. Set the listener and the callback before the
 * user taps confirm, because the button checks them only at that moment. The static getters read
 * the stored values, and getConstellation formats the age for display.
 */
package com.zaltatro.shortvideoapp.module.homepage.home.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * Asks for the child's gender and age. The choice goes to the select listener and the pick
 * callback, if set, which keep it once the server accepts it; with neither, the choice is kept
 * here. Gender: 1 boy, 2 girl. The kept choice ("user_age", "user_gender", -1 when unset) is read
 * back through getAge and getGender.
 */
public class HomeHelper extends Dialog {

    public interface OnSelectListener {
        void onSelected(int sex, int age);
    }

    public interface PickCallback {
        void onPicked(int value, int subValue1);
    }

    private OnSelectListener onSelectListener;
    private PickCallback pickCallback;

    public static int getAge() {
        // Returns the -1 default when no age has been stored.
        return (int) SharedPrefsUtils.getValue(AppManager.getApplication(), "user_age", -1);
    }

    public static int getGender() {
        return (int) SharedPrefsUtils.getValue(AppManager.getApplication(), "user_gender", -1);
    }

    /**
     * The stored age as the profile row shows it (the row named constellation holds the picked
     * age); empty while unset.
     */
    public static String getConstellation() {
        int age = getAge();
        // Anything negative, which is only the -1 default, gives ""; an age of 7 gives "7".
        return age < 0 ? "" : String.valueOf(age);
    }

    public HomeHelper(Context context) {
        super(context, R.style.w4);
        setContentView(R.layout.sv_home_age_dialog);
        final RadioGroup genderGroup = (RadioGroup) findViewById(R.id.sv_age_gender);
        final NumberPicker agePicker = (NumberPicker) findViewById(R.id.sv_age_picker);
        // Ages run from 1 to 14, starting at 6.
        agePicker.setMinValue(1);
        agePicker.setMaxValue(14);
        agePicker.setValue(6);
        findViewById(R.id.sv_age_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked button other than the girl button counts as a boy, 1, and so does no
                // selection (-1).
                int sex = genderGroup.getCheckedRadioButtonId() == R.id.sv_age_girl ? 2 : 1;
                if (onSelectListener != null) {
                    onSelectListener.onSelected(sex, agePicker.getValue());
                }
                // When both are set, both are called, the select listener first.
                if (pickCallback != null) {
                    pickCallback.onPicked(sex, agePicker.getValue());
                }
                // Stores the choice locally only when nobody else takes it.
                if (onSelectListener == null && pickCallback == null) {
                    SharedPrefsUtils.putValue(AppManager.getApplication(), "user_age", agePicker.getValue());
                    SharedPrefsUtils.putValue(AppManager.getApplication(), "user_gender", sex);
                }
                // Dismisses whichever path was taken.
                dismiss();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setCallback(PickCallback callback) {
        this.pickCallback = callback;
    }
}
