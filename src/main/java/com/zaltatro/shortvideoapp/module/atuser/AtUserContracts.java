/*
 * Declares the view and presenter contracts for the @-user screen. List, item and selection views
 * receive add and remove calls for single users. The pager, search and selected-users parts each
 * get a callbacks interface that combines Presenter with a narrow callback. Each part also gets a
 * presenter interface whose default onViewCreated just calls initView with the root view. Several
 * defaults adapt one method onto another, so implementers supply only the underlying method.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.common.host.ViewCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

public interface AtUserContracts {

    //View
    interface ListView extends ViewCallback {

        void setRefreshing(boolean refresh);

        void addItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);

        void removeItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);

        void setLetterGroups(String letter, List<String> items);
    }

    interface LetterPresenter extends Presenter {
        void scrollToLetter(String letter);
    }

    //Presenter
    interface ItemPresenter extends Presenter {

        void onItemClick(SVMineFansFollowListEntity.SVMineFansFollowEntity follow);
    }

    interface ItemView extends ViewCallback {

        void addItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);

        void removeItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);
    }

    interface SelectionView extends ViewCallback {

        void setRefreshing(boolean refresh);

        void addItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);

        void removeItem(SVMineFansFollowListEntity.SVMineFansFollowEntity item);

    }

    interface SelectionPresenter extends Presenter {

        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getSelectedUsers();

    }

    /**
     * The pager, search and selected-users parts of the screen: each bridge (a host presenter)
     * hands itself to its part as the callback, and forwards host events to it.
     */
    interface Callback {
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getRecentUsers();
    }

    interface PagerCallbacks extends Presenter, Callback {
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getUsualList();

        /**
         * A pager bridge only implements getUsualList. Any caller of getRecentUsers receives that
         * same list.
         */
        @Override
        default List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getRecentUsers() {
            return getUsualList();
        }
    }

    interface PagerPresenter {
        void initView(View rootView);

        /**
         * Implementers put all view binding in initView. This default runs it once the host's view
         * is created.
         */
        default void onViewCreated(View rootView) {
            initView(rootView);
        }

        void onFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity user);

        void onFollowRemoved(SVMineFansFollowListEntity.SVMineFansFollowEntity user);

        void setEnabledState(boolean enabled);
    }

    interface PagerListener extends PagerPresenter {
    }

    interface SearchCallback {
        boolean isFinishing();

        void onKeywordChanged(String keyword);
    }

    interface SearchCallbacks extends Presenter, SearchCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        @Override
        default boolean isFinishing() {
            return isActivityGone();
        }
    }

    interface SearchPresenter {
        void initView(View rootView);

        default void onViewCreated(View rootView) {
            initView(rootView);
        }

        void setEnabledState(boolean enabled);

        void showSuggestions(String keyword, List<String> suggestions);

        /**
         * The loading flag is passed unchanged to setEnabledState, so a search part that does not
         * override this must handle both meanings there.
         */
        default void setResultLoading(boolean loading) {
            setEnabledState(loading);
        }

        void onFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity user);

        void onFollowRemoved(SVMineFansFollowListEntity.SVMineFansFollowEntity user);
    }

    interface SearchListener extends SearchPresenter {
    }

    interface SelectedCallback {
        void onSelectedUserClick(SVMineFansFollowListEntity.SVMineFansFollowEntity user);
    }

    interface SelectedCallbacks extends Presenter, SelectedCallback {
        void notifyFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity entity);
    }

    interface SelectedPresenter {
        void initView(View rootView);

        default void onViewCreated(View rootView) {
            initView(rootView);
        }

        void onFollowAdded(SVMineFansFollowListEntity.SVMineFansFollowEntity user);

        void onFollowRemoved(SVMineFansFollowListEntity.SVMineFansFollowEntity user);
    }

    interface SelectedView extends SelectedPresenter {
    }
}
