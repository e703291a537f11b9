package com.zaltatro.shortvideoapp.module.atuser.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.request.FansFollowListRequest;
import com.zaltatro.shortvideoapp.module.atuser.FollowContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The @-user picker's fans list asks again for a next page whose load failed. */
@RunWith(RobolectricTestRunner.class)
public class FansListPresenterTest {

    private static final FollowContract.FollowView<SVMineFansFollowEntity> VIEW = new FollowContract.FollowView<SVMineFansFollowEntity>() {
        public void onRefresh() {
        }

        public void setListener(FollowContract.FollowPresenter listener) {
        }

        public boolean isFinishing() {
            return false;
        }

        public void setRefreshing(boolean isRefreshing) {
        }

        public boolean hasMore() {
            return true;
        }

        public void onError(boolean isHead, int errorCode, String msg) {
        }

        public void onData(boolean isHead, List<SVMineFansFollowEntity> data) {
        }

        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    };

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        final List<Integer> pages = new ArrayList<>();
        FansListPresenter presenter = new FansListPresenter(VIEW, 1001) {
            @Override
            protected FansFollowListRequest createApi() {
                return new FansFollowListRequest(null, 0) {
                    @Override
                    public void loadFansFollowList(long kugouId, int page, int size,
                                                   ResponseCallback<BaseResponse<SVMineFansFollowListEntity>> callback) {
                        pages.add(page);
                        if (pages.size() == 2) {
                            callback.onFailure(-1, "服务器开小差了");
                            return;
                        }
                        BaseResponse<SVMineFansFollowListEntity> response = new BaseResponse<>();
                        response.status = 1;
                        response.data = new SVMineFansFollowListEntity();
                        response.data.list = new ArrayList<>();
                        response.data.hasNext = true;
                        callback.onSuccess(response);
                    }
                };
            }
        };

        presenter.loadPage(true);
        presenter.loadPage(false);
        presenter.loadPage(false);
        assertEquals(Arrays.asList(1, 2, 2), pages);
    }
}
