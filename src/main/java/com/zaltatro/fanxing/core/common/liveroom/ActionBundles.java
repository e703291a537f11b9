/*
 * Builds the Bundle payloads that tell the app's launcher activity which screen to open, and
 * starts that activity with them. Each build method writes an action name under KEY_EXTRA_ACTION,
 * adds the keys that action needs, and returns the Bundle without launching anything. The caller,
 * such as the deep-link router, then passes it to launchApp, which nests it under KEY_EXTRA_DATAS
 * in the package's launch intent. jumpToPage is the one helper that builds and launches in a
 * single call. The two recording builders differ from the rest: they serialise their parameters
 * into one JSON string under KEY_JSON instead of writing separate keys.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Holds no state. Every Bundle is created fresh per call, so a caller may change the returned one,
 * as the deep-link router does when it adds the transparent-splash flag.
 */
public class ActionBundles {
    /**
     * Key under which launchApp nests the whole action Bundle inside the launch intent, so the
     * receiving activity finds all arguments in one nested Bundle.
     */
    public static final String KEY_EXTRA_DATAS = "extra_datas";
    /**
     * Key whose value is one of the KEY_ACTION_* names; every builder here sets it, and it selects
     * the screen to open.
     */
    public static final String KEY_EXTRA_ACTION = "extra_action";
    /**
     * Boolean key. Builders that set it always write false; builders that omit it leave the key
     * absent, so whatever default the reader uses applies.
     */
    public static final String KEY_EXTRA_CLEAN_TASK_STACK = "extra_clean_task";
    /**
     * Boolean extra that the live activity's intent factories put directly on the intent, not
     * inside the action Bundle.
     */
    public static final String KEY_EXTRA_HOME_PAGE = "extra_homepage";
    /**
     * Boolean that the deep-link router adds to the action Bundle, and only when routing produced
     * a non-null Bundle.
     */
    public static final String KEY_EXTRA_SHOW_TRANSPARENT_SPLASH = "extra_show_transparent_splash";
    /**
     * 待跳转页面的描述文本
     */
    public static final String KEY_JSON = "KEY_JSON";

    /**
     * 跳转到指定界面。
     */
    public static final String KEY_ACTION_JUMP_PAGE = "action_jump_page";

    /**
     * 跳转到短视频播放界面。
     */
    public static final String KEY_ACTION_OPEN_SV_PLAYER = "action_open_sv_player";
    /**
     * 短视频播放界面视频id
     */
    public static final String KEY_SV_VIDEO_ID = "KEY_SV_VIDEO_ID";
    /**
     * 短视频播放界面gif图
     */
    public static final String KEY_SV_VIDEO_GIF = "KEY_SV_VIDEO_GIF";
    /**
     * 短视频播放界面链接
     */
    public static final String KEY_SV_VIDEO_LINK = "KEY_SV_VIDEO_LINK";
    /**
     * 短视频播放界面视频来源
     */
    public static final String KEY_SV_VIDEO_FROM = "KEY_SV_VIDEO_FROM";
    /**
     * 短视频播放界面评论id
     */
    public static final String KEY_SV_TARGET_COMMENT_ID = "KEY_SV_TARGET_COMMENT_ID";

    /**
     * 跳转到短视频话题界面。
     */
    public static final String KEY_ACTION_OPEN_SV_TOPIC = "action_open_sv_topic";
    /**
     * 短视频话题界面id
     */
    public static final String KEY_SV_TOPIC_ID = "key_sv_topic_id";

    /**
     * 跳转到短视频音乐界面。
     */
    public static final String KEY_ACTION_OPEN_SV_AUDIO_TYPE = "action_open_sv_audio_type";
    /**
     * 短视频音乐界面audioid
     */
    public static final String KEY_SV_AUDIO_ID = "KEY_SV_AUDIO_ID";
    /**
     * 短视频音乐界面hash
     */
    public static final String KEY_SV_AUDIO_HASH = "KEY_SV_AUDIO_HASH";
    /**
     * 短视频音乐界面userAudioId
     */
    public static final String KEY_SV_USER_AUDIO_ID = "KEY_SV_USER_AUDIO_ID";

    /**
     * 跳转到短视频录制界面。
     */
    public static final String KEY_ACTION_OPEN_SV_RECORD = "action_open_sv_rec";

    /**
     * 跳转到用户信息界面。
     */
    public static final String KEY_ACTION_OPEN_USER_INFO = "KEY_ACTION_OPEN_USER_INFO";
    /**
     * 用户ID
     */
    public static final String KEY_SV_USER_ID = "KEY_SV_USER_ID";

