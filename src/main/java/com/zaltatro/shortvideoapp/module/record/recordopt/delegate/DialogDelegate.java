/*
 * Base for delegates whose panel is a dialog rather than a view in the page. initView builds a
 * full-width dialog pinned to the bottom, with no dimming and with the system bars kept hidden,
 * and fills it with the subclass's createContentView. show() and hide() show and dismiss that
 * dialog on top of the base visibility handling. The dialog's own show and cancel callbacks keep
 * visible in step and pass on to an optional DialogListener. onDestroy dismisses the dialog and
 * removes the system UI listener.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public abstract class DialogDelegate<T extends StateRestorable> extends BaseDelegate<T> implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {

    /**
     * Told when the dialog is shown or cancelled; it is set through setListener and may stay null.
     */
    public interface DialogListener {
        void onShow();
        void onCancel();
    }

    protected Dialog dialog;
    private DialogListener listener;

    public DialogDelegate(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        Context context = getContext();
        View contentView = createContentView();
        int screenWidth = DeviceUtils.getScreenWidth(context);

        dialog = new Dialog(context, R.style.he);
        Window window = dialog.getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();

            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undarkened.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            lp.gravity = Gravity.BOTTOM;
            // The width is the screen width measured when initView runs, so the sheet spans the
            // screen; the height follows the content.
            lp.width = screenWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // 隐藏底部导航栏
            int flags;
            // From KitKat on, the bars use sticky immersive mode; older versions use the
            // low-profile flag instead of the sticky one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flags =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            final int lockedFlags = flags;
            decorView.setSystemUiVisibility(lockedFlags);
            // The system can bring the bars back, for example after the user touches the screen;
            // applying the same flags again on every change hides them again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(lockedFlags);
                }
            });
        }
        if (contentView != null) {
            dialog.setContentView(contentView);
        }
        dialog.setOnCancelListener(this);
        dialog.setOnShowListener(this);
        if (contentView != null) {
            dialog.setContentView(contentView);
        }
        // Touching outside cancels the dialog, which reaches onCancel below.
        dialog.setCanceledOnTouchOutside(true);
    }

    protected abstract View createContentView();

    /**
     * The content lives in the dialog: the host's view is not this delegate's root, so its show
     * and hide leave the page as it is.
     */
    @Override
    public void setView(View v) {
    }

    @Override
    public void show() {
        super.show();
        // Showing a dialog can throw, for instance when the activity's window is gone. The error
        // is printed and swallowed, so visible stays true even if nothing appears.
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed first; after the base teardown, the decor view's system UI
        // listener set in initView is removed.
        hide();
        super.onDestroy();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(null);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling does not pass through hide(), so visible is cleared here directly and
        // rootView is left untouched.
        visible = false;
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        visible = true;
        if (listener != null) {
            listener.onShow();
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

}
