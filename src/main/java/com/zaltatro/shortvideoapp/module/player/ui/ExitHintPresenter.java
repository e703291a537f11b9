/*
 * Shows the swipe-to-switch hint when event 111 arrives. The constructor wraps a
 * SwipeHintPresenter that gets this presenter as its state listener. attachView must run before
 * the event, because it hands the root view over so the hint can find its stub.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.host.BasePresenter;
import com.zaltatro.shortvideoapp.common.host.Host;

public class ExitHintPresenter extends BasePresenter implements PlayerContract.PlayerStateListener {
    private PlayerContract.PlayerSwitchView hintView;
    public ExitHintPresenter(Host host) {

        super(host);
        hintView=new SwipeHintPresenter(host,this);
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        hintView.onViewCreated(root);
    }

    @Override
    public void onEvent(int event, Bundle args) {
        if (event == 111) {
            showHintIfNeeded();
        }
    }

    private void showHintIfNeeded() {
        hintView.showHint();
    }

}