    /**
     * 跳转到发现关注界面。
     */
    public static final String KEY_ACTION_OPEN_FOCUS = "KEY_ACTION_OPEN_FOCUS";
    /**
     * 跳转到发现话题界面。
     */
    public static final String KEY_ACTION_OPEN_TOPIC_LIST = "action_open_topic_list";
    /**
     * 跳转到短视频登陆界面。
     */
    public static final String KEY_ACTION_OPEN_LOGIN = "action_open_login";
    /**
     * 跳转到发现首页界面。
     */
    public static final String KEY_ACTION_OPEN_HOME_RECOMMEND = "action_open_home_recommend";
    /**
     * 跳转到发现分类界面。
     */
    public static final String KEY_ACTION_OPEN_CATEGORY = "action_open_category";
    /**
     * 跳转到发现主界面。
     */
    public static final String KEY_ACTION_OPEN_SV_HOME = "action_open_sv_home";
    /**
     * 跳转到我的消息界面。
     */
    public static final String KEY_ACTION_OPEN_MESSAGE = "action_open_message";

    /**
     * 视频录制使用json参数--类型
     */
    public static final String RECORD_TYPE = "type";
    /**
     * JSON key for the music id in buildSvRecordBundle's payload. Some record and record-page keys
     * below share the same string, such as userAudioId and topicId.
     */
    public static final String RECORD_AUDIO_ID = "audioId";
    /**
     * 视频录制使用json参数--hash值
     */
    public static final String RECORD__FILE_HASH = "fileHash";
    /**
     * 视频录制使用json参数--用户音频id
     */
    public static final String RECORD__USER_AUDIO_ID = "userAudioId";
    /**
     * 视频录制使用json参数--话题id
     */
    public static final String RECORD__TOPIC_ID = "topicId";
    /**
     * 视频录制使用json参数--标题
     */
    public static final String RECORD__TITLE = "title";
    /**
     * 视频录制使用json参数--跟唱时的视频id
     */
    public static final String RECORD__COSTAR_VIDEO_ID = "costarVideoId";
    /**
     * 视频录制使用json参数--是否处于跟唱模式
     */
    public static final String RECORD__IS_COSTAR_VIDEO = "isCostarVideo";
    /**
     * JSON key for the login string, used by both recording payloads; each one replaces a null or
     * empty value with an empty string.
     */
    public static final String RECORD__LOGIN_PARAM = "loginParam";
    /**
     * JSON key whose value is a real boolean, unlike the string-valued record fields above it.
     */
    public static final String RECORD_FROM_H5 = "fromH5";

    /**
     * json参数--原创音乐名字
     */
    public static final String RECORD_PAGE_SONG_NAME = "songName";
    /**
     * json参数--原创音乐的hash值
     */
    public static final String RECORD_PAGE_SONG_HASH = "songHash";
    /**
     * json参数--原创音乐在服务器中的id
     */
    public static final String RECORD_PAGE_SONG_ID = "songId";
    /**
     * json参数--本地音乐在服务器中的id
     */
    public static final String RECORD_PAGE_USER_AUDIO_ID = "userAudioId";
    /**
     * json参数--话题名
     */
    public static final String RECORD_PAGE_TOPIC_NAME = "topicName";
    /**
     * json参数--话题id
     */
    public static final String RECORD_PAGE_TOPIC_ID = "topicId";

    /**
     * 跳转到H5界面。
     */
    public static final String KEY_ACTION_OPEN_SV_H5 = "action_open_h5";
    /**
     * H5界面地址
     */
    public static final String KEY_H5_URL = "KEY_H5_URL";

    /**
     * 跳转到消息中心界面
     */
    public static final String KEY_ACTION_OPEN_MESSAGE_PRAISE = "action_open_message_praise";
    /**
     * Message-centre sub-page actions. Each of their builders pairs the action with a user id
     * under KEY_SV_USER_ID and sets the clean-task flag to false.
     */
    public static final String KEY_ACTION_OPEN_MESSAGE_FANS = "action_open_message_fans";
    public static final String KEY_ACTION_OPEN_MESSAGE_COMMENT = "action_open_message_comment";
    public static final String KEY_ACTION_OPEN_MESSAGE_MINE = "action_open_message_mine";
    public static final String KEY_ACTION_OPEN_MESSAGE_DK_ASSISTANT = "action_open_message_dk_assistant";

    /**
     * 跳转到合唱界面
     */
    public static final String KEY_ACTION_OPEN_SINGLE_COSTAR_LIST = "action_open_single_costar_list";

