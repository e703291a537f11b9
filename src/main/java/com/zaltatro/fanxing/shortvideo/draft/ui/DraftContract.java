package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.frame.LifecycleListener;

import java.util.List;

public interface DraftContract {

    interface View2 {


        /**
         * Hide loading when the data is done fetching
         */
        void hideLoading();

        /**
         * Show us loading as we fetch the data
         */
        void showLoading(String msg);


        /**
         * When the data is ready, we're feeding it in here and have the list adapter bind the data.
         */
        void showDrafts(List<VideoDraft> sessions);


        /**
         * Asks the view to reload the draft list; the presenter calls it after clearing all
         * drafts.
         */
        void reloadDrafts();

        /**
         * Called after a successful single deletion so the view can refresh.
         */
        void onDraftDeleted();

        /**
         * Shown when a draft's session cannot be opened, to offer deleting it.
         */
        void showBrokenDialog(VideoDraft draft);
    }


    interface Presenter extends LifecycleListener {

        void loadDrafts();

        void openDraft(Activity activity, VideoDraft draft);

        void editDraft(Context activity, VideoDraft draft);

        void deleteDraft(VideoDraft draft);

        void clearAllDrafts();
    }

}
