/*
 * Handles the question-dialog codes for the player screen. Code 1 forwards a visibility flag to an
 * existing question dialog; code 121 opens that dialog after login and phone checks; code 122
 * resets it and shows the success view with the event's bundle. Both views are created on first
 * use and reused afterwards. On host destroy, primaryPlayer and activePlayer get onDestroy when
 * set.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.question.QuestionDialog;
import com.zaltatro.shortvideoapp.module.player.question.QuestionDialogCallback;
import com.zaltatro.shortvideoapp.module.player.question.QuestionSuccessView;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;

public class PlayerExtraPresenter extends BasePresenter implements PlayerContract.PlayerS {
    private QuestionDialogCallback primaryPlayer;
    private QuestionDialogCallback activePlayer;
    private QuestionDialogCallback detailPlayer;
    private PlaylistStore playerModel;

    public PlayerExtraPresenter(Host host) {
        super(host);
        playerModel = host.getService(PlaylistStore.class);
    }

    @Override
    public void onEvent(int what, Bundle b) {
        switch (what) {
            case 1:
                // Code 1 expects a non-null bundle, and its flag reaches only a dialog already
                // created by code 121.
                boolean connected = b.getBoolean("extra_key_boolean");
                if (activePlayer != null) {
                    activePlayer.onVisibilityChanged(connected);
                }
                break;
            case 121:
                // A user who is not logged in gets the login page, and one who is logged in but
                // not active gets phone binding; either return leaves the dialog unopened.
                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(getActivity());
                    return;
                }

                if (!LoginSession.isActive()) {
                    PageNavigator.openBindPhoneDrag(getActivity(), "参与活动前请先绑定手机号", 1, "");
                    return;
                }

                if (activePlayer == null) {
                    activePlayer = new QuestionDialog(getActivity(), host);
                }
                // refresh runs on every 121 against the single reused dialog.
                activePlayer.refresh();
                break;
            case 122:
                if (activePlayer != null) {
                    // The question dialog is reset before the success view receives the bundle and
                    // is shown.
                    activePlayer.reset();
                }

                if (detailPlayer == null) {
                    detailPlayer = new QuestionSuccessView(getActivity());
                }

                detailPlayer.setArguments(b);
                detailPlayer.showQuestionDialog();

                break;
        }
    }

    @Override
    public void onHostDestroy() {
        super.onHostDestroy();
        // Null checks cover dialogs that were never opened.
        if (primaryPlayer != null) {
            primaryPlayer.onDestroy();
        }

        if (activePlayer != null) {
            activePlayer.onDestroy();
        }
    }
}