    /**
     * 跳转到音乐收藏界面
     */
    public static final String KEY_ACTION_OPEN_MUSIC_COLLECTION = "action_open_music_collection";
    /**
     * 音乐id
     */
    public static final String KEY_COLLECTION_AUDIO_ID = "KEY_COLLECTION_AUDIO_ID";
    /**
     * User-audio id key, written alongside KEY_COLLECTION_AUDIO_ID by buildMusicCollectionBundle.
     */
    public static final String KEY_COLLECTION_USER_AUDIO_ID = "KEY_COLLECTION_USER_AUDIO_ID";

    /**
     * 跳转到我的界面
     */
    public static final String KEY_ACTION_OPEN_MINE = "action_open_mine";
    /**
     * 跳转到任务中心界面
     */
    public static final String KEY_ACTION_OPEN_TASK = "action_open_task";


    /**
     * Looks up this package's launch intent and adds FLAG_ACTIVITY_CLEAR_TOP, so an existing
     * instance of that activity is brought forward and the activities above it are finished. It
     * attaches arguments only when they are not null, then starts the intent. With null arguments
     * the app is simply brought up with no action.
     */
    public static void launchApp(Context cxt, Bundle arguments) {
        // Any exception is swallowed, including a null launch intent or a failing startActivity,
        // so the call returns with nothing started.
        try {
            String packageName = cxt.getPackageName();
            PackageManager pm = cxt.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (null != arguments) {
                intent.putExtra(ActionBundles.KEY_EXTRA_DATAS, arguments);
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Builds and launches in one step. The caller's JSON is passed through unchanged under
     * KEY_JSON with the jump-page action, and nothing here parses it.
     */
    public static void jumpToPage(Context cxt, String bundleJson) {
        Bundle arguments = new Bundle();
        arguments.putString(ActionBundles.KEY_JSON, bundleJson);
        arguments.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_JUMP_PAGE);
        ActionBundles.launchApp(cxt, arguments);
    }

    /**
     * Player bundle used by the deep-link path. The source is always 123 here, whereas
     * buildSvPlayerWithFromBundle derives the source from a caller value.
     */
    public static Bundle buildSvPlayerBundle(String videoId, String gifUrl, String videoUrl) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_PLAYER);
        data.putInt(ActionBundles.KEY_SV_VIDEO_FROM, 123);
        data.putString(ActionBundles.KEY_SV_VIDEO_ID, videoId);
        data.putString(ActionBundles.KEY_SV_VIDEO_GIF, gifUrl);
        data.putString(ActionBundles.KEY_SV_VIDEO_LINK, videoUrl);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    /**
     * Same keys as buildSvTopicByIdBundle, plus an explicit false clean-task flag.
     */
    public static Bundle buildSvTopicBundle(String topicId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_TOPIC);
        data.putString(ActionBundles.KEY_SV_TOPIC_ID, topicId);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    /**
     * All three ids are stored as given, null included. The deep-link router passes values from
     * getSafeQueryParameter, which are never null.
     */
    public static Bundle buildSvAudioTypeBundle(String audioId, String hash, String userAudioId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_AUDIO_TYPE);
        data.putString(ActionBundles.KEY_SV_AUDIO_ID, audioId);
        data.putString(ActionBundles.KEY_SV_AUDIO_HASH, hash);
        data.putString(ActionBundles.KEY_SV_USER_AUDIO_ID, userAudioId);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    /**
     * 构造跳转录制页的参数信息。
     *
     * @param type 类型
     * @param audioId 音乐id
     * @param fileHash 音乐hash值
     * @param userAudioId 用户音频id
     * @param topicId 话题id
     * @param title 标题
     * @param costarVideoId 合唱视频id
     * @param isCostarVideo 是否处于合唱模式
     * @param equipmentText 登录验证串
     * @param fromH5 是否是H5拍摄
     * @return 录制页的参数信息
     */
    public static Bundle buildSvRecordBundle(String type, String audioId, String fileHash,
                                             String userAudioId, String topicId, String title, String costarVideoId, String isCostarVideo, String equipmentText, boolean fromH5) {
        // Starts as the empty string so that, if building the JSON throws, the Bundle still
        // carries the record action, with an empty KEY_JSON.
        String json = "";
        Bundle data = new Bundle();
        try {
            JSONObject object = new JSONObject();
            // Null or empty strings become "", so every string key is present in the output. For
            // example, type=null and audioId="42" give {"type":"","audioId":"42",...}.
            object.put(ActionBundles.RECORD_TYPE, TextUtils.isEmpty(type) ? "" : type);
            object.put(ActionBundles.RECORD_AUDIO_ID, TextUtils.isEmpty(audioId) ? "" : audioId);
            object.put(ActionBundles.RECORD__FILE_HASH, TextUtils.isEmpty(fileHash) ? "" : fileHash);
            object.put(ActionBundles.RECORD__USER_AUDIO_ID, TextUtils.isEmpty(userAudioId) ? "" : userAudioId);
            object.put(ActionBundles.RECORD__TOPIC_ID, TextUtils.isEmpty(topicId) ? "" : topicId);
            object.put(ActionBundles.RECORD__TITLE, TextUtils.isEmpty(title) ? "" : title);
            object.put(ActionBundles.RECORD__COSTAR_VIDEO_ID, TextUtils.isEmpty(costarVideoId) ? "" : costarVideoId);
            // isCostarVideo skips the empty check. An empty string is kept as "", while a null
            // value makes JSONObject.put remove the key, so it is missing from the output.
            object.put(ActionBundles.RECORD__IS_COSTAR_VIDEO, isCostarVideo);
            object.put(ActionBundles.RECORD__LOGIN_PARAM, TextUtils.isEmpty(equipmentText) ? "" : equipmentText);
            // Stored as a JSON boolean, so the serialised text shows true or false without quotes.
            object.put(ActionBundles.RECORD_FROM_H5, fromH5);
            json = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.putString(ActionBundles.KEY_JSON, json);
        // Both recording builders use this same action, so the action alone does not tell their
        // two payloads apart; the JSON fields differ.
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_RECORD);
        return data;
    }

    /**
     * 构造跳转录制页的参数信息。
     *
     * @param songName 原创音乐名字
     * @param songHash 原创音乐的hash值
     * @param songId 原创音乐在服务器中的id
     * @param userAudioId 本地音乐在服务器中的id
     * @param topicName 话题名
     * @param topicId 话题id
     * @param loginParam 登录验证串
     * @return 录制页的参数信息
     */
    public static Bundle buildSvRecordPageBundle(String songName, String songHash, String songId,
                                                 String userAudioId, String topicName, String topicId, String loginParam) {
        // Same fallback as buildSvRecordBundle: if the JSON fails, KEY_JSON is empty but the
        // action is still set.
        String json = "";
        Bundle data = new Bundle();
        try {
            JSONObject object = new JSONObject();
            // Every parameter, the login string included, is turned into "" when null or empty.
            // This lets the router pass raw getQueryParameter results, which are null for missing
            // parameters.
            object.put(ActionBundles.RECORD_PAGE_SONG_NAME, TextUtils.isEmpty(songName) ? "" : songName);
            object.put(ActionBundles.RECORD_PAGE_SONG_HASH, TextUtils.isEmpty(songHash) ? "" : songHash);
            object.put(ActionBundles.RECORD_PAGE_SONG_ID, TextUtils.isEmpty(songId) ? "" : songId);
            object.put(ActionBundles.RECORD_PAGE_USER_AUDIO_ID, TextUtils.isEmpty(userAudioId) ? "" : userAudioId);
            object.put(ActionBundles.RECORD_PAGE_TOPIC_NAME, TextUtils.isEmpty(topicName) ? "" : topicName);
            object.put(ActionBundles.RECORD_PAGE_TOPIC_ID, TextUtils.isEmpty(topicId) ? "" : topicId);
            object.put(ActionBundles.RECORD__LOGIN_PARAM, TextUtils.isEmpty(loginParam) ? "" : loginParam);
            json = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.putString(ActionBundles.KEY_JSON, json);
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_RECORD);
        return data;
    }

    /**
     * The user id is stored as given; the router passes the pid query value here.
     */
    public static Bundle buildUserInfoBundle(String userId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_USER_INFO);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        data.putString(ActionBundles.KEY_SV_USER_ID, userId);
        return data;
    }

