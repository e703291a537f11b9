/*
 * A user's home page: a profile header driven by UserInfoPresenterImpl sits over a one-page pager
 * holding the opus list. Header and presenter are wired in onViewCreated, and the user info then
 * loads. The host's frame-ready and frame-stop callbacks refresh the header and the works page
 * only when the page is the own home tab.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.coremodule.aboutme.comment.MineHeaderDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.UserInfoPresenterImpl;

/**
 * A user's home page: the profile header over the pager with the user's opus list. Used as the
 * main frame's "mine" page and tab, in the player and for other users' pages.
 */
public class SVMineHomeNestScrollFragment extends SVAbsParallelViewPagerFragment {

    /**
     * Created in onViewCreated, so the frame callbacks check it for null before it exists.
     */
    private MineHeaderDelegate header;
    private UserInfoPresenterImpl userInfoPresenter;

    /**
     * @param userId         the user whose page it is
     * @param showPageInType where the page is shown: 1 home tab, 2 main frame, 3 player, 4 a user's
     *                       page opened from elsewhere
     */
    public static Bundle createArguments(long userId, int showPageInType) {
        Bundle args = new Bundle();
        args.putLong("KEY_KG_ID", userId);
        args.putInt("KEY_SHOW_PAGE_IN_TYPE", showPageInType);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_mine_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pager field is assigned before the superclass's onViewCreated runs.
        viewPager = (ViewPager) view.findViewById(R.id.sv_mine_pager);
        super.onViewCreated(view, savedInstanceState);
        header = new MineHeaderDelegate(getActivity());
        // The presenter and the header reference each other: the presenter gets the header, and
        // the header gets the presenter as its data provider.
        userInfoPresenter = new UserInfoPresenterImpl(header, getArguments());
        header.setDataProvider(userInfoPresenter);
        header.attachView(view);
        // The pager always has exactly one page, built from this fragment's arguments.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SVOpusListNestScrollFragment.newInstance(position, 0, getArguments());
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        // Runs only after the header is attached, so the loaded user info has a view to fill.
        userInfoPresenter.loadUserInfo();
    }

    /**
     * Scroll changes are ignored on this page.
     */
    @Override
    protected void onScrollYChanged(int scrollY) {
    }

    /**
     * Signing in (EventMessage 257) shows the signed-in user on the own page (entry type 1).
     */
    @Override
    public void onFrameReady() {
        // A missing entry type counts as 1, so a page built without arguments from createArguments
        // behaves as the own home tab.
        if (header != null && getArguments().getInt("KEY_SHOW_PAGE_IN_TYPE", 1) == 1) {
            header.clearAvatar();
            // Points the presenter at the signed-in user before reloading the header.
            userInfoPresenter.updateArguments(LoginSession.getUserId(), 1);
            userInfoPresenter.loadUserInfo();
            reloadWorks();
        }
    }

    /**
     * Signing out (EventMessage 260) shows the own page signed out.
     */
    @Override
    public void onFrameStop() {
        if (header != null && getArguments().getInt("KEY_SHOW_PAGE_IN_TYPE", 1) == 1) {
            header.clearAvatar();
            reloadWorks();
        }
    }

    /** The works list loads again for the user now signed in (none when signed out). */
    private void reloadWorks() {
        // Only the sub-pages that already exist are refreshed. Each one's own arguments bundle is
        // rewritten, so its later loads use the new user id as well.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof SVMineSubNestScrollFragment) {
                page.getArguments().putLong("KEY_KG_ID", LoginSession.getUserId());
                ((SVMineSubNestScrollFragment) page).loadContent(page.getArguments(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The header is released after the fragment's own teardown.
        super.onDestroy();
        if (header != null) {
            header.onDestroy();
        }
    }
}
