/*
 * Requests one page of the recommended video list through the shared API service, adding an age
 * bucket when a positive age is stored. The call runs asynchronously and hands its result to the
 * given callback.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;

import java.util.HashMap;
import java.util.Map;

public class VideoListRequest {

    public static void requestVideoList(boolean isRefresh, int page, int size, ResponseCallback<BaseResponse<VideoListDataBean>> getVideoListCallback){
        Map<String, Object> params = new HashMap<>();
        // A refresh asks for page 1 whatever page is passed.
        params.put("page", isRefresh ? 1 : page);
        params.put("size", size);
        int age = (Integer) SharedPrefsUtils.getValue(AppManager.getApplication(), "user_age", -1);
        // Ages 1 to 5 map to bucket 1 and anything higher to 2, e.g. 3 gives 1 and 12 gives 2; the
        // default -1 or 0 sends no age key.
        if(age>0){
            if(age<=5){
                params.put("age", 1);
            }else{
                params.put("age", 2);
            }
        }
        ServiceLocator.getApiService().getRecommendList(params)
                .enqueue(getVideoListCallback);
    }
}
