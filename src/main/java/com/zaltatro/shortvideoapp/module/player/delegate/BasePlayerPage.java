package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * Base for player page modules. It stores the bound opus and a hidden flag; the other callbacks do
 * nothing until a subclass overrides them.
 */
public class BasePlayerPage extends BasePresenter implements PlayerCallback{
    protected volatile boolean hidden = false;
    protected OpusInfo currentOpus;

    public BasePlayerPage(Activity activity){
        super(activity);
    }

    @Override
    public void bindOpus(OpusInfo opusInfo, boolean coverAutoShow,boolean log) {
        currentOpus = opusInfo;
    }

    @Override
    public void setPlaying(boolean playing, boolean manual) {
        // hidden simply mirrors the playing argument. It is volatile so other threads read the
        // latest value.
        hidden = playing;
    }

    @Override
    public void setControlsVisible(boolean visible){
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStatusCode(int code) {

    }

    /**
     * True before any opus is bound, or once isDetached() reports true.
     */
    public boolean isOpusMissing(){
        return currentOpus == null || isDetached();
    }
}
