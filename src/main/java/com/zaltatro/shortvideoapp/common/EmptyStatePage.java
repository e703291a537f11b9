/*
 * Holds the views of one empty/failure page and switches it between states. showEmpty uses the
 * stored empty icon and text, the failure methods use fixed failure resources, and setters change
 * single parts. Every method that touches a view checks it for null, so calls made before binding,
 * or on a layout missing an id, do nothing, and the getters then return null.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

/**
 * The empty / failed state of a page: an icon, a message, an action button and an optional title
 * row with a right-hand text. attachView adds it to a container, bindView uses the page already in
 * the given view (one that attachView added there) or else the given view, which holds the same ids.
 */
public class EmptyStatePage {
    private final Activity activity;
    private View rootView;
    private ImageView iconView;
    private TextView messageView;
    private Button actionButton;
    private TextView titleView;
    private TextView rightText;
    /**
     * Defaults used by showEmpty until setEmptyText(int) or setEmptyImage replaces them.
     */
    private int emptyText = R.string.sv_empty_text;
    private int emptyImage = R.drawable.sv_empty_icon;

    public EmptyStatePage(Activity activity) {
        this.activity = activity;
    }

    public void attachView(View container) {
        if (container instanceof ViewGroup) {
            // The container supplies layout params for the inflate, then the page is added by
            // hand. A container that is not a ViewGroup gets nothing, and nothing is bound.
            View view = LayoutInflater.from(activity).inflate(R.layout.sv_empty_state_page, (ViewGroup) container, false);
            ((ViewGroup) container).addView(view);
            bindView(view);
        }
    }

    public void bindView(View view) {
        View attached = view.findViewById(R.id.sv_empty_page);
        // This way bindView(container) after attachView(container) binds the added page rather
        // than the container; a view without that id is itself taken as the page.
        if (attached != null) {
            view = attached;
        }
        rootView = view;
        iconView = (ImageView) view.findViewById(R.id.sv_empty_icon);
        messageView = (TextView) view.findViewById(R.id.sv_empty_message);
        actionButton = (Button) view.findViewById(R.id.sv_empty_action);
        titleView = (TextView) view.findViewById(R.id.sv_empty_title);
        rightText = (TextView) view.findViewById(R.id.sv_empty_right);
    }

    public View getRootView() {
        return rootView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public Button getActionButton() {
        return actionButton;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRootVisible(boolean visible) {
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionButtonVisible(boolean visible) {
        if (actionButton != null) {
            actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The empty text, shown at once when the empty page is up (pages set it after showing it). */
    public void setEmptyText(int resId) {
        emptyText = resId;
        // The stored id serves the next showEmpty; the message changes now only while the page is
        // visible.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            showDefaultText(resId);
        }
    }

    public void setEmptyImage(int resId) {
        // Only stored; the icon changes at the next showEmpty.
        emptyImage = resId;
    }

    public void showDefaultText(int resId) {
        if (messageView != null) {
            messageView.setText(resId);
        }
    }

    /**
     * Nothing to show: the empty icon and text.
     */
    public void showEmpty() {
        setRootVisible(true);
        if (iconView != null) {
            iconView.setImageResource(emptyImage);
        }
        showDefaultText(emptyText);
    }

    /**
     * Loading failed: the failure icon and text, tapping the page retries.
     */
    public void showFailure() {
        setRootVisible(true);
        if (iconView != null) {
            // The failure icon and text are fixed and leave emptyImage and emptyText untouched, so
            // a later showEmpty brings the empty state back.
            iconView.setImageResource(R.drawable.sv_fail_icon);
        }
        showDefaultText(R.string.sv_fail_text);
    }

    public Button getRetryButton() {
        return actionButton;
    }

    public TextView getTextView() {
        return messageView;
    }

    public void setEmptyText(String text) {
        // Unlike setEmptyText(int), this is not stored: the next showEmpty puts the stored empty
        // text back.
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /**
     * Loading failed for want of a network: the failure page with the no-network text.
     */
    public void showNetworkError() {
        showFailure();
        // Order matters: showFailure sets the failure text, which the no-network text then
        // replaces.
        showDefaultText(R.string.sv_no_network);
    }

    public void showLoadError() {
        showFailure();
    }

    public void showError() {
        showFailure();
    }

    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setRightVisible(boolean visible) {
        if (rightText != null) {
            rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightIcon(int resId) {
        if (rightText != null) {
            // Left, top and bottom drawables are cleared, and the icon goes at the right of the
            // text at its own size; passing 0 removes it.
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    public void onDestroy() {
        // Only the root is dropped. setRootVisible and the visible-page check in setEmptyText(int)
        // then do nothing, while the other views stay bound.
        rootView = null;
    }
}
