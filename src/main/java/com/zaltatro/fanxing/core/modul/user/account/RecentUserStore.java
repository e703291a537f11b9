/*
 * Keeps the recently logged-in accounts as a Gson JSON array in SecureDataStore, but reads an
 * older PrefsHelper copy first when one is present. Each write loads the list, changes it,
 * serializes it, blanks the prefs key and saves to the file, so after any save or remove the file
 * is the only source. The stored list is sorted on load, never on save.
 */
package com.zaltatro.fanxing.core.modul.user.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideoapp.coremodule.login.captcha.SecureDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 最近登录用户的存取，保存到本地
 */
public class RecentUserStore {

	/**
	 * Not final, so callers can change it; once the list holds this many entries, saveRecentUser
	 * returns without touching it, even for a username already present.
	 */
	public static int MAX_USER_NUM = Integer.MAX_VALUE;

	public static String KEY_RECENT_USER_INFO = "RECENT_USER_INFO_KEY";

	/**
	 * 保存用户帐号到本地
	 */
	public static void saveRecentUser(String username, String password) {
		List<RecentUserInfo> userInfos = loadRecentUsers();
		boolean shouldInsert = true;
		if (userInfos != null) {
			int len = userInfos.size();
			if (len >= MAX_USER_NUM) {
				return;
			}
			// Usernames are matched exactly with equals; the first match gets a new login time and
			// password in place, so saving a known username adds no second entry.
			for (RecentUserInfo userInfo : userInfos) {
				if (userInfo.getUsername().equals(username)) {
					shouldInsert = false;
					// 更新
					userInfo.setLastLoginTime(System.currentTimeMillis());
					userInfo.setMd5Password(password);
					break;
				}
			}
			if (shouldInsert) {
				userInfos.add(new RecentUserInfo(username, password, System.currentTimeMillis()));
			}
		} else {
			// No stored list, including unreadable data for which loadRecentUsers returns null,
			// starts a new one-element list that replaces whatever was stored.
			userInfos = new ArrayList<RecentUserInfo>(1);
			userInfos.add(new RecentUserInfo(username, password, System.currentTimeMillis()));
		}

		// The JSON goes only to the file store; the prefs value is cleared so loadRecentUsers
		// falls back to the file.
		String data = new Gson().toJson(userInfos);
		// 清空sp里的旧值
		PrefsHelper.putString(KEY_RECENT_USER_INFO, "");
		// 再保存一份到文件
		SecureDataStore.saveData(data, ".sys.cip");
	}

	/**
	 * 加载最近登录的用户
	 */
	public static List<RecentUserInfo> loadRecentUsers() {
		String data = PrefsHelper.getString(KEY_RECENT_USER_INFO, "");
		// An empty prefs value, which every save and remove writes, sends the read to the file
		// store.
		if (TextUtils.isEmpty(data)) {
			data = SecureDataStore.readData(".sys.cip");
		}
		List<RecentUserInfo> recentUsers = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				// Order comes from RecentUserInfo's own compareTo; any Gson or sort exception
				// makes the whole load return null.
				recentUsers = new Gson().fromJson(data, new TypeToken<List<RecentUserInfo>>() {
				}.getType());
				// 排序
				Collections.sort(recentUsers);
			} catch (Exception e) {
				return null;
			}
		}
		return recentUsers;
	}

	/**
	 * 从历史缓存中删除
	 */
	public static void removeRecentUser(String userid) {
		List<RecentUserInfo> recentUserInfos = loadRecentUsers();
		if (recentUserInfos != null) {
			Iterator<RecentUserInfo> it = recentUserInfos.iterator();
			while (it.hasNext()) {
				RecentUserInfo recentUserInfo = it.next();
				if (recentUserInfo.getUsername().equals(userid)) {
					it.remove();
					break;
				}
			}

			// An emptied list clears both stores instead of writing an empty JSON array.
			if (recentUserInfos.size() == 0) {
				PrefsHelper.putString(KEY_RECENT_USER_INFO, "");
				SecureDataStore.clearData(".sys.cip");
				return;
			}

			String data = new Gson().toJson(recentUserInfos);
			// 清空sp里的旧值
			PrefsHelper.putString(KEY_RECENT_USER_INFO, "");
			// 再保存一份到文件
			SecureDataStore.saveData(data, ".sys.cip");
		}
	}

}
