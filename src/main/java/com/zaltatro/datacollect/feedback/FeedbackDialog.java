/*
 * A dialog with a title, a message, and confirm and cancel buttons, whose setters write straight
 * into those views. Its click handler first dismisses the dialog when auto-dismiss is on and the
 * dialog is showing. It then reports which button was pressed to the registered FeedbackListener,
 * if there is one.
 */
package com.zaltatro.datacollect.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FeedbackDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Defaults to true. When false, a button click leaves the dialog open and only calls the
     * listener.
     */
    private boolean autoDismiss = true;

    private FeedbackListener listener;

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public FeedbackDialog(Context context) {
        super(context);
    }

    public void setTitleVisible(boolean isVisible) {
        titleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Listener presence is read once, before dismissing. The dialog is dismissed whether
            // or not a listener is set.
            boolean listenerIsAvailable = (listener != null);
            dismissIfNeeded();
            // Buttons are matched by reference. A click from any other view can only dismiss, with
            // no callback.
            if (v == confirmButton) {
                if (listenerIsAvailable) {
                    listener.onConfirm();
                }
            } else if (v == cancelButton) {
                if (listenerIsAvailable) {
                    listener.onCancel();
                }
            }
        }
    };

    private void dismissIfNeeded() {
        // The isShowing check skips dismiss for a dialog that is not on screen.
        if (autoDismiss && isShowing())
            this.dismiss();
    }

    /**
     * Each callback runs after any auto-dismiss has already happened.
     */
    public interface FeedbackListener {
        void onCancel();

        void onConfirm();
    }
}
