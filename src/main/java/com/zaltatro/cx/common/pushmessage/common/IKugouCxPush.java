package com.zaltatro.cx.common.pushmessage.common;

import android.app.Application;
import android.content.Context;

import java.util.Set;

/**
 * 推送服务接口
 */
public interface IKugouCxPush {

	/**
	 * 接收透传内容的action
	 */
	String ACTION_MESSAGE_RECEIVED = "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED";

	/**
	 * 接收透传内容的key
	 */
	String EXTRA_EXTRA = "KUGOU_CX_PUSH_EXTRA_EXTRA";

	/**
	 * 在收到id时候使用的key
	 */
	String EXTRA_REGISTER_ID = "KUGOU_CX_PUSH_REGISTER_ID";

	/**
	 * 注册id的类型使用的key
	 */
	String EXTRA_REGISTER_TYPE = "KUGOU_CX_PUSH_REGISTER_TYPE";
	/**
	 * 华为推送类型
	 */
	final int PUSH_TYPE_HW = 101;
	/**
	 * 小米推送类型
	 */
	final int PUSH_TYPE_MI = 102;
	/**
	 * 魅族推送类型
	 */
	final int PUSH_TYPE_MZ = 103;
	/**
	 * oppo推送类型
	 */
	final int PUSH_TYPE_OPPO = 104;

	/**
	 * 初始化
	 */
	void init(IKugouCxPush iMipushIpml, Application application, boolean debug);

	/**
	 * The manager reports false when no implementation has been set.
	 */
	boolean isDebug();

	/**
	 * 注册推送
	 */
	void registerPush(Application application);

	/**
	 * 解注册推送
	 */
	void unregisterPush(Context context);

	/**
	 * 设置标签(批量)
	 * @param tags 需要注册的标签
	 */
	void subscribeTags(Context context, Set<String> tags);

	/**
	 * 取消注册标签
	 */
	void unSubscribeTags(Context context);

	/**
	 * 设置标签(单个)
	 * @param tag 需要注册的标签
	 */
	void subscribeTag(Context context, String tag);

	/**
	 * 取消注册标签
	 * @param tag 需要取消的标签
	 */
	void unSubscribeTag(Context context, String tag);

	/**
	 * 设置别名
	 * @param alias 需要设置的别名
	 */
	void setAlias(Context context, String alias);

	/**
	 * 取消设置别名
	 */
	void unsetAlias(Context context);


}
