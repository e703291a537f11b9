/*
 * Builds and shows a single replaceable popup dialog around a content view that the subclass
 * supplies. Each show request detaches the listeners of the previous dialog and dismisses it
 * through reset. It then takes a fresh view from createContentView, builds the dialog with
 * createDialog, and wires the dialog's show and dismiss events to the onDialogShow and
 * onDialogDismiss hooks. The dialog field holds the one current dialog; isDialogShowing reports on
 * it, and reset and onDestroy dismiss it.
 */
package com.zaltatro.fanxing.modul.mobilelive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.player.delegate.BasePlayerPage;

/**
 * 对话框窗口基类<br>
 */
public abstract class BasePopupDialog extends BasePlayerPage {

    /**
     * Current dialog; null until the first show call, then replaced on each later call and kept
     * after it is dismissed.
     */
    protected Dialog dialog;

    public BasePopupDialog(Activity activity) {
        super(activity);
    }

    /**
     * 在底部显示dialog，不透明背景
     *
     * @param width    宽
     * @param height   高
     * @param dimBehind  为false时取消背景变暗
     */
    protected Dialog showDialog(int width, int height, boolean dimBehind) {
        return showBottomDialog(width, height, dimBehind, false);
    }
    /**
     * 在底部显示dialog
     *
     * @param width    宽
     * @param height   高
     * @param dimBehind  为false时取消背景变暗
     * @param transparent   是否透明背景
     */
    protected Dialog showBottomDialog(int width, int height, boolean dimBehind, boolean transparent) {
        return showDialogWithGravity(width, height, Gravity.BOTTOM, dimBehind, transparent);
    }

    /**
     * 按指定位置显示dialog
     *
     * @param width    宽
     * @param height   高
     * @param gravity  位置
     * @param dimBehind  为false时取消背景变暗
     * @param transparent  是否透明背景
     */
    protected Dialog showDialogWithGravity(int width, int height, int gravity, boolean dimBehind, boolean transparent) {
        // Listeners are cleared before reset dismisses the old dialog, so replacing it does not
        // fire onDialogDismiss for the dialog being discarded.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnShowListener(null);
        }

        reset();

        View contentView = createContentView();
        // A view may have only one parent; if createContentView returns a view still attached to
        // an earlier dialog, setContentView would throw, so the view is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        // The dialog is only built here, not shown; the caller shows the returned dialog, and the
        // show listener set below then calls onDialogShow.
        dialog = createDialog(contentView, width, height, gravity, dimBehind, transparent);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BasePopupDialog.this.onDialogDismiss(dialog);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BasePopupDialog.this.onDialogShow(dialog);
            }
        });

        return dialog;
    }

    /**
     * 创建dialog
     *
     * @param contentView 内容视图
     * @param width       宽
     * @param height      高
     * @param gravity     位置
     * @param dimBehind  为false时取消背景变暗
     * @param transparent  是否透明背景
     * @return 新建的dialog
     */
    protected Dialog createDialog(View contentView, int width, int height, int gravity, boolean dimBehind, boolean transparent) {
        // Overridable; by default a tap outside the window cancels the dialog. width and height go
        // straight into the window layout params, so LayoutParams constants such as MATCH_PARENT
        // work as well as pixel sizes.
        Dialog newDialog = new Dialog(activity, R.style.d2);
        newDialog.setCanceledOnTouchOutside(true);
        newDialog.setContentView(contentView);
        Window window = newDialog.getWindow();
        WindowManager.LayoutParams wmParams = window.getAttributes();
        // Window attributes are read, changed and written back; when dimBehind is true, dimming is
        // left as the theme sets it.
        if (!dimBehind) {
            wmParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        wmParams.gravity = gravity;
        wmParams.width = width;
        wmParams.height = height;
        window.setAttributes(wmParams);

        if (transparent) {
            // Replaces the theme's window background so only the content view's own background is
            // drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return newDialog;
    }

    protected abstract View createContentView();

    /**
     * dialog显示时回调
     * @param dialog 显示的dialog
     */
    protected void onDialogShow(DialogInterface dialog){}

    /**
     * dialog消失时回调
     * @param dialog 消失的dialog
     */
    protected void onDialogDismiss(DialogInterface dialog){}

    /**
     * 关闭当前dialog
     */
    public void reset() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * False before any dialog has been created as well as after dismissal.
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the current dialog with its listener still attached, so if it is showing,
        // onDialogDismiss still runs.
        reset(); // 确保dialog关闭
    }

}
