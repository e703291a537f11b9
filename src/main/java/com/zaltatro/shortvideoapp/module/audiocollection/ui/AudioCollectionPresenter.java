/*
 * Hosts one audio's collection page. The constructor registers an AudioSelectionImpl, and other
 * code reads it back by type through getService or findChild. After init, attachView wires the
 * page: the back button, the song title taken from that selection, and a ViewPager with one
 * fragment per classify, with tabs linked through SmartTabLayout. Later, event 1503 can replace
 * the title, and the event always travels on to the base presenter. Call attachView only after the
 * selection holds an audio, because it reads the audio's name right away.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.module.audiocollection.d.AudioSelection;
import com.zaltatro.shortvideoapp.module.audiocollection.d.AudioSelectionImpl;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.HomeTabFactory;

import java.util.List;

/**
 * The host of an audio's collection page: holds the selected audio (AudioSelection) for the list
 * pages, and shows the song's name with a way back above its tabs (HomeTabFactory's audio
 * classifies: the hot and the newest works).
 */
public class AudioCollectionPresenter extends NetworkPresenter {
    /**
     * Fetched once per presenter. The pager adapter indexes it by position, so its order sets the
     * order of the tabs.
     */
    private final List<FragClassifyEntity> classifies = HomeTabFactory.getAudioClassifies();
    /**
     * Stays null until attachView runs, so onEvent leaves the title alone for any events that
     * arrive earlier.
     */
    private TextView titleView;

    public AudioCollectionPresenter(Activity activity) {
        super(activity);
        // Registered at construction, so the service already exists when attachView looks up
        // AudioSelection.
        addPresenter(new AudioSelectionImpl());
    }

    /**
     * Lets callers look up any service registered on this presenter by its type, such as the
     * AudioSelection added in the constructor.
     */
    public <T> T findChild(Class<T> type) {
        return getService(type);
    }

    public void init() {
        prepare();
    }

    /**
     * Binds the page's view: the title bar (below the status bar the page draws under), and one
     * tab per classify, titled in their order.
     */
    public void attachView(View container) {
        bindView(container);
        DeviceUtils.adjustTitleBarForStatusBar(container.findViewById(R.id.sv_audio_collection_bar), activity);
        container.findViewById(R.id.sv_audio_collection_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        titleView = (TextView) container.findViewById(R.id.sv_audio_collection_title);
        // The initial title comes from the selected audio, and getAudio must not return null here.
        // Event 1503 may later replace it with the name from a loaded list.
        titleView.setText(getService(AudioSelection.class).getAudio().audio_name);
        // getPageTitle indexes this array by pager position, so it needs at least as many entries
        // as there are classifies. For example, two classifies need titles[0] and titles[1].
        final String[] titles = activity.getResources().getStringArray(R.array.sv_audio_collection_tabs);
        ViewPager pager = (ViewPager) container.findViewById(R.id.sv_audio_collection_pager);
        // The cast requires the page's activity to be a FragmentActivity; any other activity
        // throws ClassCastException here.
        pager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                FragClassifyEntity entity = classifies.get(position);
                // Builds the fragment by class name and hands it the classify's bundle as its
                // arguments, so each tab gets its own settings.
                return Fragment.instantiate(activity, entity.getFragClass().getName(), entity.getBundle());
            }

            @Override
            public int getCount() {
                return classifies.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((SmartTabLayout) container.findViewById(R.id.sv_audio_collection_tabs)).setViewPager(pager);
    }

    /**
     * 1503: a list's first page came with the song (AudioDetailListEntity.audio), whose name the
     * page shows; a link gives only the song's id.
     */
    @Override
    public void onEvent(int what, Bundle bundle) {
        // Acts only on 1503 once the title view exists. The view is found only in attachView, so
        // an earlier event changes nothing.
        if (what == 1503 && titleView != null) {
            // A missing payload or a missing song leaves the current title in place.
            AudioDetailListEntity detail = bundle.getParcelable("extra_key_object");
            if (detail != null && detail.audio != null) {
                titleView.setText(detail.audio.audio_name);
            }
        }
        // Runs for every event, including 1503, so the base presenter still sees everything.
        super.onEvent(what, bundle);
    }

    /**
     * No page of the collection asks for results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
