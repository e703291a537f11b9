/*
 * Records what happens on the day of the app's first launch: when it was, whether a live room and
 * a mobile live room were entered, whether a logged-in user entered each, which users registered
 * that day, and which of those then entered each room kind. Each flag and list is written through
 * PrefsUtils as soon as it changes, lists as JSON arrays of ids, and the constructor loads them
 * back. appStart must run first, because every recording method returns early while no start time
 * is stored. A user counts in the per-room lists only after userRegister has added them. The push
 * type strings are stored values outside this day logic.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Single enum instance holding first-launch-day statistics flags, persisted through PrefsUtils so
 * they survive restarts.
 */
public enum FirstStartStats {
	INSTANCE;

	/**
	 * Marks that no first launch time is stored; reading this from prefs means appStart has not
	 * yet run.
	 */
	public final static long DEFAULT_INVAILD_VALUE = -1;
	private long mFirstStartTime = DEFAULT_INVAILD_VALUE;
	/**
	 * 86,400,000 ms; the l suffix makes the product a long.
	 */
	public final static long MILLIS_IN_DAY = 24 * 60 * 60 * 1000l;
	public final static int SECONDS_IN_DAY = 24 * 60 * 60 ;
	public final static String KEY_FIRST_START_TIME = "KEY_FIRST_START_TIME";

	public final static String KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM = "KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM";
	public final static String KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM = "KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM";
	private boolean mUploadFirstStartLiveRoom = false;
	private boolean mUploadFirstStartMobileLiveRoom = false;

	public static final String KEY_FIRST_START_REGISTER_USER = "KEY_FIRST_START_REGISTER_USER";
	/**
	 * Ids passed to userRegister on the first day, in call order; also the gate for the two
	 * per-room lists below.
	 */
	private ArrayList<Long> mFirstStartRegisterUsers = new ArrayList<Long>();
	public static final String KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER = "KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER";
	private ArrayList<Long> mFirstStartRegisterUploadLiveRoomUsers = new ArrayList<Long>();
	public static final String KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER = "KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER";
	private ArrayList<Long> mFirstStartRegisterUploadMobileLiveRoomUsers = new ArrayList<Long>();
	public static final String KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER = "KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER";
	/**
	 * Cleared with the lists on a later day, unlike the plain entry flags above.
	 */
	private boolean mUploadFirstStartLoginLiveRoom = false;
	public static final String KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER = "KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER";
	private boolean mUploadFirstStartLoginMobileLiveRoom = false;

	/**
	 * Selects the branch in doEnterRoom; any other value does nothing after the day check.
	 */
	public final static int TYPE_ENTER_LIVE_ROOM = 1;
	public final static int TYPE_ENTER_MOBILE_LIVE_ROOM = 2;

	public final  static int DEFAUT_MAX_SIZE = 100;//最大长度多于此值 则不记录

	public static final String KEY_PUSH_TYPE = "KEY_PUSH_TYPE";

	public static final String KEY_PUSH_KEEP_TYPE = "KEY_PUSH_KEEP_TYPE";

	public static final String KEY_CLEAR_USER_DATA = "KEY_CLEAR_USER_DATA";

	/**
	 * Application context taken once in the constructor and used for every prefs read and write.
	 */
	private Context mContext;

