/*
 * Creates dialogs from one shared confirm layout, from a caller's layout, or from a loading
 * layout. The public methods differ only in parameters and listener type: a taps overload wraps
 * each listener into the private Taps interface, build or custom wires the buttons to Taps, and
 * show displays the result unless its Activity is finishing. Methods named create return an
 * unshown dialog, those named show display it first; all return the dialog so the caller can
 * dismiss it later.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

/**
 * Dialogs of the short-video screens: confirm dialogs with one or two buttons (the positive one
 * first), a dialog around a caller's view or layout, and loading dialogs. The callers of the
 * different screens listen under different names; each listener gets the positive or the
 * negative tap.
 */
public class DialogUtil {

    /**
     * Both methods have empty defaults, so a listener may override only the tap it cares about.
     */
    public interface ButtonClickListener {
        default void onPositiveClick(DialogInterface dialog) {
        }

        default void onNegativeClick(DialogInterface dialog) {
        }
    }

    public interface OnButtonClickListener extends ButtonClickListener {
    }

    /**
     * Same two taps as ButtonClickListener under confirm and cancel names; the four empty
     * subinterfaces below are further names for it and add nothing.
     */
    public interface ButtonListener {
        default void onConfirm(DialogInterface dialog) {
        }

        default void onCancel(DialogInterface dialog) {
        }
    }

    public interface ConfirmCallback extends ButtonListener {
    }

    public interface ConfirmListener extends ButtonListener {
    }

    public interface OnConfirmListener extends ButtonListener {
    }

    public interface OnDialogListener extends ButtonListener {
    }

    public interface Callback {
        default void onPositive(DialogInterface dialog) {
        }

        default void onNegative(DialogInterface dialog) {
        }
    }

    /**
     * Listened to under either pair of names.
     */
    public interface OnDialogClickListener extends ButtonClickListener, Callback {
    }

    /**
     * The one form every listener is adapted to, so build and custom need a single code path
     * whichever listener interface the caller used.
     */
    private interface Taps {
        void positive(DialogInterface dialog);

        void negative(DialogInterface dialog);
    }

    private static Taps taps(final ButtonClickListener l) {
        return new Taps() {
            public void positive(DialogInterface d) {
                if (l != null) {
                    l.onPositiveClick(d);
                    // A listener that is also a Callback, such as OnDialogClickListener, hears
                    // each tap twice: first onPositiveClick, then onPositive; the negative side
                    // does the same.
                    if (l instanceof Callback) {
                        ((Callback) l).onPositive(d);
                    }
                }
            }

            public void negative(DialogInterface d) {
                if (l != null) {
                    l.onNegativeClick(d);
                    if (l instanceof Callback) {
                        ((Callback) l).onNegative(d);
                    }
                }
            }
        };
    }

    /**
     * Adapts the whole ButtonListener family; a null listener makes both taps no-ops while the
     * buttons still dismiss the dialog.
     */
    private static Taps taps(final ButtonListener l) {
        return new Taps() {
            public void positive(DialogInterface d) {
                if (l != null) {
                    l.onConfirm(d);
                }
            }

            public void negative(DialogInterface d) {
                if (l != null) {
                    l.onCancel(d);
                }
            }
        };
    }

    private static Taps taps(final Callback l) {
        return new Taps() {
            public void positive(DialogInterface d) {
                if (l != null) {
                    l.onPositive(d);
                }
            }

            public void negative(DialogInterface d) {
                if (l != null) {
                    l.onNegative(d);
                }
            }
        };
    }

