package com.zaltatro.fanxing.modul.keyboard.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.coolchild.R;

/**
 * An in-app number pad at the bottom of a screen's root: digits, a key that hides the pad
 * (labelled R.string.ym) and a delete key.
 */
public class KeyboardHelper {
    private final ViewGroup root;
    private final Activity activity;
    private KeyboardListener listener;
    private LinearLayout keypad;

    public KeyboardHelper(View root, Activity activity) {
        this.root = (ViewGroup) root;
        this.activity = activity;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void initKeyboard() {
        if (keypad != null || root == null) {
            return;
        }
        keypad = new LinearLayout(activity);
        keypad.setOrientation(LinearLayout.VERTICAL);
        keypad.setBackgroundResource(R.color.fx_keypad_bg);
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"},
                {activity.getString(R.string.ym), "0", null}};
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(activity);
            for (final String key : row) {
                Button button = new Button(activity);
                button.setText(key == null ? activity.getString(R.string.fx_key_delete) : key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null) {
                            return;
                        }
                        if (key == null) {
                            listener.onDeleteKey();
                        } else {
                            listener.onKeyClick(key);
                        }
                    }
                });
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            keypad.addView(line);
        }
        ViewGroup.LayoutParams lp;
        if (root instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp = rlp;
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        keypad.setVisibility(View.GONE);
        root.addView(keypad, lp);
    }

    public void showKeyboard() {
        initKeyboard();
        if (keypad != null) {
            keypad.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (keypad != null) {
            keypad.setVisibility(View.GONE);
        }
    }
}
