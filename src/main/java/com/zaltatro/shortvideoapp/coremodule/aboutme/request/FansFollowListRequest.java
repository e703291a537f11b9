/*
 * Fetches a page of a user's fans or of the users they follow, choosing the endpoint from the list
 * type fixed at construction. The typed response goes straight to the caller's callback. The
 * context argument is not kept.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.request;

import android.content.Context;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

public class FansFollowListRequest {

    private int listType;// 0粉丝、1关注

    public FansFollowListRequest(Context context,int listType) {
        this.listType = listType;
    }

    public void loadFansFollowList(long kugouId, int page, int size,ResponseCallback<BaseResponse<SVMineFansFollowListEntity>> callback){
        // A listType other than 0 or 1 sends no request, so the callback is never called.
        if (listType == 0){
            requestFans(kugouId,page,size,callback);

        }else if (listType == 1){
            requestFollows(kugouId,page,size,callback);
        }

    }

    /**
     * 粉丝列表
     */
    public void requestFans(long kugouId, int page, int size,ResponseCallback<BaseResponse<SVMineFansFollowListEntity>> callback) {
        ApiRequests.getFansFollowList(kugouId,page,size,callback);
    }

    /**
     * 关注列表
     */
    public void requestFollows(long kugouId, int page, int size,ResponseCallback<BaseResponse<SVMineFansFollowListEntity>> callback) {
        ApiRequests.getFollowList(kugouId,page,size,callback);
    }

}
