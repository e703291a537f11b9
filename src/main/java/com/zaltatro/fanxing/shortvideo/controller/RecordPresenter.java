package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import rx.functions.Action1;

/**
 * Presenter of the publish page: it holds the recorded session, takes the title, topic, @users
 * and cover the user picks, and saves or publishes the session.
 */
public interface RecordPresenter {
    void restoreState(Bundle savedInstanceState);

    RecordSession getSession();

    boolean isValid();

    void setTitle(String title);

    void setKeepCache(boolean keepCache);

    void enterCoverEdit();

    void openAtUserPicker();

    /**
     * Saves the session as a draft and leaves the page once it is saved.
     */
    void saveDraft();

    void publish();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setAuthType(int authType);

    void onPause();

    /**
     * Shows the session's cover, title, topic, source and @users on the view.
     */
    void bindSessionToView();

    boolean isCoverEntranceEnabled();

    void cancelDelayedTask();

    void onStart();

    void onStop();

    void confirmAction(String msg, Action1<Boolean> callback);
}
