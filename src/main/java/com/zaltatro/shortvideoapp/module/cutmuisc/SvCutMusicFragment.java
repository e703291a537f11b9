/*
 * Runs the music-trimming screen in a full-screen container opened for a result, built around a
 * cut-music presenter registered as a fragment delegate. The audio entity and optional maximum
 * duration come from the arguments, and the record source comes from the current record session.
 * The presenter reports back through CutMusicCallback. A completed cut returns the audio entity,
 * flagged as cut, with RESULT_OK. A cancel or back press returns RESULT_CANCELED. onReload swaps
 * in a new presenter on the existing view.
 */
package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.SVDisplayOptionBuilder;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.FragmentCallback;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SvCutMusicFragment extends DelegateFragment implements FragmentCallback, CutMusicCallback {
    private AudioEntity audioEntity;
    private CutMusicPresenter cutMusicPresenter;
    private int maxDuration;
    private int recordSource;
    private SVFrescoImageView coverView;

    public static void launch(Activity activity, AudioEntity audio, int maxDuration) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_AUDIO", audio);
        bundle.putInt("EXTRA_MAX_DURATION", maxDuration);
        // The caller receives the outcome in onActivityResult under request code 1001, with the
        // audio entity under the "music" extra when the cut completes.
        SVFragContainerFullActivity.startFullScreenFragmentForResult(activity, SvCutMusicFragment.class, null, bundle, 1001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            audioEntity = bundle.getParcelable("EXTRA_AUDIO");
            // A missing EXTRA_MAX_DURATION reads as 0, and the later "> 0" checks treat that as
            // "keep the presenter's own limit".
            maxDuration = bundle.getInt("EXTRA_MAX_DURATION");
        }

        // If there is no session for source 0, recordSource keeps its default of 0.
        RecordSession recordSession = RecordSessionManager.getInstance().getSessionForSource(0);
        if (recordSession != null) {
            this.recordSource = recordSession.getSrc();
        }
        if (FxLogger.DEBUG) {
            FxLogger.debug("SvCutMusicFragment", "src: " + this.recordSource);
        }

        // The presenter is created here and registered with addDelegate, so the delegate mechanism
        // drives it through the fragment's later callbacks.
        cutMusicPresenter = CutMusicPresenter.create(getActivity(), audioEntity, this.recordSource);
        if (maxDuration > 0) {
            cutMusicPresenter.setMaxDuration(maxDuration);
        }
        cutMusicPresenter.setCallback(this);
        addDelegate(cutMusicPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ce, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cutMusicPresenter.onViewReady();
        // Colour 0 is fully transparent, so the content behind this view shows through.
        view.findViewById(R.id.id).setBackgroundColor(0);
        coverView = (SVFrescoImageView) view.findViewById(R.id.kz);

        // The cover image is loaded from a local drawable through a "res" scheme URI whose path is
        // the resource id, so the loader reads the resource and not a network address.
        SVDisplayOptionBuilder.with(coverView)
                .load(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.lo)).build())
                .display();
    }

    @Override
    public void onCutComplete(long startMs, long endMs) {
        // The flag is set on the same entity that is returned, so the caller can tell a cut track
        // from a plain one.
        audioEntity.mCutMusicMode = true;
        Intent intent = new Intent();
        intent.putExtra("music", audioEntity);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onCutCancel() {
        // Cancelling uses the back path, so it produces RESULT_CANCELED and finishes the activity.
        onBackPressed();
    }

    @Override
    public void onReload() {
        // Tear down the current presenter and bind a fresh one to the existing view
        if (cutMusicPresenter != null) {
            // The old presenter is unregistered first so delegate callbacks stop reaching it. It
            // is then detached and destroyed.
            removeDelegate(cutMusicPresenter);
            cutMusicPresenter.detach();
            cutMusicPresenter.onDestroy();
            cutMusicPresenter = null;
        }
        if (audioEntity != null) {
            // Unlike onCreate, this builds DefaultCutMusicPresenter directly rather than going
            // through CutMusicPresenter.create. If audioEntity is null, no presenter is created
            // and the field stays null.
            cutMusicPresenter = new DefaultCutMusicPresenter(getActivity(), audioEntity, this.recordSource);
            if (maxDuration > 0) {
                cutMusicPresenter.setMaxDuration(maxDuration);
            }
            cutMusicPresenter.setCallback(this);
            // onViewCreated will not run again for this view, so the new presenter is attached to
            // getView() by hand before being registered and told the view is ready.
            cutMusicPresenter.attachView(getView());
            addDelegate(cutMusicPresenter);
            cutMusicPresenter.onViewReady();
        }
    }

    @Override
    public void onBackPressed() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }


    @Override
    public void overrideExitTransition() {
        // hasCustomTransition returns true, so the host uses this animation pair when the screen
        // exits.
        getActivity().overridePendingTransition(R.anim.g, R.anim.h);
    }

    @Override
    public boolean hasCustomTransition() {
        return true;
    }
}
