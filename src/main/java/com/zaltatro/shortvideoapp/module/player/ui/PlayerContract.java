/*
 * Declares the player screen's roles as interfaces. Presenter-based ones take calls from the host,
 * and ViewCallback-based ones let presenters drive the pager, the refresh layout, the question
 * panel and the hint. The empty interfaces near the end add no members, so code asking for one of
 * those names gets an object that fulfils the parent role. PlayerActivityPresenter, for instance,
 * looks up PlayerA to switch paging from bus events.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.common.host.ViewCallback;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;

public interface PlayerContract {
    interface PlayerS extends Presenter {
    }

    interface PlayerI extends Presenter {
    }

    interface PlayerU extends Presenter {
        /**
         * The only method of the refresh role, which PlayerRefreshCallback renames.
         */
        void onRefresh();
    }

    /**
     * PlayerV drives the player page's pull-to-refresh layout.
     */
    interface PlayerV extends ViewCallback {
        void cancelRefresh();

        void setLoadingText(String text);

        void setSinglePlayer(boolean singlePlayer);

        void setCanRefreshTop(boolean canRefresh);

        void resetPosition();

        void setCanRefreshBottom(boolean canRefresh);
    }

    interface PlayerCtrlV extends ViewCallback {
        void notifyDataSetChanged();

        void setPageSelected(boolean selected);

        void setCurrentPage(int position);

        View getViewPager();

        void setCurrentPageVisible(boolean visible);

        void reloadPages(int position);

        void setContentBackground();

        void setReloadVisible(boolean visible);

        void dispatchScrollPosition(int scrollPosition);

        void skipCurrentOpus(boolean remove);

        void setLoading(boolean loading);

        void setLoopMode(boolean enabled);

        void setOverlayVisible(boolean visible);
    }

    interface PlayerSwipeV extends ViewCallback {
        View getContentView();

        void showQuestion(SVActQuestion question);

        void hideQuestion();
    }

    interface PlayerHintV extends ViewCallback {
        void showHint();
    }

    interface PlayerA extends Presenter {
        /**
         * PlayerActivityPresenter calls this with the enabled flag of each ToggleEntity it
         * receives.
         */
        void setPagingEnabled(boolean enable);

        void selectPage(int position);

        void onPageScrolled(int position, float alpha, int offsetY);

        void onPageReset();

        void onPageScrollStateChanged(int state);

        Fragment getPageFragment(int position);
    }

    /**
     * The names the player's pages use for the roles above.
     */
    interface PagerPresenter extends PlayerA {
    }

    /**
     * Adds no members, so any PagerView is usable wherever a PlayerCtrlV is expected.
     */
    interface PagerView extends PlayerCtrlV {
    }

    interface PlayerRefreshView extends PlayerV {
    }

    interface PlayerRefreshCallback extends PlayerU {
    }

    interface QuestionView extends PlayerSwipeV {
    }

    /**
     * A hint view that shows itself once, on showHint.
     */
    interface PlayerSwitchView extends ViewCallback {
        void showHint();
    }

    interface PlayerStateListener extends PlayerI {
        /**
         * Default implementation built from isActivityGone, inherited through PlayerI from
         * Presenter, so implementers need not write it.
         */
        default boolean isInactive() {
            return isActivityGone();
        }
    }
}
