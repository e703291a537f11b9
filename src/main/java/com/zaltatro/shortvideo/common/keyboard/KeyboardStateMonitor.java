/*
 * Tracks whether the soft keyboard and the navigation bar are showing. It places an invisible
 * resizing popup over an Activity and compares the popup's visible frame with the real screen size
 * on every global layout. show sizes the screen, attaches the popup and registers the layout
 * listener. dispatchLayout classifies each layout and calls the notify methods, which update
 * verticalState and horizontalState and call the listener only after the first layout. Screen
 * sizes are static and shared by all instances, while states and the measured keyboard height
 * belong to each instance.
 */
package com.zaltatro.shortvideo.common.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class KeyboardStateMonitor {

    /**虚拟按键高度*/
    private static int navigationBarHeight;
    /**屏幕长边*/
    private static int maxScreenSize;
    /**横屏时的屏幕宽度*/
    private static int landscapeScreenWidth;
    /**屏幕短边*/
    private static int minScreenSize;
    /**首次布局时可见区域底部与屏幕的差值*/
    private int baseOffset;
    private KeyboardPopupWindow popupWindow;
    private Rect visibleFrame = new Rect();
    private boolean showing;
    private int lastVerticalHeight;
    /**纵向状态：0键盘显示，1键盘隐藏*/
    private int verticalState = 1;
    /**横向状态：2虚拟按键显示，3虚拟按键隐藏*/
    private int horizontalState = 3;
    /**键盘高度*/
    private int keyboardHeight;
    private boolean firstLayout = true;


    /**
     * Taking max and min of the two dimensions makes the result independent of orientation: for
     * example, 1080x2340 gives a long side of 2340 and a short side of 1080, and the long side
     * also serves as the landscape width.
     */
    public void updateScreenSize() {
        navigationBarHeight = DeviceUtils.getNavigationBarHeight(AppManager.getApplication());
        int[] wh = DeviceUtils.getRealScreenSize(AppManager.getApplication());
        int screenH = Math.max(wh[1], wh[0]);
        maxScreenSize = screenH;
        landscapeScreenWidth = screenH;
        minScreenSize = Math.min(wh[1], wh[0]);
    }

    public void show(final Activity activity, final KeyboardListener listener) {
        if (showing || activity == null) {
            return;
        }
        //避免activity已经被杀死或者不可见而造成异常
        View parentView = activity.findViewById(android.R.id.content);
        // A view without a window token cannot anchor the popup, so showAtLocation would fail.
        if (parentView == null || parentView.getWindowToken() == null) {
            return;
        }
        updateScreenSize();
        popupWindow = new KeyboardPopupWindow(activity);
        popupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dispatchLayout(popupWindow.getContentView(), activity, listener);
            }
        });
        // Set before showing, so a repeated show returns early instead of stacking popups.
        showing = true;
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * 根据可见区域与屏幕尺寸的差值判断键盘和虚拟按键的显示状态
     */
    private void dispatchLayout(View rootView, Activity activity, final KeyboardListener listener) {
        //被系统杀死时activity会为空造成异常
        if (rootView == null || activity == null || listener == null) {
            return;
        }

        //复用visibleFrame对象
        visibleFrame.setEmpty();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        // The first layout records the resting gap: for example, a visible bottom of 2214 on a
        // 2340 screen gives 126, and later portrait layouts with that gap count as keyboard
        // closed.
        if (firstLayout){
            baseOffset = maxScreenSize-visibleFrame.bottom;
        }

        //横屏状态，虚拟按键在右侧
        if (isLandscape(activity)) {
            //垂直方向当前是否打开键盘
            int diff = minScreenSize - visibleFrame.bottom;
            // In landscape the screen height is the short side, so a visible bottom above it means
            // a keyboard of that height; for example, 1080 - 600 gives 480. A negative gap changes
            // nothing.
            if (diff == 0 && verticalState != 1) {
                notifyVerticalChanged(listener, 1, diff);
            }else if (diff > 0 && verticalState != 0) {
                notifyVerticalChanged(listener, 0, diff);
            }
            //横向虚拟键变化
            if (hasNavigationBar()){
                // The bar sits on the side here, so it shows up as lost width rather than lost
                // height.
                diff = landscapeScreenWidth - visibleFrame.width();
                if (diff > 0 && horizontalState != 2) {
                    notifyHorizontalChanged(listener, 2, diff);
                }else if(diff == 0 && horizontalState != 3){
                    notifyHorizontalChanged(listener, 3, diff);
                }
            }
        } else {
            // In portrait the gap is tested in order: none, exactly the bar, the first-layout gap,
            // then anything taller than the bar as a keyboard. A gap matching none of these leaves
            // both states unchanged.
            int diff = maxScreenSize - visibleFrame.bottom;

            if (diff == 0) {
                //有虚拟按键是隐藏虚拟键
                if ( hasNavigationBar() && horizontalState != 3) {
                    notifyHorizontalChanged(listener, 3, 0);
                }
                if (verticalState != 1) {
                    notifyVerticalChanged(listener, 1, 0);
                }
            } else if (hasNavigationBar() && diff == navigationBarHeight) {
                //在有虚拟按键情况下显示虚拟按键
                if (horizontalState != 2) {
                    notifyHorizontalChanged(listener, 2, navigationBarHeight);
                }
                if (verticalState != 1) {
                    notifyVerticalChanged(listener, 1, 0);
                }
            }else if (diff == baseOffset){
                // On the first layout, any gap not caught above equals baseOffset, so the first
                // pass never reports a keyboard in portrait.
                if (verticalState != 1) {
                    notifyVerticalChanged(listener, 1, 0);
                }
            }else if (diff > navigationBarHeight) {
                //打开键盘，支持虚拟按键情况下的打开键盘(两者的横向情况由虚拟按键处理，虚拟按键是单独判断)
                if (keyboardHeight == 0) {
                    // On the first measurement the bar's share is removed: for example, a gap of
                    // 960 with the bar shown (126) stores 834.
                    keyboardHeight = diff - getNavigationOffset();
                    //计算打开键盘高度
                    if (verticalState != 0) {
                        notifyVerticalChanged(listener, 0, keyboardHeight);
                    }
                } else if (diff == keyboardHeight) {
                    // The gap equals the stored keyboard alone, so the bar must be hidden.
                    if (horizontalState != 3) {
                        notifyHorizontalChanged(listener, 3, 0);
                    }
                    if (verticalState != 0) {
                        notifyVerticalChanged(listener, 0, keyboardHeight);
                    }
                } else if(diff == keyboardHeight+navigationBarHeight){
                    // The gap equals keyboard plus bar, so the bar is shown beside the keyboard.
                    if (horizontalState != 2) {
                        notifyHorizontalChanged(listener, 2, navigationBarHeight);
                    }
                    if (verticalState != 0) {
                        notifyVerticalChanged(listener, 0, keyboardHeight);
                    }
                }else {
                    // An unmatched gap means the keyboard changed height, so it is remeasured
                    // against the current bar state.
                    keyboardHeight = diff - getNavigationOffset();
                    if (verticalState != 0) {
                        notifyVerticalChanged(listener, 0, keyboardHeight);
                    }
                }
            }
        }
        // Runs after classification, so onFirstLayout sees states that already reflect this
        // layout, whose changes were recorded without callbacks.
        if (firstLayout){
            firstLayout = false;
            listener.onFirstLayout();
        }
    }


    /**
     * Updates verticalState and calls the listener only after the first layout. States other than
     * 0 and 1 are ignored, and a closed state always reports height 0.
     */
    private void notifyVerticalChanged(KeyboardListener listener, int state, int height) {
        if (state == 0) {
            verticalState = 0;
            lastVerticalHeight = height;
            if (!firstLayout){
                listener.onVerticalChanged(0, height);
            }
        } else if (state == 1) {
            verticalState = 1;
            lastVerticalHeight = 0;
            if (!firstLayout){
                listener.onVerticalChanged(1, 0);
            }
        }
    }

    /**
     * Follows the same pattern for the bar; state 3 always reports height 0.
     */
    private void notifyHorizontalChanged(KeyboardListener listener, int state, int height) {
        if (state == 2) {
            horizontalState = 2;
            if (!firstLayout){
                listener.onHorizontalChanged(2, height);
            }
        } else if (state == 3) {
            horizontalState = 3;
            if (!firstLayout){
                listener.onHorizontalChanged(3, 0);
            }
        }
    }

    private boolean isLandscape(Activity activity) {
        return activity != null && activity.getResources() != null && activity.getResources().getConfiguration() != null &&
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Dismisses the popup and clears showing, so a later show on this instance shows it again.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        showing = false;
    }

    /**
     * The bar height counts only while the bar is marked shown: for example, 126 in state 2 and 0
     * in state 3.
     */
    public int getNavigationOffset() {
        return horizontalState == 2 ? navigationBarHeight:0;
    }


    public boolean hasNavigationBar(){
        return navigationBarHeight > 0;
    }
}
