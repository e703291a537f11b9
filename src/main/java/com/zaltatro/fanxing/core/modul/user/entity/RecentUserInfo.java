/*
 * Holds a saved login: the username, the stored MD5 password value, and the last login time.
 * compareTo orders accounts by that time, newest first.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

/**
 * An account that logged in on this device; sorts with the latest login first.
 */
public class RecentUserInfo implements Comparable<RecentUserInfo> {
    private String username;
    private String md5Password;
    private long lastLoginTime;

    public RecentUserInfo(String username, String md5Password, long lastLoginTime) {
        this.username = username;
        this.md5Password = md5Password;
        this.lastLoginTime = lastLoginTime;
    }

    public String getUsername() {
        return username;
    }

    public String getMd5Password() {
        return md5Password;
    }

    public void setMd5Password(String md5Password) {
        this.md5Password = md5Password;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public int compareTo(RecentUserInfo other) {
        // The arguments are swapped for descending order: login times 200 and 100 sort as 200 then
        // 100. Long.compare avoids the overflow that subtracting two longs could cause.
        return Long.compare(other.lastLoginTime, lastLoginTime);
    }
}