    /**
     * A confirm dialog, not yet shown. Empty title or message hides it; an empty negative text
     * leaves one button. Each tap dismisses the dialog, then tells the listener.
     */
    private static Dialog build(Context context, CharSequence title, CharSequence msg, CharSequence positive,
                                CharSequence negative, boolean cancelable, boolean highlight, View content,
                                final Taps taps) {
        final Dialog dialog = new Dialog(context, R.style.d0);
        View root = LayoutInflater.from(context).inflate(R.layout.ax, null);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is a fixed 275 dp turned into pixels; at density 3.0 that is 825 pixels,
            // whatever the screen size.
            lp.width = (int) (275 * context.getResources().getDisplayMetrics().density);
            window.setAttributes(lp);
        }
        // One flag governs both the back key and touches outside; such a cancel closes the dialog
        // without calling the listener, since only the buttons report taps.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        TextView titleView = (TextView) root.findViewById(android.R.id.title);
        TextView messageView = (TextView) root.findViewById(android.R.id.message);
        Button positiveBtn = (Button) root.findViewById(android.R.id.button1);
        Button negativeBtn = (Button) root.findViewById(android.R.id.button3);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(msg);
        messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        // content goes into the R.id.acn frame and shows in addition to any title or message.
        if (content != null) {
            ((FrameLayout) root.findViewById(R.id.acn)).addView(content);
        }
        // R.id.el is hidden only when both button texts are empty.
        if (TextUtils.isEmpty(positive) && TextUtils.isEmpty(negative)) {
            root.findViewById(R.id.el).setVisibility(View.GONE);
        }
        // The positive button's own visibility is never changed here, so it stays visible with an
        // empty text whenever a negative text is given.
        positiveBtn.setText(positive);
        if (highlight) {
            positiveBtn.setTextColor(context.getResources().getColor(R.color.u4));
        }
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                taps.positive(dialog);
            }
        });
        // No negative text means a one-button dialog: the negative button and R.id.em are hidden
        // and the button gets no click listener.
        if (TextUtils.isEmpty(negative)) {
            negativeBtn.setVisibility(View.GONE);
            root.findViewById(R.id.em).setVisibility(View.GONE);
        } else {
            negativeBtn.setText(negative);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    taps.negative(dialog);
                }
            });
        }
        return dialog;
    }

    private static Dialog show(Context context, Dialog dialog) {
        // Showing on a finishing Activity is skipped and the dialog is returned unshown; a context
        // that is not an Activity is always shown.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * A dialog whose whole content is a caller's layout, with the given confirm and cancel views.
     */
    private static Dialog custom(Context context, int layoutRes, int confirmId, int cancelId, final Taps taps) {
        // Shares style R.style.d0 with build, but nothing here sets width or cancel flags, so
        // Dialog's defaults apply and back cancels without calling the listener.
        final Dialog dialog = new Dialog(context, R.style.d0);
        View root = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(root);
        // Both confirmId and cancelId must name views in the inflated layout; for a missing id
        // findViewById returns null and setOnClickListener throws.
        root.findViewById(confirmId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                taps.positive(dialog);
            }
        });
        root.findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                taps.negative(dialog);
            }
        });
        return show(context, dialog);
    }

    public static Dialog showConfirmDialog(Context context, int layoutRes, int confirmId, int cancelId, ButtonListener listener) {
        return custom(context, layoutRes, confirmId, cancelId, taps(listener));
    }

    public static Dialog showCustomDialog(Context context, int layoutRes, int confirmId, int cancelId, OnDialogClickListener listener) {
        // The cast picks the ButtonClickListener adapter, since OnDialogClickListener fits both it
        // and the Callback overload and the call would otherwise be ambiguous; that adapter still
        // calls the Callback methods too.
        return custom(context, layoutRes, confirmId, cancelId, taps((ButtonClickListener) listener));
    }

    public static Dialog showConfirmDialog(Context context, String title, String msg, String positive, ButtonClickListener listener) {
        // A null negative text makes this a one-button dialog, cancelable and without highlight.
        return show(context, build(context, title, msg, positive, null, true, false, null, taps(listener)));
    }

    /**
     * This overload and the next differ only in listener type, so a caller passing a bare null
     * must cast it to choose one.
     */
    public static Dialog showConfirmDialog(Context context, String title, String msg, String positive, String negative, Callback listener) {
        return show(context, build(context, title, msg, positive, negative, true, false, null, taps(listener)));
    }

    public static Dialog showConfirmDialog(Context context, String title, String msg, String positive, String negative, ButtonListener listener) {
        return show(context, build(context, title, msg, positive, negative, true, false, null, taps(listener)));
    }

    public static Dialog showConfirmDialog(Context context, String title, String msg, String positive, String negative,
                                           boolean cancelable, boolean highlight, ButtonListener listener) {
        // Built through createConfirmDialog, so the shown and unshown variants lay out the same
        // dialog.
        return show(context, createConfirmDialog(context, title, msg, positive, negative, cancelable, highlight, listener));
    }

    public static Dialog createConfirmDialog(Context context, String title, String msg, String positive, String negative,
                                             boolean cancelable, boolean highlight, ButtonListener listener) {
        return build(context, title, msg, positive, negative, cancelable, highlight, null, taps(listener));
    }

    public static Dialog showChoiceDialog(Context context, String title, String msg, String positive, String negative, ButtonClickListener listener) {
        return show(context, build(context, title, msg, positive, negative, true, false, null, taps(listener)));
    }

    public static Dialog showTwoButtonDialog(Context context, CharSequence title, String msg, String positive, String negative, ButtonClickListener listener) {
        return show(context, build(context, title, msg, positive, negative, true, false, null, taps(listener)));
    }

    public static Dialog showOneButtonDialog(Context context, CharSequence title, String msg, String positive, ButtonClickListener listener) {
        return show(context, build(context, title, msg, positive, null, true, false, null, taps(listener)));
    }

    public static Dialog showAlert(Context context, String title, String msg, String positive, ButtonClickListener listener) {
        return showOneButtonDialog(context, title, msg, positive, listener);
    }

    public static Dialog showDialog(Context context, String title, String msg, String positive, ButtonClickListener listener) {
        return showOneButtonDialog(context, title, msg, positive, listener);
    }

    public static Dialog showDialog(Context context, String title, String msg, String positive, String negative,
                                    boolean cancelable, boolean highlight, OnDialogClickListener listener) {
        return show(context, build(context, title, msg, positive, negative, cancelable, highlight, null, taps((ButtonClickListener) listener)));
    }

    /**
     * Loading failed: retry (positive) or give up.
     */
    public static Dialog showRetryDialog(Context context, boolean cancelable, OnDialogClickListener listener) {
        // Has no title, takes all its texts from string resources and always highlights the retry
        // button; only cancelable is up to the caller.
        return show(context, build(context, null, context.getString(R.string.be), context.getString(R.string.fx_retry),
                context.getString(R.string.fx_cancel), cancelable, true, null, taps((ButtonClickListener) listener)));
    }

    /**
     * A dialog around the caller's view, with buttons only where their texts are given.
     */
    public static Dialog showViewDialog(Context context, View view, String positive, String negative, ButtonClickListener listener) {
        // Title and message are null, so only the caller's view and the buttons whose texts are
        // given appear; with both texts null R.id.el is hidden too.
        return show(context, build(context, null, null, positive, negative, true, false, view, taps(listener)));
    }

    public static Dialog createLoadingDialog(Context context) {
        // Defaults to the text from R.string.bv and to cancelable by the back key.
        return createLoadingDialog(context, null, true);
    }

    /**
     * A small loading dialog with the message (the default text when empty), not yet shown.
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.d1);
        dialog.setContentView(R.layout.ei);
        dialog.setCancelable(cancelable);
        // Outside touches never close a loading dialog; cancelable governs only the back key.
        dialog.setCanceledOnTouchOutside(false);
        // findViewById on the dialog finds the view only because setContentView above has already
        // inflated the layout.
        TextView text = (TextView) dialog.findViewById(R.id.ra);
        if (TextUtils.isEmpty(msg)) {
            text.setText(R.string.bv);
        } else {
            text.setText(msg);
        }
        return dialog;
    }

    public static Dialog createProgressDialog(Context context) {
        return createLoadingDialog(context);
    }

    public static Dialog showLoadingDialog(Context context) {
        // A cancelable loading dialog with the default text, shown at once unless its Activity is
        // finishing.
        return show(context, createLoadingDialog(context));
    }
}
