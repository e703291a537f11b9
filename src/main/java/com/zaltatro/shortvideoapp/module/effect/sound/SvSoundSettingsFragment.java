/*
 * A full-screen settings page for sound tuning that hosts two delegates, one for reverb and one
 * for sound effects. Both delegates drive a single SvSoundEffectController built from the fragment
 * arguments. The fragment forwards pause, resume and destroy to the controller. Once the view
 * exists, it sets up the top bar with a save button and back handling. On exit it either leaves at
 * once or asks first, and leaving always goes through saveAndExit, which hands closing to the
 * sound effect delegate.
 */
package com.zaltatro.shortvideoapp.module.effect.sound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.BackPressListener;
import com.zaltatro.shortvideo.common.base.SlidingCallbacks;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.common.TopBarHolder;
import com.zaltatro.shortvideoapp.module.effect.sound.control.SvSoundEffectController;
import com.zaltatro.shortvideoapp.module.effect.sound.delegate.ReverbDelegate;
import com.zaltatro.shortvideoapp.module.effect.sound.delegate.SoundEffectDelegate;

public class SvSoundSettingsFragment extends DelegateFragment implements SlidingCallbacks, BackPressListener {

    private SvSoundEffectController effectManager;
    private SoundEffectDelegate effectPresenter;
    private ReverbDelegate reverbPresenter;

    /**
     * Opens this fragment inside the full-screen container activity with a fixed title and
     * delivers the result to requestCode.
     */
    public static void start(Activity activity, Bundle params, int requestCode) {
        SVFragContainerFullActivity.startFullScreenFragmentForResult(activity, SvSoundSettingsFragment.class, "调音设置", params, requestCode);
    }

    public static Intent createIntent(Context context, Bundle params) {
        return SVFragContainerFullActivity.createFullScreenFragmentIntent(context, SvSoundSettingsFragment.class, "调音设置", params);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AbsSlideFragmentActivity) getActivity()).setSlidingEnabled(false);
        Bundle bundle = getArguments();
        // Both delegates share one controller, so their changes apply to the same session. It must
        // exist before onPause, onResume and onDestroy forward calls to it.
        effectManager = new SvSoundEffectController(getActivity(), bundle);
        reverbPresenter = new ReverbDelegate(getActivity(), effectManager);
        effectPresenter = new SoundEffectDelegate(getActivity(), effectManager);
        // Registered as components of the base fragment, with reverb added first.
        addComponent(reverbPresenter);
        addComponent(effectPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        effectManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        effectManager.onResume();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isSlidingEnabled() {
        return true;
    }

    @Override
    public void onSlidingStateChanged() {
    }

    @Override
    protected boolean isListMode() {
        return false;
    }

    private void lazyInit() {
        // When no holder is available, the whole top-bar setup is skipped, including the initial
        // selectItem(3).
        TopBarHolder holder = getListDelegate();
        if (holder != null) {
            holder.setLeftIcon(R.drawable.z5);
            holder.setTitleColor(R.color.e2);

            TextView saveView = new TextView(getActivity());
            saveView.setTextColor(Color.WHITE);
            saveView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            saveView.setText("保存");
            saveView.setGravity(Gravity.CENTER);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback stops before the save event is logged and the page closes.
                    effectManager.stopPlayback();
                    EventLogger.onEvent("dk_recorder_sound_effects_save");
                    saveAndExit();
                }
            });
            holder.addRightView(saveView);

            // The top bar's click listener sends the back action through the same confirmation
            // path as the system back key.
            holder.setClickListener(new TopBarHolder.TopBarClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            effectManager.selectItem(3);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void saveAndExit() {
        effectPresenter.closeDelegate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        effectManager.release();
    }

    private Dialog exitDialog;

    private void confirmExit() {
        // When no effect has changed there is nothing to lose, so the page closes without asking.
        if (!effectManager.isEffectChanged()) {
            saveAndExit();
            return;
        }
        // The dialog is built once and reused; the isShowing check below keeps repeated back
        // presses from opening it more than once.
        if (exitDialog == null) {
            exitDialog = DialogUtils.showTwoButtonDialogOptions(activity, null, "当前音效将被清除，是否继续返回", "退出", activity.getString(R.string.a9c), false, true, new DialogUtils.ButtonListener() {

                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    // Saves the controller's session before closing the same way the save button
                    // does, but without stopping playback first.
                    effectManager.saveSession();
                    saveAndExit();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }
}