    /**
     * Action-only builders like this one put just KEY_EXTRA_ACTION in the Bundle, with no
     * arguments and no clean-task flag.
     */
    public static Bundle buildFocusBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_FOCUS);
        return data;
    }

    public static Bundle buildTopicListBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_TOPIC_LIST);
        return data;
    }

    public static Bundle buildLoginBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_LOGIN);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    public static Bundle buildHomeRecommendBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_HOME_RECOMMEND);
        return data;
    }

    public static Bundle buildCategoryBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_CATEGORY);
        return data;
    }

    public static Bundle buildSvHomeBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_HOME);
        return data;
    }

    public static Bundle buildMessageBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MESSAGE);
        return data;
    }
    
    /**
     * Same action as buildMessageBundle, with the user id added. The deep-link router also falls
     * back to this bundle for any action it does not recognise.
     */
    public static Bundle buildUserMessageBundle(String userId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MESSAGE);
        data.putString(ActionBundles.KEY_SV_USER_ID, userId);
        return data;
    }

    /**
     * Differs from buildSvTopicBundle only in leaving the clean-task flag unset.
     */
    public static Bundle buildSvTopicByIdBundle(String topicId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_TOPIC);
        data.putString(ActionBundles.KEY_SV_TOPIC_ID, topicId);
        return data;
    }

    /**
     * Maps the caller's numeric source string to the player's source value. It then writes the
     * player keys of buildSvPlayerBundle plus a target comment id, but no clean-task flag.
     */
    public static Bundle buildSvPlayerWithFromBundle(String videoId, String gif, String link, String from, String targetCommit) {
        int svFrom;
        try {
            // Examples: "1" gives 120, "2" gives 121, "114" gives 111, and "115" or "116" give
            // 119. Any other number, such as "7", passes through as 7.
            switch (Integer.parseInt(from)) {
                case 1:
                    svFrom = 120;
                    break;
                case 2:
                    svFrom = 121;
                    break;
                case 114:
                    svFrom = 111;
                    break;
                case 115:
                case 116:
                    svFrom = 119;
                    break;
                default:
                    svFrom = Integer.parseInt(from);
            }
        } catch (Exception e) {
            // A null or non-numeric value, such as "abc", makes parseInt throw, so the source
            // falls back to 120, the same value as "1".
            svFrom = 120;
        }
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_PLAYER);
        data.putString(ActionBundles.KEY_SV_VIDEO_ID, videoId);
        data.putString(ActionBundles.KEY_SV_VIDEO_GIF, gif);
        data.putString(ActionBundles.KEY_SV_VIDEO_LINK, link);
        data.putInt(ActionBundles.KEY_SV_VIDEO_FROM, svFrom);
        data.putString(ActionBundles.KEY_SV_TARGET_COMMENT_ID, targetCommit);
        return data;
    }

    /**
     * The URL is stored as given, with no check made here.
     */
    public static Bundle buildH5Bundle(String url) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SV_H5);
        data.putString(ActionBundles.KEY_H5_URL, url);
        return data;
    }
    
    /**
     * Uses its own collection keys rather than the KEY_SV_AUDIO_* keys written by
     * buildSvAudioTypeBundle.
     */
    public static Bundle buildMusicCollectionBundle(String audioId, String userAudioId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MUSIC_COLLECTION);
        data.putString(ActionBundles.KEY_COLLECTION_AUDIO_ID, audioId);
        data.putString(ActionBundles.KEY_COLLECTION_USER_AUDIO_ID, userAudioId);
        return data;
    }
    /**
     * Reuses KEY_SV_VIDEO_ID to carry the video whose costar list is shown.
     */
    public static Bundle buildSingleCostarListBundle(String videoId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_SINGLE_COSTAR_LIST);
        data.putString(ActionBundles.KEY_SV_VIDEO_ID, videoId);
        return data;
    }

    /**
     * The message sub-page builders from here down share one shape: the action, the user id, and
     * an explicit false clean-task flag.
     */
    public static Bundle buildMessagePraiseBundle(String userId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MESSAGE_PRAISE);
        data.putString(ActionBundles.KEY_SV_USER_ID, userId);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    public static Bundle buildMessageFansBundle(String userId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MESSAGE_FANS);
        data.putString(ActionBundles.KEY_SV_USER_ID, userId);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    public static Bundle buildMessageCommentBundle(String userId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MESSAGE_COMMENT);
        data.putString(ActionBundles.KEY_SV_USER_ID, userId);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    public static Bundle buildMessageMineBundle(String userId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MESSAGE_MINE);
        data.putString(ActionBundles.KEY_SV_USER_ID, userId);
        data.putBoolean(ActionBundles.KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    /**
     * Same shape as the other message builders, for the assistant sub-page.
     */
    public static Bundle buildMessageDkAssistantBundle(String userId) {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, KEY_ACTION_OPEN_MESSAGE_DK_ASSISTANT);
        data.putString(ActionBundles.KEY_SV_USER_ID, userId);
        data.putBoolean(KEY_EXTRA_CLEAN_TASK_STACK, false);
        return data;
    }

    /**
     * Action-only, like buildTaskBundle below.
     */
    public static Bundle buildMineBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_MINE);
        return data;
    }

    public static Bundle buildTaskBundle() {
        Bundle data = new Bundle();
        data.putString(ActionBundles.KEY_EXTRA_ACTION, ActionBundles.KEY_ACTION_OPEN_TASK);
        return data;
    }
}
