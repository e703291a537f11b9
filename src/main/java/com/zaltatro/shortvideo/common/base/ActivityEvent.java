/*
 * Lifecycle contract for page modules, plus a static helper that maps integer lifecycle codes onto
 * the matching callback. The helper covers only start, resume, pause, stop and destroy; the other
 * methods have to be called directly.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.view.View;

/**
 * 跟随页面生命周期的模块。
 */
public interface ActivityEvent {

    void setView(View view);

    void detach();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    boolean isHidden();

    void onHiddenChanged(boolean hidden);

    void onTrimMemory(int level);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 按生命周期码分发：1 resume，2 pause，3 start，4 stop，5 destroy。
     */
    final class LifecycleDispatcher {

        /**
         * No instances; only the static dispatch is used.
         */
        private LifecycleDispatcher() {
        }

        public static void dispatch(ActivityEvent event, int lifecycle) {
            // Any other code, such as 0 or 6, is ignored without error.
            switch (lifecycle) {
                case 1:
                    event.onResume();
                    break;
                case 2:
                    event.onPause();
                    break;
                case 3:
                    event.onStart();
                    break;
                case 4:
                    event.onStop();
                    break;
                case 5:
                    event.onDestroy();
                    break;
                default:
                    break;
            }
        }
    }
}
