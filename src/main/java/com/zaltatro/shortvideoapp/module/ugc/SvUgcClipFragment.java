/*
 * Clip screen for a local media item, hosted in SVFragContainerActivity. onCreate reads the
 * arguments built by createArguments, then creates a media delegate chosen by the entity's type
 * and an AudioClipDelegate. It registers the fragment as a listener on both and adds them as
 * delegates. The fragment itself only relays events: clip range changes go to the media delegate
 * and speed changes go to the AudioClipDelegate, each only if that object implements the matching
 * listener.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.module.ugc.player.BaseMediaPlayerDelegate;
import com.zaltatro.shortvideoapp.module.ugc.player.VideoHeaderDelegate;

public class SvUgcClipFragment extends DelegateFragment implements ClipListener, SeekListener {
    private BaseMediaPlayerDelegate editor;
    private AudioClipDelegate presenter;
    private SvUgcMediaEntity mediaEntity;
    private int audioMode;
    private long minDuration;

    public static void start(Context context, String title, Bundle args) {
        SVFragContainerActivity.startFragmentWithTitle(context, SvUgcClipFragment.class, title, args);
    }

    public static void startForResult(Activity activity, String title, Bundle args, int requestCode) {
        SVFragContainerActivity.startFragmentForResult(activity, SvUgcClipFragment.class, title, args, requestCode);
    }

    /**
     * These keys must match the ones read in lazyInit; the values travel with the fragment's
     * arguments.
     */
    public static Bundle createArguments(SvUgcMediaEntity entity, int mode, long minDuration) {
        Bundle args = new Bundle();
        args.putParcelable("ugc_entity", entity);
        args.putInt("audio_mode", mode);
        args.putLong("KEY_MIN_DURATION", minDuration);
        return args;
    }

    private void lazyInit() {
        Bundle args = getArguments();
        if (args != null) {
            mediaEntity = args.getParcelable("ugc_entity");
            // A missing audio_mode gives 0 and a missing minimum duration gives 0; with no
            // arguments at all the entity stays null.
            audioMode = args.getInt("audio_mode", 0);
            minDuration = args.getLong("KEY_MIN_DURATION");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the delegates are built, because both are built from the fields it
        // fills.
        lazyInit();

        editor = createEditor(mediaEntity);
        presenter = new AudioClipDelegate(getActivity(), mediaEntity, audioMode, minDuration);
        presenter.setResultListener(this);
        // editor comes from createEditor, so this line needs an entity of type 1 or 2.
        editor.setProgressListener(this);
        addDelegate(editor);
        addDelegate(presenter);
        EventLogger.onEvent("dk_local_video_cut_show");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sc, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AbsSlideFragmentActivity; sliding is turned off for this screen.
        AbsSlideFragmentActivity activity = (AbsSlideFragmentActivity)getHostActivity();
        activity.setSlidingEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventLogger.onEvent("dk_local_video_cut_back");
    }

    @Override
    public void onClipChanged(long startTime, long endTime, long duration, int audioMode) {
        // A null editor fails the instanceof test, so the event is dropped.
        if (editor instanceof ClipListener) {
            ((ClipListener) editor).onClipChanged(startTime, endTime, duration, audioMode);
        }
    }

    @Override
    public void onSpeedChanged(float speedFactor) {
        if (presenter instanceof SeekListener) {
            ((SeekListener) presenter).onSpeedChanged(speedFactor);
        }
    }

    private BaseMediaPlayerDelegate createEditor(SvUgcMediaEntity entity) {
        // Type 1 gets a video delegate and type 2 an audio preview delegate; any other type, or a
        // null entity, gives null.
        if (entity != null) {
            int type = entity.type;
            if (type == 1) {
                return new VideoHeaderDelegate(getActivity(), entity);
            } else if (type == 2) {
                return new AudioPreviewDelegate(getActivity(), entity);
            }
        }
        return null;
    }
}
