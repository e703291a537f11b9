/*
 * Screen that shows the collection of works for one audio item. The audio arrives as the
 * Parcelable extra "key.audio.entity". onCreate finishes the activity at once when that extra is
 * missing. Otherwise it builds an AudioCollectionPresenter and passes the audio, its type and the
 * caller's source code to the presenter's AudioSelection child. It then initialises the presenter
 * and attaches it to the root view. After setup, the activity forwards resume, pause, destroy,
 * activity results and host events to the presenter, and it pauses the presenter while a slide
 * gesture is moving.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.module.audiocollection.d.AudioSelection;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioCollectionActivity extends BaseUIActivity implements HostProvider {
    /**
     * Stays null when onCreate returns early, which is why onDestroy and onActivityResult check it
     * before use.
     */
    private AudioCollectionPresenter presenter;
    private AudioEntity audioEntity;

    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("key.audio.entity")) {
            audioEntity = getIntent().getParcelableExtra("key.audio.entity");
            // fromSource is read only when the audio extra is present and falls back to 0 when its
            // own extra is missing.
            fromSource = getIntent().getIntExtra("key.audio.collection.from", 0);
        }
        if (audioEntity == null) {
            finish();
            return;
        }

        setContentView(R.layout.na);

        presenter = new AudioCollectionPresenter(this);
        // The AudioSelection child gets the source, the audio and its type before presenter.init
        // and attachView run.
        AudioSelection selection = presenter.findChild(AudioSelection.class);
        selection.setFromSource(fromSource);
        selection.setAudio(audioEntity);
        selection.setAudioType(audioEntity.audio_type);

        StatusBarUtils.applyStatusBar(this);
        presenter.init();
        presenter.attachView(findView(R.id.ank));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public Host getHost() {
        return presenter;
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        // handleEvent returns false on every path, so every event, including 1507, still reaches
        // the presenter after the activity has had its look.
        if (handleEvent(eventId, bundle)) {
            return;
        }

        presenter.onEvent(eventId, bundle);
    }

    private boolean handleEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            case 1507:
                // A missing "extra_key_boolean" reads as false and so disables sliding.
                boolean isVisible = bundle.getBoolean("extra_key_boolean");
                setSlideEnabled(isVisible);
                break;
        }
        return false;
    }

    @Override
    protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
        // 滑动过程中暂停，停止后恢复
        if (Math.abs(positionOffset) > 0f) {
            presenter.onPause();
        } else {
            presenter.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
