package com.zaltatro.fanxing.modul.signin.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 *
 * 签到页面通知需要刷新的登录成功的消息
 */

public class FxSignLoginSucess implements BaseEntity {
}
