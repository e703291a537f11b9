/*
 * Singleton that runs one verification-code flow at a time for any number of callers. Each call
 * becomes a VerifyRequest keyed by the path of its URL. Every request joins pendingRequests, and
 * only the first becomes currentRequest and starts the flow. Results arrive through onEvent.
 * Failures go to processVerifyFail, which retries once, then shows a toast for the failed step,
 * drains every queued request and calls each callback's onVerifyFail. currentRequest and the queue
 * change only under lock, and a null currentRequest means no flow is running, so later steps stop
 * early.
 */
package com.zaltatro.fanxing.modul.verifycode.helper;

import android.app.Activity;
import android.util.Log;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.modul.verifycode.entity.EventVerifyCode;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class VerifyCodeHelper {

    /**
     * Holds fully qualified class names of live-room activities. finishSocketActivities matches
     * running activities against these names.
     */
    private VerifyCodeHelper() {
        whitelistActivities.add("com.zaltatro.fanxing.modul.kugoulive.concertroom.ConcertRoomActivity");//演唱会
        whitelistActivities.add("com.zaltatro.fanxing.modul.kugoulive.chatroom.KugouLiveChatRoomActivity");
        whitelistActivities.add("com.zaltatro.fanxing.modul.liveroominone.ui.LiveRoomInOneActivity");//合并版socket直播间
        whitelistActivities.add("com.zaltatro.fanxing.core.modul.liveroom.pkroom.ui.PkLiveRoomActivity");//PK直播间
    }

    /**
     * The holder idiom creates the instance lazily on the first getInstance call, and the JVM
     * makes that class initialization thread-safe.
     */
    private static class InstanceHolder {
        private static final VerifyCodeHelper instance = new VerifyCodeHelper();
    }
    public static VerifyCodeHelper getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Weak, so the helper does not keep an attached Activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    private final Object lock = new Object();
    private VerifyRequest currentRequest;
    /**
     * Counts failures within the current flow. It is reset to 0 only when a new flow starts.
     */
    private int failCount;

    /**
     * step keeps the stepType given by the caller (99 from startVerifyCode). sceneMark is the
     * request URL's path, or null if parsing failed.
     */
    private static class VerifyRequest {
        String sceneMark;
        int step;
        VerifyCallback callback;
    }

    public void attachActivity(Activity activity){
        Log.d("VerifyCodeTest", "VerifyCodeHelper attachVerifyCodeActivity activity:"+activity);
        this.activityRef = new WeakReference<>(activity);
    }

    public void detachActivity(Activity activity){
        Log.d("VerifyCodeTest", "VerifyCodeHelper detachVerifyCodeActivity input activity:"+activity);
        if(null == this.activityRef){
            return;
        }
        Activity activityInWeakRef = activityRef.get();
        Log.d("VerifyCodeTest", "VerifyCodeHelper detachVerifyCodeActivity current activity:"+activityInWeakRef);
        // State is cleared only when the activity being detached is the one attached, so a late
        // detach from an older activity changes nothing.
        if(null != activityInWeakRef && activity == activityInWeakRef){
            detachAllRequests();
            //从acitvity引用中删除
            clearActivityRef();
        }
    }

    private void clearActivityRef(){
        this.activityRef  = null;
    }

    public interface VerifyCallback {
        void onVerifyFail(int step, int errorReason);
    }

    public void startVerifyCode(String requestUrl,  VerifyCallback callback) {
        startVerifyCodeWithType(99, requestUrl, callback);
    }

    public void startVerifyCodeWithType(int stepType, String requestUrl,  VerifyCallback callback) {
        // A null callback returns at once, without queueing anything or starting a flow.
        if (callback == null) {
            return;
        }
        Log.d("VerifyCodeTest", "VerifyCodeHelper startVerifyCode");
        VerifyRequest request = createRequest(stepType, requestUrl, callback);
        boolean isBusy;
        synchronized (lock) {
            // Every request is queued, including the one that becomes current, so a drain on
            // failure reaches its callback too.
            addPendingRequest(request);

            isBusy = (currentRequest != null);

            if (currentRequest == null) {
                currentRequest = request;
            }
        }
        // isBusy is taken inside the lock but acted on outside it. Only the caller that set
        // currentRequest starts the flow; later callers wait in the queue and share its outcome.
        if (!isBusy) {
            failCount = 0;
            requestVerifyCodeJsUrl();
        }
    }

    private List<VerifyRequest> pendingRequests = new LinkedList<>();

    private void addPendingRequest(VerifyRequest request) {
        pendingRequests.add(request);
    }

    /**
     * Returns a copy and then empties the queue, so callers iterate over a snapshot. Here it runs
     * only under lock, through detachAllRequests.
     */
    private List<VerifyRequest> drainPendingRequests() {
        List<VerifyRequest> result = new LinkedList<>();
        result.addAll(pendingRequests);
        clearPendingRequests();
        return result;
    }

    private void clearPendingRequests() {
        pendingRequests.clear();
    }

    private VerifyRequest createRequest(int stepType, String requestUrl,  VerifyCallback callback) {
        VerifyRequest request = new VerifyRequest();
        request.step = stepType;
        request.sceneMark = getSceneMark(requestUrl);
        request.callback = callback;
        return request;
    }

    private String getSceneMark(String requestUrl) {
        String sceneMark = null;
        try{
            URI uri = new URI(requestUrl);
            sceneMark = uri.getPath();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("VerifyCodeTest", "VerifyCodeHelper getSceneMark requestUrl:"+requestUrl+"  sceneMark:"+sceneMark);
        return sceneMark;
    }

    private void requestVerifyCodeJsUrl() {
        // Stops when no flow is active; checkProgramException also drops any queued requests in
        // that case.
        if (checkProgramException()) return;
        Log.d("VerifyCodeTest", "VerifyCodeHelper requestVerifyCodeJsUrl");
        startApm();
    }

    private void startVerifyCheck(String url) {
        if(checkProgramException())return;
        Log.d("VerifyCodeTest", "VerifyCodeHelper startVerifyCheck");
    }

    public void onEvent(EventVerifyCode verifyCode) {
        if(checkProgramException())return;
        // The activity reference is cleared before the result is handled.
        clearActivityRef();
        if (verifyCode != null) {
            Log.d("VerifyCodeTest", "VerifyCodeHelper onEvent verifyCode.eventWhat:"+verifyCode.eventWhat);
            //success
            if (EventVerifyCode.VERIFY_CODE_BACK_SUCCESSDE == verifyCode.eventWhat) {
                // A success event must carry a ThirdVerifyInfo as eventObj, and only its url is
                // passed on.
                startVerifyCheck(((ThirdVerifyInfo)verifyCode.eventObj).url);
            } else if (EventVerifyCode.VERIFY_CODE_BACK_TIMEOUT == verifyCode.eventWhat) {
                // A timeout reports step 2 with reason 4; a fail and any other code report step 2
                // with reason 2.
                processVerifyFail(2, 4);
            } else if(EventVerifyCode.VERIFY_CODE_BACK_FAIL == verifyCode.eventWhat){
                processVerifyFail(2, 2);
            } else {
                processVerifyFail(2, 2);
            }
        }
    }

    /**
     * The first read of currentRequest is unlocked and is checked again under lock. It returns
     * true, and clears the queue, only when no request is current.
     */
    private boolean checkProgramException() {
        if(currentRequest == null) {
            synchronized (lock) {
                if (currentRequest == null) {
                    Log.d("VerifyCodeTest", "VerifyCodeHelper checkProgramIsException is true, will removeAllObserver");
                    clearPendingRequests();
                    return true;
                }
            }
        }
        return false;
    }

    // step: 1 获取JS, 2 验证码界面, 3 验证码接口
    private void processVerifyFail(int step, int errorReason) {
        Log.d("VerifyCodeTest", "VerifyCodeHelper processVerifyFail step:"+step+"  errorCode:"+errorReason);
        onVerifyStep(step);
        //检测人场异常
        if (null != currentRequest
                && currentRequest.sceneMark == null){
            if(step == 2 && errorReason == 4){
                detachAllRequests();
                //关闭Socket服务器的Activity
                finishSocketActivities();
                return;
            } else if(step == 3){
                requestVerifyCodeJsUrl();
                return;
            }
        }

        // The first failure (failCount becomes 1) retries when a request is current. The second
        // failure (2) falls through to reporting.
        failCount++;
        if (failCount <= 1) {
            //retry
            if (currentRequest != null) {
                requestVerifyCodeJsUrl();
                return;
            }
        }
        // Messages by step: 1 for fetching the JS, 2 for the verify screen, 3 for the verify API,
        // and any other step gives an unknown-error message.
        String errorMessage = null;
        switch (step){
            case 1:
                errorMessage = "验证码获取JS错误";
                break;
            case 2:
                errorMessage = "验证码界面错误";
                break;
            case 3:
                errorMessage = "验证码接口错误";
                break;
            default:
                errorMessage = "验证码未知错误";
                break;
        }
        //toast
        ToastUtils.showLongToast(AppManager.getApplication(), errorMessage);
        // The queue and currentRequest are cleared before the callbacks run, so a callback that
        // starts a new verification begins a fresh flow.
        List<VerifyRequest> requestGroup = detachAllRequests();
        if (requestGroup != null && !requestGroup.isEmpty()) {
            for (VerifyRequest request : requestGroup) {
                if (request.callback!=null) {
                    request.callback.onVerifyFail(step, errorReason);
                }
            }
        }
    }

    private Set<String> whitelistActivities = new HashSet<>();

    private void finishSocketActivities() {
        List<WeakReference<Activity>> refs = AppManager.getActivityRefs();
        if(null == refs || refs.isEmpty()){
            return;
        }
        // Works on a copy, so changes to the application's list do not affect this loop.
        List<WeakReference<Activity>> activities = new ArrayList<>();
        activities.addAll(refs);
        List<Activity> shouldFinishActivity = null;
        for(WeakReference<Activity> activityWeakReference : activities){
            Activity activity = activityWeakReference.get();
            if(null == activity){
                continue;
            }
            FxLogger.log("VerifyCodeTest", "VerifyCodeHelper finishSocketActivityAndAbove activity:"+activity.getClass().getName());
            // Activities are skipped until the first whitelisted one is found; from then on every
            // live activity is collected, whitelisted or not. For example, [Main, LiveRoomInOne,
            // Profile] collects LiveRoomInOne and Profile.
            if(!whitelistActivities.contains(activity.getClass().getName()) && null==shouldFinishActivity){
                continue;
            }
            if(null == shouldFinishActivity){
                shouldFinishActivity = new ArrayList<>();
            }
            shouldFinishActivity.add(activity);
        }
        if(null == shouldFinishActivity || shouldFinishActivity.isEmpty()){
            return;
        }
        //由于是逆序删除，不能使用foreach
        for(int i=(shouldFinishActivity.size()-1); i>=0; i--){
            Activity activity = shouldFinishActivity.get(i);
            FxLogger.log("VerifyCodeTest", "VerifyCodeHelper finishSocketActivityAndAbove activity:"+activity.getClass().getName()+"  finish!");
                activity.finish();
        }
    }

    /**
     * Both are reset under one lock, so no caller can see a current request whose queue has
     * already been drained.
     */
    private List<VerifyRequest> detachAllRequests() {
        synchronized (lock) {
            List<VerifyRequest> requestList = drainPendingRequests();
            currentRequest = null;
            return requestList;
        }
    }


    private void startApm() {
        Log.d("VerifyCodeTest", "VerifyCodeHelper startApm");
    }
    private void onVerifyStep(int stepStart) {

    }
}
