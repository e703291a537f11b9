/*
 * Wires the search input widget to a SearchInputCallback. onViewCreated finds the input, sets its
 * look, and reports clearing, typing, emptying and keyboard search to the callback. It also
 * focuses the field and opens the keyboard after a short delay. setQueryText writes text in from
 * outside with typing reports muted, so a filled-in query does not trigger a hint request.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.SearchInputCallback;
import com.zaltatro.fanxing.shortvideo.search.ui.SearchContract2.SearchInputView;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.lang.reflect.Field;

public class SearchInputBinder implements SearchInputView {
    private SearchInputCallback listener;
    private FXInputEditText inputField;
    private EditText editText;
    private Activity activity;
    /**
     * While this is false, non-empty text changes are not forwarded; setQueryText holds it false
     * only around its own setText.
     */
    private boolean suppressTextChange = true;

    public SearchInputBinder(Activity activity, SearchInputCallback listener){
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view) {
        inputField = (FXInputEditText)view.findViewById(R.id.a2p);
        inputField.getClearIcon().setImageResource(R.drawable.vs);
        editText = inputField.getEditText();
        editText.setHint("搜索视频/用户/酷狗id");
        editText.setCursorVisible(true);

        inputField.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
                // Once the box is emptied, the callback posts EVENT_SHOW_VIEW, which shows the
                // history panel and resets its adapter.
                listener.onInputCleared();
            }
        });
        inputField.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String txt) {
                // Empty text is always reported, even during setQueryText, so setting an empty
                // query still leads to onInputEmptied.
                if (TextUtils.isEmpty(txt)) {

                    listener.onInputEmptied();
                }
                else if (suppressTextChange){
                    listener.onTextChanged(txt);
                }
            }
        });
        // Swap the cursor drawable through the hidden TextView field
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(editText,R.drawable.je);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key (the IME option set above) comes without a key event;
                // Enter counts on key down.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitInput();
                    return true;
                }
                return false;

            }
        });
        // Focus and keyboard are requested 200 ms after binding, and this is skipped if the
        // activity has gone by then.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener.isActivityGone()) {
                    return;
                }
                editText.requestFocus();
                DeviceUtils.showSoftInput(activity,editText);

            }
        },200L);


        // This button finishes the activity directly instead of going through a presenter.
        view.findViewById(R.id.pb).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });


    }


    @Override
    public void setQueryText(String queryText) {
        if (listener == null ){
            return;
        }
        if (listener.isActivityGone()){
            return;
        }
        // Muting around setText keeps this programmatic change from posting text events and
        // fetching hints, and the flag is restored right after.
        suppressTextChange = false;
        editText.setText(queryText);
        suppressTextChange = true;
        // For a non-empty query the cursor moves to the end and the keyboard closes; an empty
        // query leaves the keyboard as it is.
        if (!TextUtils.isEmpty(queryText)) {

            editText.setSelection(editText.getText().length());
            DeviceUtils.hideSoftInput(activity);
        }
    }


    private boolean submitInput(){
        // The text is trimmed, so input made only of spaces counts as empty.
        String keyword = editText.getText().toString().trim();

        // The keyboard closes even when the input is rejected, and the editor listener returns
        // true either way, so the key is consumed.
        DeviceUtils.hideSoftInput(activity);
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils2.showMessageRes(activity, R.string.op);
            return false;
        }

        listener.onSearchSubmitted(keyword);

        return true;
    }
}
