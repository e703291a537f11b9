/*
 * Full-screen screen that hosts one clip delegate for an audio entity and turns its outcome into
 * an activity result. start packs the entity and a duration into arguments and opens the container
 * activity for result code 1001. onCreate reads them, takes the mode from the recording session
 * for source 0, builds a delegate through the factory and registers itself as its callback, and
 * onViewCreated shows it. Confirmation returns the entity under "music" with RESULT_OK, cancel
 * returns RESULT_CANCELED, and a retry swaps in a delegate without lyrics.
 */
package com.zaltatro.shortvideoapp.module.cutmusic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.ContainerFragmentCallback;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class CutMusicFragment extends DelegateFragment implements ContainerFragmentCallback, CutMusicCallback {
    private AudioEntity audioEntity;
    private CutMusicDelegate delegate;
    private SVFrescoImageView previewImage;

    private int src;
    private int maxDuration;

    public static void start(Activity activity, AudioEntity entity, int maxDuration) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_AUDIO", entity);
        args.putInt("EXTRA_MAX_DURATION", maxDuration);
        // The caller receives the outcome in onActivityResult under request code 1001.
        SVFragContainerFullActivity.startFullScreenFragmentForResult(activity, CutMusicFragment.class, null, args, 1001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            audioEntity = arguments.getParcelable("EXTRA_AUDIO");
            // getInt gives 0 when the key is absent, which keeps the delegate's own minimum below.
            maxDuration = arguments.getInt("EXTRA_MAX_DURATION");
        }
        RecordSession recordSession = RecordSessionManager.getInstance().getSessionForSource(0);
        // With no session for source 0, src stays 0 and is still passed as the delegate's mode.
        if (recordSession != null) {
            src = recordSession.getSrc();
        }
        if (FxLogger.isDebug) {
            FxLogger.log("SvCutMusicFragment", "src: " + src);
        }
        // audioEntity may be null here, in which case the factory returns the non-lyric delegate.
        delegate  = CutMusicDelegate.create(getActivity(), audioEntity, src);
        
        // Only a positive value replaces the minimum the delegate took from the entity's
        // playDurationMs.
        if (maxDuration > 0) {
            delegate.setMinDurationMs(maxDuration);
        }
        delegate.setCallback(this);
        addDelegate(delegate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hg, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Showing first inflates the delegate's content, so a1l, the id inflateView falls back to,
        // can be found on the next line.
        delegate.showDelegate();
        view.findViewById(R.id.a1l).setBackgroundColor(0);
        previewImage = (SVFrescoImageView) view.findViewById(R.id.a1k);
        // Fresco's res scheme loads a local drawable by its resource id given as the path.
        DraweeImageHelper.with(previewImage).load(new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.sn)).build()).show();

    }

    @Override
    public void onClipConfirmed(long start, long end) {
        // Marks and returns the fragment's own entity; the start and end arguments are not read
        // here.
        audioEntity.mCutMusicMode = true;
        Intent intent = new Intent();
        intent.putExtra("music", audioEntity);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onCancel() {
        cancel();
    }

    @Override
    public void onRetry() {
        // The old delegate is detached, hidden (which pauses playback) and destroyed before the
        // replacement is built, so its callbacks and lyric loading stop first.
        if (delegate != null) {
            removeDelegate(delegate);
            delegate.hideDelegate();
            delegate.onDestroy();
            delegate = null;
        }
        if (audioEntity != null) {
            // A retry always rebuilds without lyrics, keeping the same mode and the same minimum
            // override.
            delegate = new CutMusicWithoutLyricDelegate(getActivity(), audioEntity, src);
            if (maxDuration > 0) {
                delegate.setMinDurationMs(maxDuration);
            }
            delegate.setCallback(this);
            // The root is passed explicitly; the content stub is already inflated, so showDelegate
            // reuses the existing content view.
            delegate.setRootView(getView());
            addDelegate(delegate);
            delegate.showDelegate();
        }
    }

    @Override
    public void applyExitAnimation() {
        getActivity().overridePendingTransition(R.anim.g, R.anim.h);
    }

    @Override
    public void cancel() {
        // Finishes with no data, so the caller sees only RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
