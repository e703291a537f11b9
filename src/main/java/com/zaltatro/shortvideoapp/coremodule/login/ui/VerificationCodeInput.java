/*
 * A digits-only input capped at CODE_LENGTH characters. A TextWatcher reports every change to the
 * listener, followed by whether all digits are present.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Entry field of the SMS code: digits only, at most CODE_LENGTH of them; the listener hears each
 * change and whether the code is complete.
 */
public class VerificationCodeInput extends FrameLayout {

    public interface CompleteListener {
        void onComplete(boolean complete);

        void onChanged(String text);
    }

    /**
     * The code length used both for the input cap and for the completeness test.
     */
    static final int CODE_LENGTH = 6;

    private final EditText editText;
    private CompleteListener listener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter drops characters beyond six, so a paste of eight digits keeps only the first
        // six.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setGravity(Gravity.CENTER);
        // Letter spacing is given in ems: half a character width between digits.
        editText.setLetterSpacing(0.5f);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every edit, including setText, and reports the text first. Example:
                // typing the sixth digit gives onComplete(true); deleting one gives
                // onComplete(false).
                if (listener != null) {
                    listener.onChanged(s.toString());
                    listener.onComplete(s.length() == CODE_LENGTH);
                }
            }
        });
    }

    public void setOnCompleteListener(CompleteListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
