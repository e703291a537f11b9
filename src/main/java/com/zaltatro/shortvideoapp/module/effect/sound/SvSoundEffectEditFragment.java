/*
 * Runs the sound-effect editor as a full-screen fragment with slide-to-close turned off. One
 * SoundEffectModel, built from the fragment arguments, is shared by a controller and a presenter,
 * and both are registered as delegates. Fragment pause, resume and destroy are forwarded to the
 * model. The custom title bar has a save button and a back button. Both end in the presenter's
 * finishEdit. Back first asks for confirmation whenever effects are applied, and clears them if
 * the user confirms.
 */
package com.zaltatro.shortvideoapp.module.effect.sound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.FragmentCallback;
import com.zaltatro.shortvideo.common.base.SlideLockable;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.FragmentDelegate;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.module.effect.sound.model.SoundEffectModel;
import com.zaltatro.shortvideoapp.module.effect.sound.presenter.SoundEffectController;
import com.zaltatro.shortvideoapp.module.effect.sound.presenter.SoundEffectPresenter;

public class SvSoundEffectEditFragment extends DelegateFragment implements FragmentCallback, SlideLockable {
    private SoundEffectModel effectModel;
    private SoundEffectController effectController;
    private SoundEffectPresenter effectPresenter;
    private Dialog exitDialog;

    /**
     * The screen is opened for a result, so the caller gets it back under the given requestCode.
     * createIntent builds the same intent for callers that start it themselves.
     */
    public static void launch(Activity activity, Bundle bundle, int requestCode) {
        SVFragContainerFullActivity.startFullScreenFragmentForResult(activity, SvSoundEffectEditFragment.class, "调音设置", bundle, requestCode);
    }

    public static Intent createIntent(Context context, Bundle bundle) {
        return SVFragContainerFullActivity.createFullScreenFragmentIntent(context, SvSoundEffectEditFragment.class, "调音设置", bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AbsSlideFragmentActivity; any other host throws
        // ClassCastException here. Turning the slide off keeps a swipe from closing the editor.
        AbsSlideFragmentActivity host = (AbsSlideFragmentActivity) getActivity();
        host.setSlideEnabled(false);
        // The controller and the presenter get the same model instance, so a change made through
        // one is seen by the other.
        effectModel = new SoundEffectModel(getActivity(), getArguments());
        effectController = new SoundEffectController(getActivity(), effectModel);
        effectPresenter = new SoundEffectPresenter(getActivity(), effectModel);

        addDelegate(effectController);
        addDelegate(effectPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        effectModel.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        effectModel.resume();
    }

    @Override
    protected boolean needDefaultTitle() {
        // Returning false disables the default title, leaving setupTitleBar to build the back
        // icon, bar colour and save button itself.
        return false;
    }

    private void setupTitleBar() {
        FragmentDelegate fragmentDelegate = getTitleDelegate();
        // If there is no title delegate, no title bar is customised and effectModel.setSource(3)
        // is never called.
        if (fragmentDelegate != null) {
            fragmentDelegate.setBackIcon(R.drawable.nz);
            fragmentDelegate.setTitleBarColor(R.color.e2);

            TextView rightView = new TextView(getActivity());
            rightView.setTextColor(0xffffffff);
            rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            rightView.setText("保存");
            rightView.setGravity(Gravity.CENTER);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is saved and the event logged before finishEdit runs, so the save
                    // is made before the editor ends.
                    effectModel.save();
                    StatisticsUtil.onEvent("dk_recorder_sound_effects_save");
                    saveEffect();
                }
            });

            fragmentDelegate.setRightView(rightView);
            fragmentDelegate.setOnBackClickListener(new FragmentDelegate.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title-bar back button goes through onBackPressed, so it gets the same
                    // confirm-before-discard check as the system back key.
                    SvSoundEffectEditFragment.this.onBackPressed();
                }
            });

            effectModel.setSource(3);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * This is the only place finishEdit is called. Save, back with no effects, and a confirmed
     * discard all end here.
     */
    private void saveEffect() {
        effectPresenter.finishEdit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs before the model is released, so delegates torn down during the
        // super call can still use the model.
        effectModel.release();
    }

    // Asks before discarding the applied effects; leaves directly when there are none
    private void confirmExit() {
        // With no effects applied there is nothing to lose, so the editor finishes at once without
        // a dialog. Unlike the save button, this path does not call effectModel.save().
        if (!effectModel.hasEffect()) {
            saveEffect();
        } else {
            if (exitDialog == null) {
                // The dialog is created once, on the first back press with effects applied, and
                // reused afterwards so its callbacks stay bound to this fragment's model.
                exitDialog = DialogUtil.createConfirmDialog(hostActivity,
                        null,
                        "当前音效将被清除，是否继续返回", "退出", hostActivity.getString(R.string.a9c), false, true,
                        new DialogUtil.ConfirmCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                dialog.dismiss();
                                // Effects are cleared before finishEdit, so the editor finishes
                                // with no effects applied.
                                effectModel.clearEffect();
                                saveEffect();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
            // Repeated back presses while the dialog is open do not call show() again.
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
    }

    @Override
    public void overrideExitTransition() {

    }

    @Override
    public boolean isSlideLocked() {
        // Always true, so slide gestures stay locked for as long as this fragment is shown.
        return true;
    }

    @Override
    public boolean hasCustomTransition() {
        return false;
    }
}
