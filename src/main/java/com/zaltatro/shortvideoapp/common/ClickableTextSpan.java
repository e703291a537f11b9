/*
 * Built from a listener, the mention text and a user id. toSpannable puts this span over the text;
 * after that, the TextView's click handling calls onClick and its drawing calls updateDrawState.
 */
package com.zaltatro.shortvideoapp.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable piece of text naming a user (an @-mention): a tap hands the text and the user id to
 * the listener; it is drawn in the link colour without underline.
 */
public class ClickableTextSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(String text, long userId);
    }

    private final OnSpanClickListener listener;
    private final String text;
    private final long userId;
    private int linkColor;
    /**
     * Kept apart from linkColor because 0 is itself a valid colour, so only setLinkColor moves
     * away from the paint's link colour.
     */
    private boolean hasLinkColor;

    public ClickableTextSpan(OnSpanClickListener listener, String text, long userId) {
        this.listener = listener;
        this.text = text;
        this.userId = userId;
    }

    public void setLinkColor(int color) {
        linkColor = color;
        hasLinkColor = true;
    }

    /**
     * The text with this span over all of it.
     */
    public SpannableString toSpannable() {
        SpannableString spannable = new SpannableString(text);
        // Exclusive at both ends, so text later inserted at either edge is not covered by the
        // span.
        spannable.setSpan(this, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onClick(View widget) {
        // A null listener leaves taps unhandled.
        if (listener != null) {
            listener.onSpanClick(text, userId);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(hasLinkColor ? linkColor : ds.linkColor);
        ds.setUnderlineText(false);
    }
}
