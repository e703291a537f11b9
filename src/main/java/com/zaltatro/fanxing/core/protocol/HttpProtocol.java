/*
 * Base class for the app's HTTP calls: subclasses pass a path and JSON params to request,
 * requestGet or requestPost, and the work runs on sCacheExecutor. There the path may be replaced
 * by a URL from FxConfigManager, a base host is prepended, the params are signed by RequestSigner,
 * and HttpUtils2 sends the request. The nested ResponseHandler unpacks the server envelope ("code"
 * or "status", "data", "msg", "times"), can store the data in a process-wide disk cache keyed by
 * an MD5 of path and params, and hands the result to a ResponseCallback. Delivery happens either
 * directly or through sUiHandler. The ResponseCallback subclasses turn the "data" string into a
 * JSONObject, a JSONArray, a Gson object, or a typed list with count or hasNext metadata.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.ui.AccountNotifier;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.modul.user.model.StringValue;
import com.zaltatro.fanxing.core.protocol.cdn.CdnStartProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpProtocol extends AsyncExecutors {
    private String baseUrl;
    /**
     * When true, checkBaseUrl uses the service host and returns before the "/mfx" suffix is added.
     */
    private boolean isService;
    /**
     * When true, ResponseHandler drops onSuccess and onFail deliveries; onFinish and cache writes
     * still happen.
     */
    private boolean canceled;
    /**
     * Passed on as the "sync" flag: true runs callbacks directly on the thread delivering the
     * response, false posts them through sUiHandler.
     */
    private boolean isAsyncResponse = false;
    /**
     * When true, network requests get a cache key, so a non-empty successful "data" string is
     * written to diskCache for later fromCache reads.
     */
    private boolean isEnableCacheData = false;
    /**
     * Switches success detection from "code" == 0 to "status" == 1 in ResponseHandler.onSuccess.
     */
    private boolean useStatusForParse = false;
    /**
     * When false, getFinalUrl returns the path unchanged, so callers must pass a full URL.
     */
    private boolean isNeedBaseUrl = true;
    /**
     * Label from a LabelProvider context; registers this instance with ListenerRegistry and is
     * used to unregister it when a response finishes.
     */
    private String tag;
    
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    /**
     * Paths containing "/cdn/" go out as GET and everything else as POST. For example
     * "/cdn/room/list" becomes GET, while "/room/list", null and "" become POST.
     */
    protected static boolean isGetMethod(String url) {
        return !TextUtils.isEmpty(url) && url.contains("/cdn/");
    }
    
    public HttpProtocol(Context context) {
        this(context, false, false);
    }

    /**
     * The label is read from the context as passed, before it is swapped for the application
     * context that the cache directory lookup uses.
     */
    public HttpProtocol(Context context, boolean enableCacheData, boolean asyncResponse) {
        super();
        if (context instanceof LabelProvider) {
            tag = ((LabelProvider) context).getLabel();
            ListenerRegistry.getInstance().addListener(this, tag);
        }
        if (context != null) {
            context = context.getApplicationContext();
        }
        // Both flags are set before the cache block, so the early return when no cache directory
        // exists still leaves them applied.
        this.isEnableCacheData = enableCacheData;
        this.isAsyncResponse = asyncResponse;

        // Locking on the class keeps concurrent constructors from opening diskCache twice. If
        // opening fails, diskCache stays null and the next constructor with a context tries again.
        synchronized (HttpProtocol.class) {
            if (context != null && diskCache == null) {
                File dir = FileUtils2.getDiskCacheDir(context, "protocol");
                if (dir == null) {
                    return;
                }

                if (!dir.exists()) {
                    dir.mkdirs();
                } else {
                    // A plain file at the directory path is deleted so that mkdirs can create the
                    // directory in its place.
                    if (dir.isFile()) {
                        dir.delete();
                    }
                    dir.mkdirs();
                }
                try {
                    // The size limit is 15 * 1024 * 1024 = 15,728,640 bytes.
                    diskCache = FileCache.open(dir, 1, 15 * 1024 * 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void setAsyncResponse(boolean asyncResponse) {
        this.isAsyncResponse = asyncResponse;
    }

    public void setEnableCacheData(boolean enableCacheData) {
        this.isEnableCacheData = enableCacheData;
    }

    /**
     * Shorthand for a network request (fromCache false) routed by isGetMethod.
     */
    protected void request(String methodName, JSONObject params, ResponseCallback callback) {
        request(false, methodName, params, callback);
    }
    
    protected void request(boolean fromCache, String methodName, JSONObject params, ResponseCallback callback) {
    	if (isGetMethod(methodName)) {
    		requestGet(fromCache, methodName, params, callback);
    	} else {
    		requestPost(fromCache, methodName, params, callback);
    	}
    }

    protected void requestPost(String url, JSONObject jsonObject, ResponseCallback callback) {
        requestPost(false, url, jsonObject, callback);
    }
    
    /**
     * Runs on the caller's thread, not the executor. Callbacks run directly on the delivering
     * thread, and there is no checkConfig, cache key, reqNo header or AckManager record.
     */
    protected void requestPostUrlAndParams(String url,JSONObject params,ResponseCallback callback) {
    	boolean sync = true;
    	if (!checkNetwork(callback, sync)) {
            return;
        }
    	
    	checkBaseUrl();
        String realUrl = getFinalUrl(url);
    	ResponseHandler handler = new ResponseHandler(null, sync, realUrl, callback, this);
    	RequestParams requestParams = buildPostEntity(params);
    	handler.setUseStatusForParse(useStatusForParse);
		HttpUtils2.post(null, realUrl, requestParams, handler);
    }
    
    /**
     * Same flow as requestPostUrlAndParams, but sends a utf-8 charset header and an explicit
     * form-urlencoded content type.
     */
    protected void requestFileUpLoadSync(String url,JSONObject jsonObject,ResponseCallback callback) {
    	boolean sync = true;
        if (!checkNetwork(callback, sync)) {
            return;
        }
        checkBaseUrl();
        String realUrl = getFinalUrl(url);
        ResponseHandler handler = new ResponseHandler(null, sync, realUrl, callback, this);
        handler.setUseStatusForParse(useStatusForParse);
        RequestParams requestParams = buildPostEntity(jsonObject);
        Header[] headers = new Header[]{new BasicHeader("charset","utf-8")};
        HttpUtils2.post(null, realUrl, headers, requestParams, "application/x-www-form-urlencoded", handler);
    }

    /**
     * Both flags are copied before queueing, so setter calls made after this point do not affect a
     * request that is already queued.
     */
    protected void requestPost(final boolean fromCache, final String url, final JSONObject jsonObject,
            final ResponseCallback callback) {
    	final boolean cache = this.isEnableCacheData;
        final boolean sync = this.isAsyncResponse;
        sCacheExecutor.execute(new Runnable() {
            public void run() {
            	// Loads the configuration before getConfigUrl reads it; this only happens when a
            	// config key exists.
            	checkConfig();
                String methodName = url;
                // A non-empty config URL replaces the given path; an empty one falls back to url.
                if (getConfigKey() != null) {
                    methodName = getConfigUrl(getConfigKey());
                    if (TextUtils.isEmpty(methodName)) {
                        methodName = url;
                    }
                }
                // With fromCache set, nothing goes to the network: the stored entry for the same
                // path and params is returned through requestCacheData.
                if (!fromCache) {
                    requestPostInternal(cache, sync, methodName, jsonObject, callback);
                } else {
                    String cacheKey =getCacheKey(methodName, jsonObject);
                    requestCacheData(cacheKey, callback);
                }
            }
        });
    }
    
    protected void requestGet(String url, JSONObject jsonObject, ResponseCallback callback) {
    	requestGet(false, url, jsonObject, callback);
    }

    protected void requestGet(final boolean fromCache, final String url, final JSONObject jsonObject,
            final ResponseCallback callback) {
    	final boolean cache = this.isEnableCacheData;
        final boolean sync = this.isAsyncResponse;
        sCacheExecutor.execute(new Runnable() {
            public void run() {
           	    checkConfig();
                if (!fromCache) {
                    // On the network path an empty config URL falls back to url. On the cache path
                    // below, the config URL is used whenever a key exists.
                    String methodName = getConfigUrl(getConfigKey());
                    requestGetInternal(cache, sync, TextUtils.isEmpty(methodName) ? url : methodName,
                            jsonObject, callback);
                } else {
                    String methodName = url;
                    if (getConfigKey() != null) {
                        methodName = getConfigUrl(getConfigKey());
                    }
                    String cacheKey = getCacheKey(methodName, jsonObject);
                    requestCacheData(cacheKey, callback);
                }
            }
        });
    }

    /**
     * The cache key is built from the path and unsigned params before the base URL is added, so it
     * matches the key the fromCache branch computes.
     */
    private void requestGetInternal(boolean isCacheData, boolean isSync, String url,
            JSONObject jsonObject, ResponseCallback callback) {
        if (!checkNetwork(callback, isSync)) {
            return;
        }

        String cacheKey = isCacheData ?  getCacheKey(url, jsonObject) : null;
        String params = buildGetParams(jsonObject);
        checkBaseUrl();
        String realUrl = getFinalUrl(url);
        // With an empty final URL nothing is sent and the callback receives nothing, not even
        // onFinish.
        if (TextUtils.isEmpty(realUrl)) {
            return;
        }
        // Signed params are appended with the right joiner. For example ".../cdn/a" gives
        // ".../cdn/a?p", ".../cdn/a?x=1" gives "...?x=1&p", and "...?x=1&" gives "...?x=1&p".
        if (realUrl.contains("?")) {
            if (realUrl.endsWith("&")) {
                realUrl += params;
            } else {
                realUrl += ("&" + params);
            }
        } else {
            realUrl += ("?" + params);
        }
        AckManager.getInstance().record(realUrl);
        ResponseHandler handler = new ResponseHandler(cacheKey, isSync, realUrl, callback, this);
        handler.setUseStatusForParse(useStatusForParse);
        HttpUtils2.get(realUrl, handler);
    }

    private void requestPostInternal(boolean isCacheData, boolean isSync, String url,
            JSONObject jsonObject, ResponseCallback callback) {
        if (!checkNetwork(callback, isSync)) {
            return;
        }

        String cacheKey = isCacheData ?  getCacheKey(url, jsonObject) : null;
        checkBaseUrl();
        String realUrl = getFinalUrl(url);
        AckManager.getInstance().record(realUrl);
        RequestParams requestParams = buildPostEntity(jsonObject);
        // Each POST carries a fresh UUID as "reqNo". The same header array is also stored on the
        // handler.
        Header[] headers = new Header[] { new BasicHeader("reqNo", DeviceUtils.generateUuid()) };
        ResponseHandler handler = new ResponseHandler(cacheKey, isSync, realUrl, callback, this);
        handler.setRequestHeaders(headers);
        handler.setUseStatusForParse(useStatusForParse);
        // Marks the handler when this protocol implements ConfigMarker.
        handler.setListProtocol(this instanceof ConfigMarker);
        HttpUtils2.post(null, realUrl, headers, requestParams, handler);
    }

    /**
     * Reads the cache on the calling thread, which is the executor thread when called from
     * requestGet or requestPost. A missing entry or an empty value gives onFail(400099, "E4",
     * fromCache true); otherwise the stored string and its timestamp go to onSuccess. onFinish
     * follows in both cases.
     */
    private void requestCacheData(String cacheKey, final ResponseCallback callback) {
        final FileCache.CacheEntry entry = getCache(cacheKey);
        final boolean notData = (entry == null || TextUtils.isEmpty(entry.value));
        Runnable runnable = new Runnable() {
            public void run() {
                if (notData) {
                    callback.onFail(Integer.valueOf(400099), "E4", "no cache!", null, true);
                } else {
                    callback.onSuccess(entry.value, entry.timestamp, true);
                }
                callback.onFinish();
            }
        };
        if (isAsyncResponse) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    private void checkBaseUrl() {
        if (this.isService) {
            baseUrl = ServerUrls.getServiceHost();
            return;
        }
        if (this instanceof CdnStartProtocol) {
            baseUrl = ServerUrls.getMoHost();
        } else {
            baseUrl = AppConfig.getServiceBaseUrl();
        }
        if (!baseUrl.endsWith("mfx")) {
            if (baseUrl.endsWith("/")) {
                baseUrl += "mfx";
            } else {
                baseUrl += "/mfx";
            }
        }
    }
    
    private String getFinalUrl(String url) {
    	if (getConfigKey() != null && !TextUtils.isEmpty(url)) {
    		if (getConfigUrl(getConfigKey()).equals(url)) {
    			return url;
    		}
    	}
    	return (isNeedBaseUrl ? baseUrl + url : url);
    }
    
    public void setNeedBaseUrl(boolean isNeed){
    	isNeedBaseUrl = isNeed;
    }

    /**
     * When offline, the callback gets onNetworkError and then onFinish, either directly or posted.
     * The false return makes the caller stop before building a request. With a null callback it
     * simply returns false.
     */
    protected boolean checkNetwork(final ResponseCallback callback, boolean isSync) {
        if (!AppManager.isNetworkAvailable()) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        callback.onNetworkError();
                        callback.onFinish();
                    }
                };
                if (isSync) {
                    runnable.run();
                } else {
                    post(runnable);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Shared by all instances: handlers write it after successful responses and requestCacheData
     * reads it. It stays null until a constructor with a context opens it.
     */
    private static FileCache diskCache;

    public static FileCache.CacheEntry getCache(String key) {
        if (diskCache == null) {
            return null;
        }
        return diskCache.get(key);
    }

    /**
     * Empty data is never stored, so an empty reply cannot replace an existing entry through this
     * method.
     */
    public static void saveCache(String key, String data) {
        if (diskCache != null && !TextUtils.isEmpty(data)) {
            diskCache.put(key, data);
        }
    }


    /**
     * Key is MD5 of path + "@" + params JSON text; null params give "path@". Identical path and
     * identical JSON text always map to the same entry.
     */
    protected static String getCacheKey(String methodName, JSONObject obj) {
        return Md5Utils.md5(methodName + "@" + (obj != null ? obj.toString() : ""));
    }

    protected int getVersion() {
        return RequestSigner.getVersionCode();
    }
    
    protected String getDeviceId() {
        return RequestSigner.getDeviceName();
    }

    /**
     * Synchronous mode makes the HTTP library call these methods on its request thread;
     * syncCallback then decides whether the ResponseCallback runs there or is posted to
     * sUiHandler. The protocol is held weakly, so a pending request does not keep it reachable; if
     * it has been collected, results are still delivered.
     */
    @SuppressWarnings("rawtypes")
    private static class ResponseHandler extends TextHttpResponseHandler {
        private String cacheKey;
        private ResponseCallback callback;
        private boolean syncCallback;
        private WeakReference<HttpProtocol> protocolRef;
        private String url;
        private boolean useStatusForParse = false;
        private boolean listProtocol;

        @SuppressWarnings("deprecation")
        public ResponseHandler(String cacheKey, boolean syncCallback, String url, ResponseCallback callback,
                HttpProtocol p) {
            setUseSynchronousMode(true);
            this.cacheKey = cacheKey;
            this.syncCallback = syncCallback;
            this.url = url;
            this.callback = callback;
            protocolRef = new WeakReference<HttpProtocol>(p);
        }
        
        public void setUseStatusForParse(boolean use) {
			this.useStatusForParse = use;
		}

		public void setListProtocol(boolean listProtocol) {
			this.listProtocol = listProtocol;
		}
		
        /**
         * The HTTP library calls this after onSuccess or onFailure. In posted mode the finish
         * runnable is queued after the result runnable, so onFinish follows the result.
         */
        public void onFinish() {
        	notifyFinished();
        }
        
        private void notifyFinished() {
            if (callback == null) {
                return;
            }
            Runnable finishRunnable = new Runnable() {
                public void run() {
                    callback.onFinish();
                }
            };
            if (syncCallback) {
                finishRunnable.run();
            } else {
            	HttpProtocol.post(finishRunnable);
            }
            // Unregisters the protocol from ListenerRegistry under its tag once the response is
            // complete.
            if (protocolRef != null && protocolRef.get() != null) {
                HttpProtocol protocol = protocolRef.get();
                if (!TextUtils.isEmpty(protocol.tag)) {
                    ListenerRegistry.getInstance().removeListener(protocol, protocol.tag);
                }
            }
        }

        /**
         * Only responses with a cache key are stored, and only when the data is not "", "{}", "[]"
         * or exactly an empty count/list object. An empty reply therefore leaves the previous
         * cached copy in place. Caching happens even when the protocol is canceled.
         */
        private void handleSuccess(final String result, final long updateTime) {
            if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(result) && !"{}".equals(result)
                    && !"[]".equals(result)
                    && !"{\"count\":0,\"list\":[]}".equals(result)) {
                HttpProtocol.saveCache(cacheKey, result);
            }
            if (callback != null) {
                if (protocolRef == null || protocolRef.get() == null || !protocolRef.get().canceled) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            callback.onSuccess(result, updateTime, false);
                        }
                    };
                    if (syncCallback) {
                        runnable.run();
                    } else {
                    	HttpProtocol.post(runnable);
                    }
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            String errorType = "E3";
            try {
                // HTTP 204 has no body to parse and is reported as failure code 204 with type "E3"
                // and an empty message.
                if (statusCode == 204) {
                    handleFailure(Integer.valueOf(statusCode), errorType, "", null);
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A missing "code" defaults to 200000, which never counts as success. For
                        // example {"code":0,"data":{"a":1},"times":123} delivers
                        // onSuccess("{\"a\":1}", 123).
                        int code = obj.optInt("code", 200000);
                        if (useStatusForParse) {
                        	// In status mode the "status" value also becomes the failure code when
                        	// it is not 1.
                        	code = obj.optInt("status", 200000);
                            if (code == 1) {
                                handleSuccess(obj.optString("data"), obj.optLong("times", System.currentTimeMillis()));
                                return;
                            }
						} else if (code == 0) {
                            handleSuccess(obj.optString("data"), obj.optLong("times", System.currentTimeMillis()));
                            return;
                        }

                        String msg = obj.optString("msg");
                        // Only HTTP 200 replies are classified by server code. Account codes
                        // trigger AccountNotifier or EventBus, and most of them clear msg, so the
                        // callback gets a null message. Ban codes keep msg. The listed codes
                        // become "E2", and any other code becomes "E5". For example
                        // {"code":2002,"msg":"x"} leads to onFail(2002, "E2", "x").
                        if (statusCode == 200) {
                            if (code == 7) {
                                AccountNotifier.showPasswordChanged(msg);
                            	msg = null;
                            	errorType = "E5";
                            } else if (code == 1100005) {
                                AccountNotifier.showLoginExpired(msg);
                            	msg = null;
                            	errorType = "E5";
                            } else if (code == 1112030) {
                                EventBus.getDefault().post(new StringValue(msg));
                            	msg = null;
                            	errorType = "E5";
                            } else if (AccountNotifier.isLoginKickCode(code)) {
                                AccountNotifier.showBannedMessage(code, msg);
                            	msg = null;
                            	errorType = "E5";
                            } else if (AccountNotifier.isBanCode(code)) {
                                AccountNotifier.postAccountBanEvent(code, msg);
                            	errorType = "E5";
                            } else if (code == 100032046 || code == 2002
                            		|| code == 100032048 || code == 10009901
                            		|| code == 100035036 || code == 1100104) {
                            	errorType = "E2";
                            } else {
                            	errorType = "E5";
                            }
                        }
                        // a non-200 HTTP status is reported instead of the server code
                        handleFailure(Integer.valueOf(statusCode == 200 ? code : statusCode), errorType, msg, null);
                    } catch (JSONException e) {
                        // A body that is not a JSON object fails with 200001 and type "E2",
                        // carrying the parser's message.
                        handleFailure(Integer.valueOf(200001), "E2", e.getMessage(), e);
                    }
                }
            } catch (OutOfMemoryError e) {
                handleFailure(Integer.valueOf(400002), "E4", e.getMessage(), e);
                System.gc();
            }
        }

        /**
         * Maps transport errors to codes. Connect or socket timeouts give 100001 with the timeout
         * message. HttpResponseException gives the HTTP status with type "E3".
         * HttpHostConnectException gives 100003. An UnknownHostException, matched by type or by
         * its message text, gives 100002. Any other throwable, or none at all, gives 100000 with
         * an empty message. Every case except HttpResponseException keeps type "E1".
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            int errorCode = 100000;
            String errorMsg = "";
            String errorType = "E1";
            if (throwable != null) {
                String exceptionName = throwable.getMessage();
                if (!(throwable instanceof ConnectTimeoutException) && !(throwable instanceof SocketTimeoutException)) {
                    if (throwable instanceof HttpResponseException) {
                        errorCode = statusCode;
                        errorMsg = "连接服务器失败,请稍候再试";
                        errorType = "E3";
                    }else if (throwable instanceof HttpHostConnectException) {
                    	errorCode = 100003;
                        errorMsg = "连接服务器失败,请稍候再试";
					} else if (throwable instanceof UnknownHostException
							|| (exceptionName != null && exceptionName.contains("UnknownHostException"))) {
						errorCode = 100002;
						errorMsg = "连接服务器失败,请稍候再试";
					} else {
                        errorCode = 100000;
                    }
                } else {
                    errorCode = 100001;
                    errorMsg = "请求超时";
                }
            }
            handleFailure(Integer.valueOf(errorCode), errorType, errorMsg, throwable);
        }

        /**
         * A canceled protocol gets no onFail, but onFinish still follows from notifyFinished.
         */
        private void handleFailure(final Integer code, final String errorType, final String msg, final Throwable throwable) {
            if (callback != null) {
                if (protocolRef == null || protocolRef.get() == null || !protocolRef.get().canceled) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            callback.onFail(code, errorType, msg, throwable, false);
                        }
                    };
                    if (syncCallback) {
                        runnable.run();
                    } else {
                    	HttpProtocol.post(runnable);
                    }
                }
            }
        }
    }
    
    private RequestParams buildPostEntity(JSONObject jsonObject) {
    	return RequestSigner.buildParams(jsonObject);
    }
    
    private String buildGetParams(JSONObject jsonObject) {
    	return RequestSigner.buildSignedQuery(jsonObject);
    }
    
    /**
     * The package-level onSuccess and onFail overloads record the cache flag, update time, error
     * type and throwable, then call the public abstract methods. setSuccessData is the hook that
     * list callbacks override to unwrap the reply first.
     */
    public static abstract class ResponseCallback {
    	String errorType;
        boolean fromCache;
        long lastUpdateTime;
        Throwable throwable;
        
        public boolean isFromCache() {
            return fromCache;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }
        
        void onSuccess(String result, long time, boolean fromCache) {
            this.lastUpdateTime = time;
            this.fromCache = fromCache;
            setSuccessData(result);
        }

        void setSuccessData(String result) {
            onSuccess(result);
        }

        public abstract void onSuccess(String result);
        public abstract void onNetworkError();

        public abstract void onFail(Integer code, String msg);

        /**
         * Stores the error details before calling onFail(code, msg), so getters and subclasses can
         * read them inside that call.
         */
        void onFail(Integer code, String errorType, String msg, Throwable throwable, boolean fromCache) {
            this.throwable = throwable;
            this.fromCache = fromCache;
            this.errorType = errorType;
            onFail(code, msg);
        }
        
        /**
         * Only 1100008 returns true; null and every other code return false.
         */
        public static boolean isShowServerErrorMessage(Integer code) {
            if (code == null) {
                return false;
            }
            if (code == 1100008) {
                return true;
            }
            return false;
        }

        /**
         * Called after the success or failure callback, after a network error, and after a cache
         * read.
         */
        public void onFinish() {
        }
    }

    public static abstract class JsonObjectCallback extends ResponseCallback {

        public abstract void onObjectSuccess(JSONObject obj);

        /**
         * An empty string fails with 200001, and a string that does not parse fails with 200001
         * and the parser message. onObjectSuccess only receives a parsed object.
         */
        public final void onSuccess(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                onObjectSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, e.getMessage());
            }
        }
        
    }
    
    public static abstract class JsonArrayCallback extends ResponseCallback {

        public abstract void onArraySuccess(JSONArray array);

        /**
         * Same rules as JsonObjectCallback, but the data must be a JSON array.
         */
        public final void onSuccess(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            try {
                JSONArray json = new JSONArray(result);
                onArraySuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, e.getMessage());
            }
        }
        
    }

    public static abstract class TypedObjectCallback<T extends BaseEntity> extends ResponseCallback {

        public abstract void onObjectSuccess(T obj);

        /**
         * A non-null getTargetClass takes priority. Otherwise the type argument is read from the
         * direct generic superclass, so an anonymous new TypedObjectCallback<Foo>() {} works,
         * while a subclass with no parameterized superclass throws, which becomes onFail(200001).
         * onObjectSuccess runs outside the try, so its own exceptions propagate to the caller.
         */
        public final void onSuccess(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            Object finalObj;
            try {
                Gson gson = new Gson();
                Class<T> c = getTargetClass();
                T t = null;
                if (c == null) {
                    Type superclass = getClass().getGenericSuperclass();
                    if (superclass instanceof Class) {
                        throw new RuntimeException("Missing type parameter.");
                    }
                    Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                    t = (T) gson.fromJson(result, type);
                } else {
                    t = gson.fromJson(result, c);
                }
                finalObj = t;
            } catch (Exception e) {
                FxLogger.d("FxHttp", "协议解析错误", e);
                onFail(200001, "数据异常");
                return;
            }
            onObjectSuccess((T) finalObj);
        }

        public Class<T> getTargetClass() {
            return null;
        }
    }

    public static abstract class GsonObjectCallback<T> extends ResponseCallback {

        public abstract void onObjectSuccess(T obj);

        public abstract void onError(int code, String msg);

        /**
         * Every failure path ends in onError: parse errors, and any Throwable, give 200001. onFail
         * is final and forwards to onError as well.
         */
        public final void onSuccess(String result) {
            if (TextUtils.isEmpty(result)) {
                onError(200001, "数据异常");
                return;
            }
            T finalObj;
            try {
                Gson gson = new Gson();
                Type superclass = getClass().getGenericSuperclass();
                if (superclass instanceof Class) {
                    throw new RuntimeException("Missing type parameter.");
                }
                Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                finalObj = gson.fromJson(result, type);
            } catch (Throwable e) {
                FxLogger.d("FxHttp", "协议解析错误", e);
                onError(200001, "数据异常");
                return;
            }
            onObjectSuccess(finalObj);
        }

        public final void onFail(Integer code, String msg) {
            // A null code is reported as -1.
            onError(code == null ? -1 : code.intValue(), msg);
        }
    }

    /**
     * The flow is ResponseCallback.onSuccess(result, time, fromCache), then this setSuccessData,
     * which stores "count" and passes "list" to ArrayListCallback.onSuccess, which parses it and
     * calls onListSuccess, which calls onCountSuccess. super.onSuccess reaches ArrayListCallback
     * directly, so the onSuccess override here does not recurse. For example
     * {"count":3,"list":[{...}]} gives onCountSuccess(3, one item).
     */
    @SuppressWarnings("unchecked")
    public static abstract class CountListCallback<T extends BaseEntity> extends ArrayListCallback<T> {

        public abstract void onCountSuccess(int count, List<T> dataList);

        private int count = 0;

        private String countKey = "count", listKey = "list";

        void setSuccessData(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            // "{}" is treated as zero items. A missing "count" gives 0, while a missing "list"
            // yields "", which ArrayListCallback rejects with 200001.
            if ("{}".equals(result)) {
                result = "{count:0,list:[]}";
            }
            try {
                JSONObject getInfo = new JSONObject(result);
                this.count = getInfo.optInt(countKey);
                super.onSuccess(getInfo.optString(listKey));
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        public void onSuccess(String result) {
            setSuccessData(result);
        }

        public final void onListSuccess(List<T> data) {
            onCountSuccess(count, data);
        }
    }

    @SuppressWarnings("unchecked")
    public static abstract class HasMoreListCallback<T extends BaseEntity> extends ArrayListCallback<T> {

        public abstract void onHasMoreSuccess(boolean hasMore, List<T> dataList);

        private boolean hasMore = false;

        private String hasNextKey = "hasNext", listKey = "list";

        void setSuccessData(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            if ("{}".equals(result)) {
                result = "{hasNext:false,list:[]}";
            }

            try {
                JSONObject getInfo = new JSONObject(result);
                // A missing or non-boolean "hasNext" defaults to false. "{}" is turned into an
                // empty page.
                this.hasMore = getInfo.optBoolean(hasNextKey, false);
                super.onSuccess(getInfo.optString(listKey));
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        public void onSuccess(String result) {
            setSuccessData(result);
        }

        public final void onListSuccess(List<T> data) {
            onHasMoreSuccess(hasMore, data);
        }
    }
    
    @SuppressWarnings("unchecked")
    public static abstract class IntHasMoreListCallback<T extends BaseEntity> extends ArrayListCallback<T> {

        public abstract void onHasMoreSuccess(boolean hasMore, List<T> dataList);

        private boolean hasMore = false;

        private String hasNextKey = "hasNext", listKey = "list";

        void setSuccessData(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            if ("{}".equals(result)) {
                result = "{hasNext:0,list:[]}";
            }
            try {
                JSONObject getInfo = new JSONObject(result);
                // Here "hasNext" is a number: any value above 0 means more pages. For example 2
                // gives true, while 0 or a missing key gives false.
                this.hasMore = getInfo.optInt(hasNextKey, 0) > 0;
                super.onSuccess(getInfo.optString(listKey));
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        public void onSuccess(String result) {
            setSuccessData(result);
        }

        public final void onListSuccess(List<T> data) {
            onHasMoreSuccess(hasMore, data);
        }
    }
    
    @SuppressWarnings("unchecked")
    public static abstract class PagedListCallback<T extends BaseEntity> extends ArrayListCallback<T> {

        public abstract void onPageSuccess(int totalCount, boolean hasMore, List<T> dataList);

        private int totalCount = 0;

        private boolean hasMore = false;

        private String countKey = "count", hasNextKey = "hasNext", listKey = "list";

        void setSuccessData(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            if ("{}".equals(result)) {
                result = "{count:0,hasNext:false,list:[]}";
            }
            try {
                JSONObject getInfo = new JSONObject(result);
                // Unlike CountListCallback, "count" is required: getInt throws when it is missing,
                // and the reply then fails with 200001.
                this.totalCount = getInfo.getInt(countKey);
                this.hasMore = getInfo.optBoolean(hasNextKey, false);
                super.onSuccess(getInfo.optString(listKey));
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        public void onSuccess(String result) {
            setSuccessData(result);
        }

        public final void onListSuccess(List<T> data) {
            onPageSuccess(totalCount, hasMore, data);
        }
    }

    public static abstract class ArrayListCallback<T extends BaseEntity> extends ResponseCallback {
        public abstract void onListSuccess(List<T> data);

        /**
         * Each array element must be a JSON object. It is serialized again and converted by Gson
         * into the type argument of the direct generic superclass. Any non-object element, or any
         * conversion error, fails the whole list with 200001. "[]" delivers an empty list, and
         * onListSuccess runs outside the try.
         */
        public void onSuccess(String result) {
            if (TextUtils.isEmpty(result)) {
                onFail(200001, "数据异常");
                return;
            }
            Gson gson = new Gson();
            List<T> dataList = null;
            try {
                Type superclass = getClass().getGenericSuperclass();
                if (superclass instanceof Class) {
                    throw new RuntimeException("Missing type parameter.");
                }
                Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];

                JSONArray array = new JSONArray(result);
                dataList = new ArrayList<T>(array.length());
                JSONObject obj;
                T entity;
                for (int i = 0, size = array.length(); i < size; i++) {
                    obj = array.getJSONObject(i);
                    String json = obj.toString();
                    entity = gson.fromJson(json, type);
                    dataList.add(entity);
                }

            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
                return;
            }
            onListSuccess(dataList);
        }

    }

    /**
     * Queues the runnable on sUiHandler, which every non-direct callback uses.
     */
    private static void post(Runnable runnable) {
        sUiHandler.post(runnable);
    }
    
    private String getConfigUrl(FxConfigKey configKey) {
    	return FxConfigManager.getInstance().getString(configKey);
    }
    
    /**
     * Makes sure FxConfigManager is ready before getConfigUrl is read on the executor thread; this
     * only happens when the subclass supplies a key.
     */
    private void checkConfig() {
    	if (getConfigKey() != null) {
    		FxConfigManager.getInstance().ensurePrepared();
    	}
    }
    
    /**
     * Subclasses return a key to take their request URL from FxConfigManager. The null default
     * keeps the path given by the caller.
     */
    protected FxConfigKey getConfigKey() {
    	return null;
    }
}
