/*
 * Holds the app's remote JSON configuration in memory and loads it lazily on the first read from a
 * Base64 copy in SharedPreferences. fetchConfig refreshes it from the server. Every typed getter
 * calls ensureLoaded and then reads the shared config object under the class lock, which
 * applyConfig also takes when it swaps in a new object. A successful fetch whose modify_time or
 * host hash differs from the stored ones replaces the config, re-adds the video cloud URLs, posts
 * ConfigUpdatedEvent and saves the new data. A separate path whitelist is filled on first use from
 * a cached or built-in comma list and is matched by substring.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.streamservice.StreamAddrCacheHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.hotfix.HotFixManager;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ServerUrls;
import com.zaltatro.fanxing.core.protocol.cdn.CdnStartProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Base64Util;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHelper {
	/**
	 * Null until the first load and non-null after it; applyConfig replaces it whole, and
	 * putVideoCloudUrls adds its three keys.
	 */
	private static JSONObject config;
	private static boolean loaded;

	/**
	 * A missing, empty or undecodable cache leaves config at whatever it was, so the guard below
	 * makes sure the getters never see null. A null context skips the cache and still gets an
	 * empty object.
	 */
	private static void loadCache(Context context) {
		if (context != null) {
			SharedPreferences prefs = getAppPreferences(context);
			String encoded = prefs.getString("data", null);
			if (!TextUtils.isEmpty(encoded)) {
				try {
					applyConfig(new String(Base64Util.decode(encoded)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		synchronized (ConfigHelper.class) {
			if (config == null) {
				config = new JSONObject();
			}
		}

		// Runs after the guard, so the ensureLoaded call inside finds config set and does not
		// re-enter loadCache.
		putVideoCloudUrls(context);
	}

	public static void putVideoCloudUrls(Context context) {
		if (context == null) {
			return;
		}

		ensureLoaded();
		try {
			SharedPreferences prefs = context.getApplicationContext()
					.getSharedPreferences("video_url_config",
							Context.MODE_PRIVATE);
			String baseUrl = prefs.getString("service_video_cloud_base_url",
					"http://videocloud.example:80");
			config.put("service_video_cloud_base_url", baseUrl);
			config.put("service_video_cloud_upload_url", baseUrl
					+ "/video/stream");
			config.put("service_video_cloud_chunk_upload_url", baseUrl
					+ "/video/part");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences getAppPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				"app_url_config", Context.MODE_PRIVATE);
	}

	/**
	 * Set before a request starts and cleared in every callback; only non-forced calls look at it.
	 */
	private static volatile boolean requesting;

	/**
	 * Counts failed attempts since the last success, which resets it to 0. onFail retries while it
	 * is 0 to 3, so it retries at most four times in a row.
	 */
	private static int failCount;

	/**
	 * Asks the server for the start config. Unless force is true, the call is skipped when a
	 * request is running or a success was recorded under five minutes ago.
	 */
	public static void fetchConfig(final Context context, final boolean force) {
		final Context appContext = context.getApplicationContext();
		final SharedPreferences prefs = getAppPreferences(appContext);
		if (!force) {
			if (requesting) {
				return;
			}
			// Skip the request if the last one was less than five minutes ago
			long lastRequestTime = prefs.getLong("last_request_time", 0);
			long now = System.currentTimeMillis();
			// A stored time of 0 means there has never been a success. With last = T, a call at
			// T+299999 is skipped and one at T+300000 goes ahead.
			if (lastRequestTime != 0 && (now - lastRequestTime) < 300000) {
				return;
			}
		}

		// Set before the request so that overlapping non-forced calls return at the check above.
		requesting = true;
		final CdnStartProtocol protocol = new CdnStartProtocol(appContext);
		protocol.setBaseUrl(ServerUrls.getMoHost());
		protocol.setAsyncResponse(true);
		protocol
				.fetchStartConfig(new HttpProtocol.ResponseCallback() {

					@Override
					public void onSuccess(String response) {
						FxLogger.log("ConfigHelper", response);
						failCount = 0;
						// Stamped before parsing, so even an unparseable response starts a new
						// five-minute window.
						prefs.edit()
								.putLong("last_request_time",
										System.currentTimeMillis()).apply();
						try {
							JSONObject json = new JSONObject(response);
							long lastModifyTime = prefs.getLong(
									"last_modify_time", 0);
							String requestUrl = prefs.getString("request_url",
									"");
							long modifyTime = json.getLong("modify_time");
							// The host is compared by the MD5 of its base URL, so a host change
							// rebuilds the config even when modify_time is unchanged.
							if (lastModifyTime != modifyTime
									|| !Md5Utils.getMd5(protocol.getBaseUrl())
											.equals(requestUrl)) {

								String serviceBaseUrl = json.getString("service_base_url");
								if (!TextUtils.isEmpty(serviceBaseUrl) && !serviceBaseUrl.endsWith("/mfx")) {
									json.put("service_base_url", serviceBaseUrl+"/mfx");
								}

								// Defaults to 1800 when the server omits the key.
								StreamAddrCacheHelper.INSTANCE.updateConfig(json.optLong("stream_cache_time_out_duation", 1800));

								// applyConfig replaces the whole object and drops the video cloud
								// keys, so putVideoCloudUrls has to run straight after it and
								// before the event.
								applyConfig(json.toString());
								putVideoCloudUrls(appContext);
								EventBus.getDefault().post(new ConfigUpdatedEvent());
								// The stored hash becomes the requestUrl that the next response is
								// compared against.
								prefs.edit()
										.putLong("last_modify_time", modifyTime)
										.putString("data",
												Base64Util.encode(json.toString()))
										.putString("request_url",
												Md5Utils.getMd5(protocol.getBaseUrl()))
										.apply();

								// Runs after the config is saved, so a missing key here throws and
								// skips only the hotfix switch. "0" turns the switch on, "1" turns
								// it off, and any other value leaves it as it is.
								String hotFixBugs = json.getString("hot_fix_bugs");
								if(!TextUtils.isEmpty(hotFixBugs)){
									if(hotFixBugs.equals("0")){
										HotFixManager.getInstance().saveSwitch(appContext, true);
									}else if(hotFixBugs.equals("1")){
										HotFixManager.getInstance().saveSwitch(appContext, false);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Reached even when parsing threw, because the catch above swallows the
						// exception.
						requesting = false;
					}

					@Override
					public void onNetworkError() {
						requesting = false;
					}

					@Override
					public void onFail(Integer errorCode, String reason) {
						requesting = false;
						if (failCount > 3) {
							return;
						}
						failCount++;
						// Retries on the main thread after 1000 ms with the same force flag. A
						// non-forced retry is still skipped if a success was recorded in the last
						// five minutes.
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										fetchConfig(appContext, force);
									}
								}, 1000);
					}
				});
	}

	/**
	 * Invalid JSON leaves the previous config in place. A valid one replaces it, clears the socket
	 * session cache and resets the CDN host, all under the class lock.
	 */
	private static void applyConfig(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}

		try {
			synchronized (ConfigHelper.class) {
				config = new JSONObject(data);
				SocketSessionCache.clear();
				// Uses the built-in image host when the key is absent.
				CdnUrl.setMfxHost(config.optString("pic_bss_base_url",
						"http://images.example"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void ensureLoaded() {
		if (config == null) {
			loadCache(AppManager.getApplication());
		}
	}

	/**
	 * These getters use org.json opt* semantics: a missing key, or a value that cannot be
	 * converted, yields defaultValue.
	 */
	public static String getString(String key, String defaultValue) {
		ensureLoaded();
		synchronized (ConfigHelper.class) {
			return config.optString(key, defaultValue);
		}
	}

	public static int getInt(String key, int defaultValue) {
		ensureLoaded();
		synchronized (ConfigHelper.class) {
			return config.optInt(key, defaultValue);
		}
	}

	public static double getDouble(String key, double defaultValue) {
		ensureLoaded();
		synchronized (ConfigHelper.class) {
			return config.optDouble(key, defaultValue);
		}
	}

	public static long getLong(String key, long defaultValue) {
		ensureLoaded();
		synchronized (ConfigHelper.class) {
			return config.optLong(key, defaultValue);
		}
	}

	private static SharedPreferences getAckPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				"ack_white_list_config", Context.MODE_PRIVATE);
	}

	/**
	 * Splits plist on commas and trims each part, e.g. "/a, /b" gives ["/a", "/b"]. The old list
	 * is cleared only once the JSON parses, so invalid JSON keeps the current entries.
	 */
	private static void parseWhiteList(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			String list = json.optString("plist");
			String[] paths = list.split(",");
			if (paths.length > 0) {
				pathWhiteList.clear();

				List<String> pList = new ArrayList<String>(paths.length);
				for (String path : paths) {
					pList.add(path.trim());
				}
				pathWhiteList.addAll(pList);
				FxLogger.logObject("ConfigHelper", pathWhiteList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copy-on-write, so isWhiteListed can iterate while parseWhiteList clears and refills the
	 * list.
	 */
	private static List<String> pathWhiteList = new CopyOnWriteArrayList<String>();

	public static boolean isWhiteListed(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		if (pathWhiteList.isEmpty()) {
			SharedPreferences prefs = getAckPreferences(AppManager
					.getApplication());
			String data = null;
			String encoded = prefs.getString("data", null);
			if (!TextUtils.isEmpty(encoded)) {
				try {
					// A failed decode leaves data null, so the built-in list is used.
					data = new String(Base64Util.decode(encoded));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Fall back to the built-in path list when nothing is cached
			if (data == null) {
				try {
					data = new JSONObject()
							.put("plist",
									"/gift/sendMoneyGift,/gift/sendStar,/gift/sendBigGift,/gift/sendStorageGift,/gift/sendAlbumGift,/gift/openLuckyBox,/gift/buyMount,/mps/mobileLive/sendGift,/mps/showLive/sendGiftstar,/logic/shake/getMyShakeLottery,/mps/finance/exchangeCoin,/mps/finance/beanSettlement,/kugoulive/gift/gifts,/kugoulive/giftstar/sendGiftStar,/room/buySpeeder,/user/openStarCard,/user/openVip")
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			parseWhiteList(data);
		}

		if (!pathWhiteList.isEmpty()) {
			for (String pathName : pathWhiteList) {
				if (path.contains(pathName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static class ConfigUpdatedEvent {

	}
	
	public static class ConfigClearedEvent {

	}
}