	/**
	 * Runs once on first access to INSTANCE. If the stored first-start time is from another day,
	 * the per-user lists and login flags are wiped from prefs and left empty in memory.
	 */
	private FirstStartStats(){
		mContext = AppManager.getApplication();
		// PrefsUtils.get returns Object; the cast throws ClassCastException if a value of another
		// type is stored under the key.
		mFirstStartTime = (Long)PrefsUtils.get(mContext, KEY_FIRST_START_TIME, DEFAULT_INVAILD_VALUE);
		// The two entry flags are loaded before the day check and are not among the keys removed
		// below, so they outlive the first day; the first start time is kept too, which makes
		// every later recording call return early.
		mUploadFirstStartLiveRoom = (Boolean)PrefsUtils.get(mContext, KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM, false);
		mUploadFirstStartMobileLiveRoom = (Boolean)PrefsUtils.get(mContext, KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM, false);

		//如果是第二天 则清空用户数据
		if(mFirstStartTime != DEFAULT_INVAILD_VALUE){//有记录才做处理
			// A missing first-start time (-1) skips this check, so data from before appStart ran
			// is loaded as usual.
			boolean sameDay = isSameDayOfMillis(mFirstStartTime, System.currentTimeMillis());
			if(!sameDay) {
				PrefsUtils.remove(mContext, KEY_FIRST_START_REGISTER_USER);
				PrefsUtils.remove(mContext, KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER);
				PrefsUtils.remove(mContext, KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER);
				PrefsUtils.remove(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER);
				PrefsUtils.remove(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER);
				// Returning here leaves the in-memory lists empty and the login flags false,
				// matching the keys just removed.
				return;
			}
		}
		//初始化用户数据
		String register = (String)PrefsUtils.get(mContext, KEY_FIRST_START_REGISTER_USER, "");
		// getLongArrayFromString always returns a list, empty for a missing key, so addAll needs
		// no null check.
		mFirstStartRegisterUsers.addAll(getLongArrayFromString(register));
		String uploadRegister = (String)PrefsUtils.get(mContext, KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER, "");
		String mobileRegisterUpload = (String)PrefsUtils.get(mContext, KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER, "");
		mFirstStartRegisterUploadLiveRoomUsers.addAll(getLongArrayFromString(uploadRegister));
		mFirstStartRegisterUploadMobileLiveRoomUsers.addAll(getLongArrayFromString(mobileRegisterUpload));
		mUploadFirstStartLoginLiveRoom = (Boolean)PrefsUtils.get(mContext,KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER, false);
		mUploadFirstStartLoginMobileLiveRoom = (Boolean)PrefsUtils.get(mContext,
				KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER, false);
	}

	/**
	 * Records the first launch time only once; later calls keep the original value, so "first day"
	 * means the day of the first ever launch.
	 */
	public void appStart(){
		// Prefs are written only on this first call; later launches read the value back in the
		// constructor instead.
		if(mFirstStartTime == DEFAULT_INVAILD_VALUE){
			mFirstStartTime = System.currentTimeMillis();
			PrefsUtils.put(mContext, KEY_FIRST_START_TIME, mFirstStartTime);
		}
	}

	/**
	 * Ignored before appStart or after the first launch day. Duplicates are skipped, and adding
	 * stops once the list passes DEFAUT_MAX_SIZE; since the check is <=, it can hold 101 entries.
	 */
	public void userRegister(long user){
		if(mFirstStartTime == DEFAULT_INVAILD_VALUE ||
				!isSameDayOfMillis(mFirstStartTime, System.currentTimeMillis())) {
			return;
		}
		// contains compares the boxed Long by value, scanning at most 101 entries.
		if(!mFirstStartRegisterUsers.contains(user) && mFirstStartRegisterUsers.size() <= DEFAUT_MAX_SIZE){
			mFirstStartRegisterUsers.add(user);
			PrefsUtils.put(mContext,
					KEY_FIRST_START_REGISTER_USER, getStringFromLongArray(mFirstStartRegisterUsers));
		}
	}

	/**
	 * Only counts on the first launch day. The plain entry flag is set whether or not anyone is
	 * logged in; the per-user list only grows for users registered on that same day, each user at
	 * most once.
	 */
	private void doEnterRoom(int type){
		if(mFirstStartTime == DEFAULT_INVAILD_VALUE ||
				!isSameDayOfMillis(mFirstStartTime, System.currentTimeMillis())) {
			return;
		}
		if(type == TYPE_ENTER_LIVE_ROOM){
			if(!mUploadFirstStartLiveRoom) {
				mUploadFirstStartLiveRoom = true;
				PrefsUtils.put(mContext, KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM, true);
			}
			// The login flag is set by any logged-in user, even one who did not register today.
			if(LoginSession.isLoggedIn()) {
				long user =  LoginSession.getUserId();
				if(!mUploadFirstStartLoginLiveRoom) {
					mUploadFirstStartLoginLiveRoom = true;
					PrefsUtils.put(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER, true);
				}
				// The user must already be in the register list, so a user who entered the room
				// before userRegister ran for them is not counted by this entry.
				if(mFirstStartRegisterUsers.contains(user) && !mFirstStartRegisterUploadLiveRoomUsers.contains(user)){
					mFirstStartRegisterUploadLiveRoomUsers.add(user);
					PrefsUtils.put(mContext,
							KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER,
							getStringFromLongArray(mFirstStartRegisterUploadLiveRoomUsers));
				}
			}
		} else if(type == TYPE_ENTER_MOBILE_LIVE_ROOM) {
			// Same steps as the live room branch, with the mobile flags, keys and list.
			if(!mUploadFirstStartMobileLiveRoom) {
				mUploadFirstStartMobileLiveRoom = true;
				PrefsUtils.put(mContext, KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM, true);
			}
			if(LoginSession.isLoggedIn()) {
				long user =  LoginSession.getUserId();
				if(!mUploadFirstStartLoginMobileLiveRoom) {
					mUploadFirstStartLoginMobileLiveRoom = true;
					PrefsUtils.put(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER, true);
				}
				if(mFirstStartRegisterUsers.contains(user) && !mFirstStartRegisterUploadMobileLiveRoomUsers.contains(user)){
					mFirstStartRegisterUploadMobileLiveRoomUsers.add(user);
					PrefsUtils.put(mContext,
							KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER,
							getStringFromLongArray(mFirstStartRegisterUploadMobileLiveRoomUsers));
				}
			}
		}
	}

