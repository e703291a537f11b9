package com.zaltatro.shortvideoapp.module.atuser;

import com.zaltatro.shortvideoapp.common.host.Presenter;
import com.zaltatro.shortvideoapp.common.host.ViewCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

/**
 * View and presenter interfaces for the user mention screen.
 */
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
}
