/*
 * An EditText base whose subclasses keep the mentioned users in atList and turn them into server
 * text through serializeAtUsers. Callers use buildAtSuffix for that text and getSelectedList for
 * the users themselves.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

/**
 * Text input that keeps the users mentioned (@) in its text; buildAtSuffix gives the mention data
 * sent along with the text.
 */
public abstract class MentionEditText extends EditText {
    protected List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atList;

    public MentionEditText(Context context, AttributeSet attrs, int defStyle) {
        // 0 means no style was given: keep the platform's text-input style.
        super(context, attrs, defStyle == 0 ? android.R.attr.editTextStyle : defStyle);
    }

    /**
     * The mentions of text, in the form the server reads after the text.
     */
    public abstract String serializeAtUsers(String text);

    public String buildAtSuffix(String text) {
        return serializeAtUsers(text);
    }

    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedList() {
        // Returns the field itself, not a copy, so callers see later changes, and null until a
        // subclass assigns it.
        return atList;
    }
}
