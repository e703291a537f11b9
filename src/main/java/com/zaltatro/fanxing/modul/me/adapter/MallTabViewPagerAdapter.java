/*
 * Generic pager adapter that serves pages from the fragments list and titles from the titles list,
 * matched by position. The page count comes from fragments alone, so titles needs at least as many
 * entries. No setter or constructor here fills either list, so they must be assigned before the
 * pager queries the adapter.
 */
package com.zaltatro.fanxing.modul.me.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 通用的viewpager adapter
 */

public class MallTabViewPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    List<String> titles;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    protected MallTabViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