	public void enterLiveRoom(){
		doEnterRoom(TYPE_ENTER_LIVE_ROOM);
	}

	public void enterMobileLiveRoom(){
		doEnterRoom(TYPE_ENTER_MOBILE_LIVE_ROOM);
	}


	/**
	 * 保存推送类型
	 */
	public void setPushType(String type) {
		PrefsUtils.put(mContext, KEY_PUSH_TYPE, type);
	}

	/**
	 * 获取推送类型
	 */
	public String getPushType() {
		// Returns "" when no type was ever saved.
		String pushType = (String)PrefsUtils.get(mContext, KEY_PUSH_TYPE, "");
		return pushType;
	}

	/**
	 * 保存推送保活类型
	 */
	public void setPushKeepType(String type) {
		PrefsUtils.put(mContext, KEY_PUSH_KEEP_TYPE, type);
	}

	/**
	 * 获取推送保活类型
	 */
	public String getPushKeepType() {
		String pushKeepType = (String)PrefsUtils.get(mContext, KEY_PUSH_KEEP_TYPE, "");
		return pushKeepType;
	}

	/**
	 * Null, empty or malformed JSON all yield an empty list; a parse error partway keeps the
	 * values read so far.
	 */
	private ArrayList<Long> getLongArrayFromString(String string){
		ArrayList<Long> list = new ArrayList<Long>();
		if(string == null) {
			return list;
		}
		// Empty strings skip parsing, which is what a cleared or never-written list key gives.
		if(!TextUtils.isEmpty(string)) {
			try{
				JSONArray jsonArray = new JSONArray(string);
				for(int i=0; i<jsonArray.length(); i++){
					list.add(jsonArray.getLong(i));
				}
			} catch (Exception e){
				FxLogger.error("getLongArrayFromString fail", e);
			}
		}
		return list;
	}

	/**
	 * Null elements are dropped. An empty or all-null list gives "", which getLongArrayFromString
	 * reads back as an empty list.
	 */
	private String getStringFromLongArray(ArrayList<Long> list){
		String result = "";
		if(list == null || list.isEmpty()) {
			return result;
		}
		try{
			JSONArray jsonArray = new JSONArray();
			for(Long l : list){
				if(l == null){
					continue;
				}
				jsonArray.put(l);
			}
			// A list holding only nulls leaves the array empty, and this check returns "" rather
			// than "[]".
			if(jsonArray.length() != 0) {
				result = jsonArray.toString();
			}
		} catch (Exception e){
			FxLogger.error("getStringFromLongArray fail", e);
		}
		return result;
	}

	/**
	 * Day number in the local time zone, e.g. UTC+8: 16:00 UTC on one day becomes 00:00 the next
	 * local day, so it counts as the next day.
	 */
	private static long toDay(long millis) {
		// getOffset takes the instant itself, so any daylight saving in force at that moment is
		// included.
		return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
	}

	/**
	 * The under-24h gap check comes first, then local day numbers must match, e.g. 23:00 and 01:00
	 * the next local day differ even though they are only 2h apart.
	 */
	public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
		// Both bounds are strict, so instants exactly 24h apart never count, even on a 25-hour day
		// when daylight saving ends and both fall on the same local date.
		final long interval = ms1 - ms2;
		return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY
				&& toDay(ms1) == toDay(ms2);
	}

}
