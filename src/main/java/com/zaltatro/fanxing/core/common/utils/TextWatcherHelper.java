/*
 * Lets a caller subclass SimpleTextWatcher and override one TextWatcher callback, such as
 * afterTextChanged, instead of implementing all three.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class TextWatcherHelper {

    /**
     * A TextWatcher whose callbacks do nothing until overridden.
     */
    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
