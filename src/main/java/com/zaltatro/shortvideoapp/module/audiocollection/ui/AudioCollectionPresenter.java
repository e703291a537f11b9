package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.module.audiocollection.d.AudioSelectionImpl;

/**
 * The host of an audio's collection page: holds the selected audio (AudioSelection) for the list
 * pages and shows the hot list in the page's container.
 */
public class AudioCollectionPresenter extends NetworkPresenter {

    public AudioCollectionPresenter(Activity activity) {
        super(activity);
        addPresenter(new AudioSelectionImpl());
    }

    public <T> T findChild(Class<T> type) {
        return getService(type);
    }

    public void init() {
        prepare();
    }

    /**
     * Binds the page's view and puts the hot list into it.
     */
    public void attachView(View container) {
        bindView(container);
        if (activity instanceof FragmentActivity && container != null && container.getId() != View.NO_ID) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), new AudioHotListFragment())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * No page of the collection asks for results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
