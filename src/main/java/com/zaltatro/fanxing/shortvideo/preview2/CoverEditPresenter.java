/*
 * Presenter for the publish screen of a recorded video. The constructor takes the recording
 * session for source 6 from RecordSessionManager, adds a music DJ entity when needed and, 200 ms
 * later, queues the session in VideoUploader. publish runs PublishAuthHelper first and, once auth
 * finishes, picks upload steps, opens the main frame and finishes the activity. onActivityResult
 * sends results for topic (1000), at-user (1004) and cover (2) requests back into the session and
 * view, and passes any other result to the auth helper.
 */
package com.zaltatro.fanxing.shortvideo.preview2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.PublishAuthHelper;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.RecordPresenter;
import com.zaltatro.fanxing.shortvideo.controller.RecordView;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class CoverEditPresenter implements RecordPresenter {

    private PublishAuthHelper authHelper;
    private RecordSession session;
    private RecordView view;

    /**
     * Empty task posted by enterCoverEdit and removed by cancelDelayedTask, so the post only
     * delays an action that does nothing.
     */
    private Runnable placeholderTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    private boolean coverLoaded = false;
    private Uri coverUri;

    public CoverEditPresenter(RecordView view, Bundle bundle) {
        super();
        this.view = view;
        // restoreState closes the view when no session exists, but the constructor still goes on;
        // saveSessionDelayed checks for null because of this.
        restoreState(bundle);
        this.view.setPresenter(this);
        saveSessionDelayed();
    }

    private void saveSessionDelayed() {
        ThreadExecutor.ASYNC.schedule(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    VideoUploader.getInstance().addSession(session);
                }
            }
        }, 200);
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {
        session = querySession(savedInstanceState);
        if (session == null) {
            view.close();
        }
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    private RecordSession querySession(Bundle savedInstanceState) {
        RecordSession session = RecordSessionManager.getInstance().getSessionForSource(6);
        // Builds the DJ entity from the session's audio path, beats, chords and tonality only when
        // the session has music and no entity yet, so repeated queries don't overwrite it.
        if (session != null && session.hasMusic() && session.getDJEntity() == null) {
            AudioDJEntity djEntity = new AudioDJEntity();
            djEntity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(),
                    session.getAudioChords(), session.getAudioTonality());
            session.setDJEntity(djEntity);
        }
        return session;
    }

    @Override
    public boolean isValid() {
        // Returns true while the view is still open.
        return !view.isClosed();
    }

    @Override
    public void setTitle(String title) {
        this.session.setVideoTitle(title);
    }

    @Override
    public void setKeepCache(boolean keepCache) {
        // The session stores the opposite flag, so keeping the cache means removeCache is false.
        session.setRemoveCache(!keepCache);
    }

    @Override
    public void enterCoverEdit() {
        // isToCoverEdit keeps the task from being posted more than once per session.
        if (!session.isToCoverEdit) {
            session.isToCoverEdit = true;
            AppManager.getHandler().postDelayed(placeholderTask, 500);
        }
    }



    @Override
    public void openAtUserPicker() {
        AtUserActivity.startForResult((Activity) view.getContext(),
                1004, 10, session.getAtUsers());
    }

    @Override
    public void saveDraft() {
        // The running upload is cancelled before the draft is saved.
        VideoUploader.getInstance().cancelUpload();
        RecordSessionManager.getInstance().saveDraftAsync(new DraftManager.NoOpDraftListener() {
            @Override
            public void onDraftSaved(boolean success, VideoDraft draft) {
                // The screen navigates only after a successful save and only if the view is still
                // open when the callback arrives.
                if (success && view != null && !view.isClosed()) {
                    PageNavigator.openMainFrame(view.getContext(), false);
                    view.close();
                }

            }
        });
    }

    @Override
    public void publish() {
        // The helper is created once and reused; each publish call starts auth again, and
        // startPublish runs from its callback on the main looper.
        if (authHelper == null) {
            Context context = view.getContext();
            authHelper = new PublishAuthHelper(context, new PublishAuthHelper.AuthCallback() {
                @Override
                public void onAuthFinished() {
                    startPublish();
                }
            });
            authHelper.setHandler(new Handler(Looper.getMainLooper()));
        }
        authHelper.startAuth();
    }

    private void startPublish() {
        // After a failed upload the uploader's default steps are extended by the mode-specific
        // steps and the session is queued again with priority.
        if (VideoUploader.getInstance().isUploadFailed()) {
            VideoUploader.getInstance().cancelUpload();
            List<Integer> defaultSteps = VideoUploader.getInstance().getDefaultSteps();
            if (session.isMultiShowMode()) {
                defaultSteps.add(19);
                defaultSteps.add(18);
            } else {
                defaultSteps.add(16);
            }
            VideoUploader.getInstance().setActiveSteps(defaultSteps);
            VideoUploader.getInstance().addSessionWithPriority(session, true);
        } else {
            // Otherwise a fixed step list is built, step 2 is included only while the upload is
            // not paused, and then APM is initialised and the upload is paused.
            ArrayList<Integer> steps = new ArrayList<>();
            steps.add(6);
            steps.add(1);
            steps.add(7);
            steps.add(8);
            if (!VideoUploader.getInstance().isUploadPaused()) {
                steps.add(2);
            }
            if (session.isMultiShowMode()) {
                steps.add(19);
                steps.add(18);
            } else {
                steps.add(16);
            }
            VideoUploader.getInstance().setActiveSteps(steps);
            VideoUploader.getInstance().initApm();
            VideoUploader.getInstance().pauseUpload();
        }

        Context context = view.getContext();
        PageNavigator.openMainFrame(context, true);
        // The view's context is cast to Activity so the screen can finish with the exit animation.
        Activity activity = (Activity) context;
        activity.overridePendingTransition(0, R.anim.ag);
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a null topic the session's topic is cleared and the view shows no topic.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            TopicEntity topicEntity = data.getParcelableExtra("topic");
            if (topicEntity != null) {
                VideoTopicExtraInfoEntity topicInfo = new VideoTopicExtraInfoEntity(topicEntity.getId(),
                        topicEntity.getTitle(), null, 0, topicEntity.getAudios());
                session.setTopicInfo(topicInfo);
                view.showTopic(topicEntity.getTitle());
                EventLogger.onEvent("dk_publish_tab_topic_success");
            } else {
                session.setTopicInfo(null);
                view.showTopic((String) null);
            }
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            ArrayList users = data.getParcelableArrayListExtra("key_select_user_list");
            session.setAtUsers(users);
            view.showAtUsers(users);
        } else if (requestCode == 2) {
            view.showCover(buildCoverUri());
        } else if (authHelper != null ) {
            authHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setAuthType(int authType) {
        if (authHelper != null) {
            authHelper.setAuthType(authType);
        }
    }

    @Override
    public void onPause() {
        if (authHelper != null) {
            authHelper.markPhoneBound();
        }
    }

    @Override
    public void bindSessionToView() {
        // The cover URI is built on the first bind and reused on later binds.
        if (coverUri == null) {
            coverUri = buildCoverUri();
        }
        view.showCover(coverUri);
        view.showTitle(session.getVideoTitle());
        VideoTopicExtraInfoEntity topicInfo = session.getTopicInfo();
        if (topicInfo != null) {
            view.showTopic(topicInfo.getTitle());
        }
        if (session.isUgcFromTing()) {
            view.showFromTing();
        }
        if (session.isMultiShowMode()) {
            view.showMultiShowVideos(session.getMultiShowVideos());
        }
        view.showAtUsers(session.getAtUsers());
    }

    private Uri buildCoverUri() {
        // A file-scheme URI whose path is the session's cover path.
        return new Uri.Builder().scheme("file").path(session.getVideoCover()).build();
    }

    @Override
    public boolean isCoverEntranceEnabled() {
        // The config default of 1 enables the entrance when the key is absent; multi-show sessions
        // never get it.
        return DkConfigHelper.getInt("shortvideo_cover_entrance_state", 1) == 1 && !session.isMultiShowMode();
    }

    @Override
    public void cancelDelayedTask() {
        AppManager.getHandler().removeCallbacks(placeholderTask);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void confirmAction(String msg, Action1<Boolean> callback) {
        // Reports confirmation at once without asking the user.
        if (callback != null) {
            callback.call(true);
        }
    }
}
