/*
 * Adds host awareness to the retry chain by recording through AckHostManager whether a host and IP
 * worked, and by building network quality reports. reportRequestError reads the URL and timing
 * from the extra parameters, maps the exception to a result and error code, resolves the IP when
 * off the main thread, and hands a NetQualityEntity to ApmManager. Callers pass null after a clean
 * request and the caught exception otherwise.
 */
package com.zaltatro.fanxing.core.ack.retry;

import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.AckHostManager;
import com.zaltatro.fanxing.core.ack.entity.RetryExtraParam;
import com.zaltatro.fanxing.core.apm.ApmManager;
import com.zaltatro.fanxing.core.apm.NetQualityData;
import com.zaltatro.fanxing.core.apm.NetQualityEntity;
import com.zaltatro.fanxing.core.apm.NetQualityEnum;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;

/**
 *
 * 带host属性的重试，涉及保存host可用状态、上报质量数据等
 *
 */
public abstract class AckHostAttrRetryMode extends AbstractRetryMode {

	private String host;

	protected AckHostAttrRetryMode(RetryExtraParam extraParam, RetryMode next) {
		super(extraParam, next);
	}

    /**
     * Stores the success flag for the host and IP pair; the saveHost result is only logged, so the
     * method returns 0 in every case.
     */
    public int reportHostResult(String host, String ip, boolean requestSucceed) {
        int ret = 0;

        //如果请求成功则设置为可用
        boolean isSet = AckHostManager.getInstance().saveHost(host, ip, requestSucceed);

        FxLogger.debug("AckHostAttrRetryMode", "onRequestResult setAckHostAvailable=" + isSet);

        return ret;
    }


	/**
	 * reportRequestError does not read this field, since it takes its host from the request URL.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

    /**
     * 质量数据采集,在业务层的catch/finally中增加reportRequestError方法，传递error参数
     * 1.如果是请求过程中出错，传递对应的error参数
     * 2.如果没任何问题请求完成，传递null
     * @param exception
     */
    public void reportRequestError(Exception exception){
        // Without extra parameters nothing is reported, because the URL and timing come only from
        // them.
        RetryExtraParam extraParam = getExtraParam();
        if (extraParam != null) {
            String url = extraParam.url;
            boolean isHttps = false;
            String ip = "";
            String host = "";
            int requestResult = 1;//请求是否中间出错（1:正常请求完成  0:中途失败（断开））
            int error_type = 0;//是请求的错误质量数据类型（UnknownHost = 1;Unreachable = 2;RefuseIP = 3;
            // RefusePort = 4;TimeOut = 5;Socket = 6;IO = 7;）
            try {
                // A malformed URL is only printed, leaving host empty and isHttps false, and the
                // report still goes out.
                URI uri = new URI(url);
                host = uri.getHost();
                String schema = uri.getScheme();
                isHttps = "https".equals(schema);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Order matters here: ConnectException is a SocketException, so it is tested first to
            // get code 3 rather than 4, and each branch sets requestResult to 0.
            if(exception != null){
                if(exception instanceof UnknownHostException){
                    requestResult = 0;
                    error_type = 1;//UnknownHost
                }else if(exception instanceof SocketTimeoutException){
                    requestResult = 0;
                    error_type = 5;//TimeOut
                }else if (exception instanceof ConnectTimeoutException) {
                    requestResult = 0;
                    error_type = 2;//Unreachable
                    // For HTTPS connect timeouts the message is split on spaces and scanned for an
                    // IPv4 token; a null or empty message skips the scan.
                    if (isHttps) { // https请求失败解析ip
                        String msg = exception.getMessage();
                        try{
                            String[] msgs=null;
                            if (!TextUtils.isEmpty(msg)) {
                                msgs = msg.split(" ");
                            }
                            for (int i = 0; msgs != null && i < msgs.length; i++) {
                                if (InetAddressUtils.isIPv4Address(msgs[i])) {
                                    String matchedIp = msgs[i];
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if(exception instanceof ConnectException){
                    requestResult = 0;
                    error_type = 3;//RefuseIP
                } else if(exception instanceof SocketException){
                    requestResult = 0;
                    error_type = 4;//RefusePort
                }else if(exception instanceof IOException){
                    requestResult = 0;
                    error_type = 7;//IO
                } else {
                    // Exceptions outside these types count as a failure with error type 0.
                    requestResult = 0;
                }
            }

            NetQualityEnum type = NetQualityEnum.STATISTICS;
            // InetAddress.getByName can block on a DNS lookup, so it runs only off the main
            // thread; on the main thread ip stays empty.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    // A host that already failed to resolve gets a fixed marker instead of a
                    // second lookup.
                    if(error_type != 1){
                        ip = InetAddress.getByName(host).getHostAddress();
                    }else{
                        ip = "UnknownHost";
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    FxLogger.error("AckHostAttrRetryMode", "");
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            // startTime is divided by 1000 with integer division, so 12345 becomes 12; costTime
            // goes in unchanged.
            NetQualityData netQualityData = NetQualityData.create(
                    host,
                    requestResult,
                    extraParam.costTime,
                    0,
                    ip,
                    extraParam.startTime / 1000L,
                    error_type,
                    "",
                    "",
                    1005,//网络质量数据
                    AppManager.getVersionCode()
            );

            // A null from NetQualityData.create skips the APM report; the entity is always tagged
            // as STATISTICS.
            if(netQualityData != null){
                NetQualityEntity entity = new NetQualityEntity(type, netQualityData);
                ApmManager.getInstance().reportNetQuality(entity);
            }
        }

    }
}
