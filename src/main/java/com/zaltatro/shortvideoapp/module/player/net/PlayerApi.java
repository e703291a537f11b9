/*
 * Shared singleton for player network calls and response handling. handleResponse and
 * handleResponseWithTag both end in handleJsonResponse, which parses err_code and message. On code
 * 0 it posts a PlaceholderEntity to the default EventBus and shows the caller's hint. Otherwise it
 * shows the server message, or falls back to showErrorToast. Each query method creates its request
 * object on first use and keeps it in a field, while sendOpusRequest builds a new RetryingRequest
 * every time.
 */
package com.zaltatro.shortvideoapp.module.player.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.player.helper.RetryingRequest;
import com.zaltatro.shortvideoapp.module.player.entity.PlaceholderEntity;
import com.zaltatro.shortvideoapp.module.player.protocol.AddCommentRequest;
import com.zaltatro.shortvideoapp.module.player.protocol.DeleteCommentRequest;
import com.zaltatro.shortvideoapp.module.player.protocol.LikeRequest;
import com.zaltatro.shortvideoapp.module.player.protocol.ReplyCommentRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明： 请求类
 */

public class PlayerApi {

    /**
     * Set once in the constructor from AppManager.getApplication(), then used for toasts and for
     * building the request objects.
     */
    private Context context;
    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly built instance.
     */
    private static volatile PlayerApi instance;
    /**
     * Each of these four request objects is null until its query method first runs, and is then
     * reused by later calls.
     */
    private AddCommentRequest listLoader;
    private ReplyCommentRequest praiseLoader;
    private LikeRequest  followLoader;
    private DeleteCommentRequest opusLoader ;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops a second
     * construction when two threads both pass the first check.
     */
    public static PlayerApi getInstance() {
        if (instance == null) {
            synchronized (PlayerApi.class) {
                if (instance == null) {
                    instance = new PlayerApi();
                }
            }
        }
        return instance;
    }

    private PlayerApi() {
        context = AppManager.getApplication();
    }


    public boolean handleResponse(String json, String toastHint) {
        // Passes tag 2 and a null action on to handleJsonResponse.
        return handleResponseWithTag(2, json, toastHint);
    }

    /**
     * 处理响应
     *
     * @param tag
     * @param json
     * @param toastHint
     * @return
     */
    public boolean handleResponseWithTag(int tag, String json, String toastHint) {
        return handleJsonResponse(tag, null, json, toastHint);
    }

    /**
     * 处理响应
     *
     * @param tag
     * @param action
     * @param json
     * @param toastHint
     * @return
     */
    public boolean handleJsonResponse(int tag, String action, String json, String toastHint) {
        boolean result = false;
        // Null or empty json returns false without parsing or showing a toast.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // optInt yields 0 when err_code is missing or not a number, so such a response takes
            // the success branch.
            int code = jsonObject.optInt("err_code");
            String errorMessage = jsonObject.optString("message");
            if (code == 0) {
                // The success path always posts the event and shows toastHint, whatever text it
                // holds.
                EventBus.getDefault().post(new PlaceholderEntity());
                ToastUtils2.show(context, toastHint, Toast.LENGTH_SHORT);
                result = true;
            } else {
                // A non-empty server message takes priority over the code-based toast.
                if (TextUtils.isEmpty(errorMessage)) {
                    //错误处理
                    PlayerApi.getInstance().showErrorToast(code);
                } else {
                    ToastUtils2.show(context, errorMessage, Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, with no toast, and result stays false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Called after a comment (type 1) or a reply (type 0) was posted on videoId. The counts go out
     * through CommentCountEvent; nothing else in the app listens for a sent comment, so nothing is
     * done here.
     */
    public void onCommentSent(String videoId, String content, int type, long replyUserId, Object extra) {
    }

    public void showErrorToast(int code) {
        String toastHint = "";
        // Only the codes listed here reach the ToastUtils2 call below, and the toast uses the
        // toastHint set above. Any other code returns at default with nothing shown.
        switch (code) {
                case (10018):
                case (10014):
                case (10013):
                    break;

                case (10003):
                case (10004):
                    break;

                case (10021):
                    break;

                case (10005):
                    break;

                case (10017):
                    break;

                case (10006):
                    break;

                case (10007):
                    break;

                case (10008):
                    break;

                case (10009):
                    break;

                case (10000):
                    break;

            default:
                return;
        }
        ToastUtils2.show(context, toastHint, Toast.LENGTH_SHORT);
    }

    //请求 第一页
    public void queryFirstPage(String url,String params,HttpProtocol.ResponseCallback callback ){
         // Creates the AddCommentRequest once and passes url, params and the callback to
         // addComment.
         if (listLoader ==null){
             listLoader = new AddCommentRequest(context);
         }
        listLoader.addComment(url,params,callback);
    }

    //请求 社交列表
    public void queryFollowList(String url,String params,String lastUrl,String state,HttpProtocol.ResponseCallback callback){
        // Creates the ReplyCommentRequest once and passes all five arguments to replyComment.
        if (praiseLoader == null){
            praiseLoader =new ReplyCommentRequest(context);
        }
        praiseLoader.replyComment(url,params,lastUrl,state,callback);

    }
    public void sendOpusRequest(String url,String lastUrl,int requestTag,long sleepTime,HttpProtocol.ResponseCallback callback){
        // A new RetryingRequest is built and executed on each call, with url, lastUrl, tag,
        // sleepTime and callback, and no instance is kept.
        new RetryingRequest(url,lastUrl,requestTag,sleepTime,callback).execute();
    }


    //点赞
    public  void  queryPraiseList(String url,String params , HttpProtocol.ResponseCallback callback){
        // Creates the LikeRequest once and then delegates to likeComment.
        if (followLoader == null){
            followLoader = new LikeRequest(context);
        }
        followLoader.likeComment(url,params,callback);
    }
    public  void  queryOpusDetail(String url,String params , HttpProtocol.ResponseCallback callback){
        // Creates the DeleteCommentRequest once and then delegates to deleteComment.
        if (opusLoader ==null){
            opusLoader = new DeleteCommentRequest(context);
        }
        opusLoader.deleteComment(url,params,callback);
    }
}
