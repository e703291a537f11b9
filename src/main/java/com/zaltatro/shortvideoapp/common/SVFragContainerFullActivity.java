/*
 * Full-screen variant of the fragment container. It reuses the parent's intent, with the target
 * class switched to this activity. The window goes full screen before the parent builds the
 * screen. When the hosted fragment is a ContainerFragmentCallback, back and the exit transition
 * are handed to that fragment.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.ContainerFragmentCallback;

/**
 * Hosts one fragment full screen (no status bar). A fragment that is a ContainerFragmentCallback
 * decides what back does (cancel) and gives the exit animation.
 */
public class SVFragContainerFullActivity extends SVFragContainerActivity {

    public static Intent createFullScreenFragmentIntent(Context context, Class<? extends Fragment> fragmentClass, String title, Bundle args) {
        Intent intent = createIntent(context, fragmentClass, title, args);
        // Only the target class changes; extras and the new-task flag from createIntent stay.
        intent.setClass(context, SVFragContainerFullActivity.class);
        return intent;
    }

    public static void startFullScreenFragmentWithTitle(Context context, Class<? extends Fragment> fragmentClass, String title, Bundle args) {
        context.startActivity(createFullScreenFragmentIntent(context, fragmentClass, title, args));
    }

    public static void startFullScreenFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        startFullScreenFragmentWithTitle(context, fragmentClass, null, args);
    }

    /**
     * This four-argument form opens full screen. The three-argument startFragment inherited from
     * the parent opens the plain container.
     */
    public static void startFragment(Context context, Class<? extends Fragment> fragmentClass, String title, Bundle args) {
        startFullScreenFragmentWithTitle(context, fragmentClass, title, args);
    }

    public static void startFullScreenFragmentForResult(Activity activity, Class<? extends Fragment> fragmentClass, String title, Bundle args, int requestCode) {
        activity.startActivityForResult(createFullScreenFragmentIntent(activity, fragmentClass, title, args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is full screen before the parent sets the
        // content view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    private ContainerFragmentCallback getContainerCallback() {
        // The fragment that the parent's onCreate added, or restored, in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sv_frag_container);
        return fragment instanceof ContainerFragmentCallback ? (ContainerFragmentCallback) fragment : null;
    }

    @Override
    public void onBackPressed() {
        ContainerFragmentCallback callback = getContainerCallback();
        if (callback != null) {
            // The fragment handles back itself, and the activity does not close here unless the
            // fragment closes it.
            callback.cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void applyExitTransition() {
        ContainerFragmentCallback callback = getContainerCallback();
        if (callback != null) {
            callback.applyExitAnimation();
        }
    }
}
