/*
 * Holds the signed-in user's session in static fields shared across the process. setLoginInfo
 * fills id, token and profile object, and clearSession resets them together under sessionLock.
 * Most id, token, profile, nickname, sex and avatar accessors also take that lock; state is
 * volatile instead, while the loginType and userType accessors, city, inviteId and setUserInfo
 * take no lock.
 */
package com.zaltatro.fanxing.core.common.session;

import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;

/**
 * 当前用户登录信息
 */
public class LoginSession {

    private static final Object sessionLock = String.valueOf(1);
    
    /**
     * 0 means no user; isLoggedIn treats only positive ids as signed in.
     */
    private static long userId = 0;

    // 当前用户的登录token
    private static String token = "";
    
    // 1：登录用户， -1：未初始化或登录信息无效
    private static volatile int state = -1;

    /**
     * Starts as an empty object, so getUserInfo is non-null until clearSession or a null
     * setUserInfo.
     */
    private static LoginUserInfo userInfo = new LoginUserInfo();
    
    // 登录方式
    private static int loginType = 0;
    
    // 用户类型
    private static int userType = 0;
    
    private static String nickName = "";
    
    private static int sex = 1;
    
    private static String avatar = "";
    
    public static String city = "";
    /**
     * The invite id sent along with the first profile update, when the user came by an invite.
     */
    public static String inviteId;
    
    /**
     * 设置登录信息，info为null时保留原用户信息
     */
    public static void setLoginInfo(long id, String token, LoginUserInfo info){
        // Id and token change inside one lock, so a locked reader never sees a new id paired with
        // the old token; a null info keeps whatever object is there, including null after
        // clearSession.
        synchronized (sessionLock) {
            LoginSession.userId = id;
            LoginSession.token = token;
            if(info!=null){
                LoginSession.userInfo = info;
            }
        }
    }
    
	public static void setState(int state) {
		// Caps at 1: 5 becomes 1, while 0, -1 or any negative pass through unchanged, so only 1
		// makes isActive true.
		LoginSession.state = state > 1 ? 1 : state;
	}
	
	public static int getState() {
		return LoginSession.state;
	}
	
	public static boolean isActive() {
		return LoginSession.state == 1;
	}
    
	public static void setLoginType(int _loginType) {
    	LoginSession.loginType = _loginType;
    }
	
    public static long getUserId() {
    	synchronized (sessionLock) {
    		return LoginSession.userId;
        }
    }

    public static LoginUserInfo getUserInfo() {
    	synchronized (sessionLock) {
    		return LoginSession.userInfo;
        }
    }
    
    /**
     * Writes without sessionLock and accepts null, which getUserInfo then returns.
     */
    public static void setUserInfo(LoginUserInfo info){
        LoginSession.userInfo = info;
    }

    public static String getToken() {
    	synchronized (sessionLock) {
    		return LoginSession.token;
        }
    }
    
    public static int getLoginType(){
    	return loginType;
    }

    public static void setUserType(int _userType){
        userType = _userType;
    }
    public static int getUserType(){
        return userType;
    }

    /**
     * 是否已登录（userId > 0）
     */
    public static boolean isLoggedIn(){
    	// Independent of state: after setLoginInfo with a positive id this is true even while
    	// state is still -1.
    	synchronized (sessionLock) {
    		return LoginSession.userId > 0;
        }
    }
    
    /**
     * 清除登录信息
     */
    public static void clearSession(){
    	// Nickname, avatar, sex, userType and city survive a clear; userInfo becomes null, so
    	// callers of getUserInfo must handle null after logout.
    	synchronized (sessionLock) {
    		userId = 0;
    		token = "";
    		state = -1;
    		loginType = 0;
    		userInfo = null;
        }
    }

    public static String getNickName() {
        synchronized (sessionLock) {
            return LoginSession.nickName;
        }
    }

    public static void setNickName(String nickName) {
        synchronized (sessionLock) {
            LoginSession.nickName = nickName;
        }
    }

    public static int getSex() {
        synchronized (sessionLock) {
            return sex;
        }
    }

    public static void setSex(int sex) {
        synchronized (sessionLock) {
            LoginSession.sex = sex;
        }
    }

    public static void setAvatar(String avatar) {
        synchronized (sessionLock) {
            LoginSession.avatar = avatar;
        }
    }

    public static String getAvatar() {
        synchronized (sessionLock) {
            return avatar;
        }
    }


    /**
     * 通过SEX值，获取标签
     */
    public static String getGenderLabel(int sex) {
    	// The sex value is the index: 1 gives 男, 2 gives 女, and 0, negatives or anything above 2
    	// give the empty label; e.g. 3 fails the length check and returns index 0.
    	String genderLabelArray[] = {
                "",
                "男",
                "女"
        };
    	if(sex < 0 || sex >= genderLabelArray.length){
    		return genderLabelArray[0];
    	}
    	return genderLabelArray[sex];
    }

}
