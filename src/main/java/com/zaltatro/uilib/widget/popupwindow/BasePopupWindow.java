/*
 * A popup wrapper that registers itself as its PopupWindow's dismiss listener and runs one dismiss
 * sequence. The sequence calls the caller's listener, optionally clears a ViewGroup overlay,
 * dismisses the window if it is still showing, and finally calls the onDismissed hook. Setters
 * return T, so calls can be chained on the subclass type.
 */
package com.zaltatro.uilib.widget.popupwindow;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

public abstract class BasePopupWindow<T extends BasePopupWindow> implements PopupWindow.OnDismissListener {

    private ViewGroup overlayParent;
    private boolean clearOverlayEnabled;
    /**
     * The caller's listener; the window's own listener slot is taken by this object, so callers
     * register here instead.
     */
    private PopupWindow.OnDismissListener dismissListener;
    private PopupWindow popupWindow;

    /**
     * Takes the window the subclass built and listens for its dismiss.
     */
    protected BasePopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
        this.popupWindow.setOnDismissListener(this);
    }

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
        // Unchecked cast to the subclass type, which lets calls be chained.
        return (T) this;
    }

    /**
     * On dismiss, clears the overlay of overlayParent, or of the activity's root view when it is
     * null.
     */
    public T setClearOverlay(boolean enabled, ViewGroup overlayParent) {
        this.clearOverlayEnabled = enabled;
        this.overlayParent = overlayParent;
        return (T) this;
    }

    /**
     * 是否清除overlay
     */
    private void clearOverlayIfNeeded() {
        // ViewGroupOverlay exists from API 18, so on older devices nothing is cleared, even when
        // clearing is enabled.
        if (Build.VERSION.SDK_INT >= 18 && clearOverlayEnabled) {
            if (this.overlayParent != null) {
                clearOverlay(this.overlayParent);
            } else if (this.getContentView() != null) {
                // With no overlayParent, the content view's context is cast to an Activity, and
                // the overlay of the activity's root decor view is cleared.
                Activity activity = (Activity) this.getContentView().getContext();
                if (activity != null) {
                    clearActivityOverlay(activity);
                }
            }
        }
    }

    private void clearActivityOverlay(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        ViewGroupOverlay overlay = rootView.getOverlay();
        overlay.clear();
    }

    private void clearOverlay(ViewGroup parent) {
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.clear();
    }

    public View getContentView() {
        if (popupWindow != null) {
            return popupWindow.getContentView();
        }
        return null;
    }

    @Override
    public void onDismiss() {
        performDismiss();
    }

    private void performDismiss() {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }

        this.clearOverlayIfNeeded();

        // Dismisses only if the window is still showing, so a window that is already closed is not
        // dismissed again.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }

        // Runs last, after the listener and the overlay clearing; subclasses override this empty
        // hook.
        this.onDismissed();
    }

    protected void onDismissed() {
    }

}
