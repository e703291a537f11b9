/*
 * Reuses the hot list page whole, changing only the sort type it requests.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

/**
 * The audio's collection with the newest works first.
 */
public class AudioNewestListFragment extends AudioHotListFragment {

    @Override
    protected int getSortType() {
        return 1;
    }
}
