/*
 * Builds Android Intents and starts the app's screens: login, settings fragments inside shared
 * container activities, message tabs, audio collections, the short-video player, and in-app or
 * external browsers. The dispatchers handlePageJump (JSON with a pageType), handleAction (action
 * string plus Bundle), openSplashJump (splash entity) and handleNotice read a type code and route
 * to those helpers. Login-gated routes check LoginSession, and when handlePageJump has to send the
 * user to login it first stores a request code and sometimes a Bundle in JavascriptMessageHelper.
 * handleTabRequest accepts those same codes and opens the matching page once a user is logged in.
 * Most helpers add FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity, because Android
 * will not start an activity from such a context without a task. Player routes either fetch one
 * video's info over the network or build placeholder OpusInfo entries, then hand the list to
 * OpusListCache before starting PlayerActivity.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.fanxing.core.common.liveroom.ActionBundles;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.modul.browser.helper.JavascriptMessageHelper;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.browser.ui.WebActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.fanxing.modul.setting.ui.MyAddressActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonDragFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.setting.ui.SVModifyPwdFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVUpdatePwdFragment;
import com.zaltatro.fanxing.modul.setting.ui.TimeLockPswActivity;
import com.zaltatro.fanxing.modul.setting.ui.TimeLockSettingActivity;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.localvideo.ui.SVLocalVideoListActivity;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.coremodule.login.PreLoginActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioCollectionActivity;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.question.activity.HonorActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.question.activity.QuestionRankActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.ClassSubCategoryActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgHomeFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgSystemListFragment;
import com.zaltatro.shortvideoapp.module.player.helper.OpusListCache;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.shortvideoapp.module.player.net.ActivityCounter;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageNavigator {

    /**
     * Many gated routes below fall back to this method when the user is signed out. The NEW_TASK
     * flag is added only for non-Activity contexts such as an Application or Service context.
     */
    public static void openLogin(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PreLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The fragment must be attached, because its host activity from getActivity() is the context
     * used to start the login page.
     */
    public static void openLoginFromFragment(Fragment fragment) {
        openLogin(fragment.getActivity());
    }

    /**
     * Starts the new-device verification screen with the identifiers from a login attempt. The
     * last argument is stored under the key pwdmd, not under a key named after the parameter, so
     * the receiving screen must read it by that key.
     */
    public static void openDeviceVerify(Context context, String mobile, String account, String md5Pwd) {
        Intent intent = new Intent(context, NewDeviceVerifyActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("account", account);
        intent.putExtra("pwdmd", md5Pwd);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openTopic(Context context, String topicId) {
    }

    /**
     * Returns to MainFrameActivity at tab index 0, and upload_short_video carries the
     * startRecorder flag. CLEAR_TOP finishes the activities above an existing instance so the main
     * frame comes to the front. Unlike most helpers, this one adds no NEW_TASK flag for
     * non-Activity contexts.
     */
    public static void openMainFrame(Context context, boolean startRecorder) {
        Intent i = new Intent(context, MainFrameActivity.class);
        i.putExtra("main_tabhost_index", 0);
        i.putExtra("upload_short_video", startRecorder);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public static void openVideoDraft(Context context) {
        Intent intent = new Intent(context, VideoDraftActivity.class);
        context.startActivity(intent);
    }

    /**
     * Hosts SVBindPhoneFragment inside SVCommonFragmentActivity, which receives the fragment's
     * class name under KEY_EXTRA_CLASS. The title, source type and phone are passed through under
     * their own keys.
     */
    public static void openBindPhone(Context context, String title, int fromType, String phone) {
        Intent i = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        i.putExtra("KEY_EXTRA_TITLE", title);
        i.putExtra("KEY_FROM_SOURCE", fromType);
        i.putExtra("KEY_USER_PHONE", phone);
        context.startActivity(i);
    }

    /**
     * Uses the same four extras as openBindPhone but with SVCommonDragFragmentActivity as the
     * host. The keys in both helpers have to stay in step with what the fragment reads.
     */
    public static void openBindPhoneDrag(Context context, String title, int fromType, String phone) {
        Intent i = new Intent(context, SVCommonDragFragmentActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        i.putExtra("KEY_EXTRA_TITLE", title);
        i.putExtra("KEY_FROM_SOURCE", fromType);
        i.putExtra("KEY_USER_PHONE", phone);
        context.startActivity(i);
    }

    /**
     * Variant that returns a result. The phone extra is always an empty string here, and the
     * outcome comes back to the given Activity's onActivityResult under requestCode.
     */
    public static void openBindPhoneForResult(Activity activity, String title, int fromType, int requestCode) {
        Intent i = new Intent(activity, SVCommonDragFragmentActivity.class);
        i.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        i.putExtra("KEY_EXTRA_TITLE", title);
        i.putExtra("KEY_FROM_SOURCE", fromType);
        i.putExtra("KEY_USER_PHONE", "");
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * createIntent is called with -1. The usual NEW_TASK rule is then applied to the intent it
     * returns.
     */
    public static void openFeedBack(Context context) {
        Intent intent = DKFeedBackActivity.createIntent(context, -1);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUserReport(Context context, OpusInfo videoInfo, int from) {
        Intent intent = new Intent(context, DKUserReportActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key.from", from);
        // The explicit cast to Parcelable requires OpusInfo to implement Parcelable; otherwise
        // this line throws ClassCastException at run time. The from value is forwarded under
        // key.from.
        intent.putExtra("key.video.info", (Parcelable) videoInfo);
        context.startActivity(intent);
    }

    /**
     * Routes a jump request shaped like {pageType, params, redirectUrl}. pageType is mandatory:
     * getInt throws when it is missing or not numeric, and the method then returns without doing
     * anything. params may be absent, and most branches that need it return quietly when it is
     * null. Every branch runs inside a try whose catch only prints the stack trace, so a missing
     * required field silently ends the jump.
     */
    public static void handlePageJump(Context context, boolean allowLogin, JSONObject jsonObject) {
        if (null == jsonObject) return;
        int pageType;
        JSONObject params;
        try {
            pageType = jsonObject.getInt("pageType");
            params = jsonObject.optJSONObject("params");
            jsonObject.optInt("subPageId");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // 1007 和 1103 都会拉起登录页
        if (!allowLogin && (pageType == 1007 || pageType == 1103)) return;
        try {
            if (1007 == pageType) {
                openLogin(context);
            } else if (1009 == pageType) {
                if (params == null) return;
                // 只读取参数，不做跳转
                params.getInt("fxUserId");
            } else if (1102 == pageType) {
                if (params == null) return;
                // fxUserId is read as an int and widened to long. openPhotoList compares it with
                // the logged-in id to decide whether to attach it.
                openPhotoList(context, (long) params.getInt("fxUserId"));
            } else if (1103 == pageType) {
                openLogin(context);
            } else if (1107 == pageType) {
                if (params == null) return;
                String url = params.getString("url");
                // actionView is optional: the inner catch keeps 0 when it is absent or not a
                // number. Only the value 1 asks for the chooser. For example, {"actionView":1}
                // shows the chooser, while 0 or a missing key tries the system browser first.
                int actionView = 0;
                try {
                    actionView = params.getInt("actionView");
                } catch (Exception ignored) {
                }
                openExternalBrowser(context, url, actionView == 1);
            } else if (1019 == pageType) {
                // Type 1019 reads redirectUrl from the top-level object, not from params.
                // getString throws when the key is missing, and the outer catch then ends the
                // jump.
                String redirectUrl = jsonObject.getString("redirectUrl");
                if (TextUtils.isEmpty(redirectUrl)) return;
                openBrowserDefault(context, redirectUrl);
            } else if (1042 == pageType) {
                UserHelper.requireLogin(context, null);
            } else if (111 == pageType) {
                if (params == null) return;
                String topicId = params.optString("topicId");
                if (!TextUtils.isEmpty(topicId)) {
                    openTopic(context, topicId);
                }
            } else if (112 == pageType) {
                // Builds a player list from params: videoList supplies the ids, apiUrl, type and
                // apiParams go along to the player, and index is the start position. optString
                // returns an empty string for a missing key, so absent fields arrive as empty
                // strings rather than null.
                String videoId = params.optString("videoId");
                String apiUrl = params.optString("apiUrl");
                boolean loadHotList = params.optBoolean("loadHotList");
                String requestType = params.optString("type");
                int index = params.optInt("index");
                JSONObject apiParams = params.optJSONObject("apiParams");
                Map apiParamMap;
                if (apiParams != null) {
                    apiParamMap = JsonUtils2.jsonToMap(apiParams);
                    // These three keys are removed before the map is forwarded, so they never
                    // reach the player through key.params.
                    apiParamMap.remove("sign");
                    apiParamMap.remove("version");
                    apiParamMap.remove("platform");
                } else {
                    apiParamMap = new HashMap<>();
                }
                ArrayList<String> idList = new ArrayList<>();
                JSONArray videoList = params.optJSONArray("videoList");
                if (videoList != null) {
                    for (int i = 0; i < videoList.length(); i++) {
                        try {
                            // Each entry is cast to String. A non-string entry throws
                            // ClassCastException, which is logged and skipped, so the id list can
                            // be shorter than videoList. For example, ["a", 5, "b"] yields [a, b].
                            idList.add((String) videoList.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // 没有视频列表时改为加载热门列表
                    loadHotList = true;
                }
                // When videoList gave no usable ids, a lone videoId becomes a one-item list. If
                // both are empty, openVideoList returns without opening anything.
                if (idList.isEmpty() && !TextUtils.isEmpty(videoId)) {
                    idList.add(videoId);
                }
                openVideoList(context, idList, apiParamMap, apiUrl, requestType, loadHotList, index);
            } else if (116 == pageType) {
                if (params == null) return;
                // The snake_case audio_id takes priority over audioId. The jump goes ahead if
                // either an audio id or user_audio_id is present, and this route always passes an
                // empty hash and source 4.
                String audioId = params.optString("audio_id");
                if (TextUtils.isEmpty(audioId)) {
                    audioId = params.optString("audioId");
                }
                String userAudioId = params.optString("user_audio_id");
                if (TextUtils.isEmpty(audioId) && TextUtils.isEmpty(userAudioId)) return;
                openAudioById(context, audioId, "", userAudioId, 4);
            } else if (20004 == pageType) {
                // These types build a Bundle through ActionBundles and reopen MainFrameActivity
                // with it via openHomePage. Types 20005 and 114 share the same topic-list bundle.
                openHomePage(context, ActionBundles.buildFocusBundle());
            } else if (20005 == pageType || 114 == pageType) {
                openHomePage(context, ActionBundles.buildTopicListBundle());
            } else if (20006 == pageType) {
                // The context is cast to Activity here. A non-Activity context throws
                // ClassCastException, the outer catch logs it, and no page opens.
                openLogin((Activity) context);
            } else if (20007 == pageType) {
                openHomePage(context, ActionBundles.buildHomeRecommendBundle());
            } else if (20008 == pageType) {
                openHomePage(context, ActionBundles.buildCategoryBundle());
            } else if (20009 == pageType) {
                // pid stays an empty string when params is null or has no pid key.
                String pid = "";
                if (params != null && params.has("pid")) {
                    pid = params.getString("pid");
                }
                // 未登录时记下请求，登录后继续跳转
                JavascriptMessageHelper.pendingRequestCode = 506;
                if (!LoginSession.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pid", pid);
                    JavascriptMessageHelper.pendingBundle = bundle;
                }
                openUserMessageGated(context, pid, 200);
            } else if (20017 == pageType) {
                openHomePage(context, ActionBundles.buildMineBundle());
            } else if (20010 == pageType) {
                // Each message type records its own pending code from 500 to 505 before the gated
                // open, and handleTabRequest maps those codes back to the same tab types. For
                // example, 20011 stores 501 and opens tab 2, and code 501 later opens tab 2 again.
                JavascriptMessageHelper.pendingRequestCode = 500;
                openMessageTabGated(context, 0, 200);
            } else if (20011 == pageType) {
                JavascriptMessageHelper.pendingRequestCode = 501;
                openMessageTabGated(context, 2, 200);
            } else if (20012 == pageType) {
                JavascriptMessageHelper.pendingRequestCode = 502;
                openMessageTabGated(context, 1, 200);
            } else if (20013 == pageType) {
                JavascriptMessageHelper.pendingRequestCode = 503;
                openMessageTabGated(context, 7, 200);
            } else if (20014 == pageType) {
                JavascriptMessageHelper.pendingRequestCode = 504;
                openMessageTabGated(context, 3, 200);
            } else if (20015 == pageType) {
                JavascriptMessageHelper.pendingRequestCode = 505;
                openMessageTabGated(context, 4, 200);
            } else if (20016 == pageType) {
                // activityUrl comes from params through optString, which yields an empty string
                // when the key is missing; an empty URL ends the branch.
                String h5Url = params.optString("activityUrl");
                if (TextUtils.isEmpty(h5Url)) return;
                openBrowserDefault(context, h5Url);
            } else if (20001 == pageType) {
                if (params == null) return;
                // fromH5 is set to true inside params before they are serialised into KEY_JSON.
                // The splash route for type 20001 writes false instead and opens the home page
                // rather than the record entrance.
                params.put("fromH5", true);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_JSON", params.toString());
                bundle.putString("extra_action", "action_open_sv_rec");
                // The Bundle and code 507 are stored before openAuthWithBundle runs. For code 507,
                // handleTabRequest reads KEY_JSON from a Bundle to open the record entrance again.
                JavascriptMessageHelper.pendingBundle = bundle;
                JavascriptMessageHelper.pendingRequestCode = 507;
                openAuthWithBundle((Activity) context, bundle);
            } else if (20002 == pageType) {
                openBindPhone(context, "绑定手机", 1, "");
            } else if (20003 == pageType) {
                if (params == null) return;
                // getLong throws when pid is missing, and ids of zero or below are ignored, so pid
                // -1 opens nothing.
                long id = params.getLong("pid");
                if (id > 0) {
                    openMineHome(context, id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PhotoListActivity, adding NEW_TASK for non-Activity contexts. When the user is signed
     * out the id is always attached, because the own-album test needs a login.
     */
    public static void openPhotoList(Context context, long userId) {
        Intent intent = new Intent(context, PhotoListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // 查看自己的相册时不传用户id
        if (!LoginSession.isLoggedIn() || LoginSession.getUserId() != userId) {
            intent.putExtra("user_id", userId);
        }
        context.startActivity(intent);
    }

    /**
     * The action a photo of another user offers; this version opens no page for it.
     */
    public static void openReserved(Context context, int photoId) {
        FxLogger.debug("PageNavigator", "no page for photo " + photoId);
    }

    /**
     * PhotoSelectActivity builds its own intent from path, and the result returns to this
     * activity's onActivityResult under requestCode.
     */
    public static void openPhotoSelect(Activity activity, int requestCode, String path) {
        activity.startActivityForResult(PhotoSelectActivity.createIntent(activity, path), requestCode);
    }

    public static void openMineHome(Context context, long userId) {
        // When ActionThrottle refuses, the call is dropped without opening anything. Both
        // handlePageJump and handleAction route profile requests through here, and createArguments
        // always receives the source value 4.
        if (!ActionThrottle.tryAcquire800ms()) return;
        SVFragContainerActivity.startFragment(context, SVMineHomeNestScrollFragment.class,
                SVMineHomeNestScrollFragment.createArguments(userId, 4));
    }

    public static void openUpdateUserInfo(Context context) {
        context.startActivity(new Intent(context, UpdateUserInfoActivity.class));
    }

    /**
     * Reuses MainFrameActivity. With a non-null Bundle it sets the custom ACTION_HOME_PAGE action
     * and nests the Bundle under extra_datas; with a null Bundle it just brings the main frame
     * forward. CLEAR_TOP removes the activities above an existing instance, and NO_ANIMATION
     * suppresses the transition.
     */
    public static void openHomePage(Context context, Bundle bundles) {
        Intent intent = new Intent(context, MainFrameActivity.class);
        if (bundles != null) {
            intent.setAction("com.zaltatro.fanxing.ACTION_HOME_PAGE");
            intent.putExtra("extra_datas", bundles);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Routes an action string that comes with a Bundle of arguments. It returns false only when a
     * message-tab action finds the user signed out and opens login instead; every other path,
     * including an empty or unknown action, returns true. Apart from the user-info branch, bundle
     * is dereferenced without a null check, so callers must pass one for those actions.
     */
    public static boolean handleAction(Context context, String action, Bundle bundle) {
        if (TextUtils.isEmpty(action)) return true;
        if ("KEY_ACTION_OPEN_USER_INFO".equals(action)) {//拉起MineHome个人主页
            // The user id arrives as a string. parseLongOrDefault falls back to 0, and only
            // positive ids open the profile: "42" opens user 42, while "-3" opens nothing.
            String userId = (bundle != null) ? bundle.getString("KEY_SV_USER_ID") : "";
            if (!TextUtils.isEmpty(userId)) {
                long id = StringUtils2.parseLongOrDefault(userId, 0);
                if (id > 0) {
                    openMineHome(context, id);
                }
            }
        } else if ("action_open_sv_audio_type".equals(action)) {//音频类别
            String audioId = bundle.getString("KEY_SV_AUDIO_ID");
            String audioHash = bundle.getString("KEY_SV_AUDIO_HASH");
            String userAudioId = bundle.getString("KEY_SV_USER_AUDIO_ID");
            openAudioById(context, audioId, audioHash, userAudioId, 4);
        } else if ("action_open_sv_topic".equals(action)) {//话题类型
            String topicId = bundle.getString("key_sv_topic_id");
            if (!TextUtils.isEmpty(topicId)) {
                openTopic(context, topicId);
            }
        } else if ("action_open_sv_player".equals(action)) {//播放器
            String videoId = bundle.getString("KEY_SV_VIDEO_ID");
            bundle.getString("KEY_SV_VIDEO_GIF");
            bundle.getString("KEY_SV_VIDEO_LINK");
            String commentId = bundle.getString("KEY_SV_TARGET_COMMENT_ID");
            // getInt returns 0 when KEY_SV_VIDEO_FROM is absent. If a target comment id is
            // present, the same video id is passed as both the fetched video and the target video.
            int from = bundle.getInt("KEY_SV_VIDEO_FROM");
            if (!TextUtils.isEmpty(videoId)) {
                if (!TextUtils.isEmpty(commentId)) {
                    openPlayerWithComment(context, videoId, videoId, commentId, from);
                } else {
                    openPlayerByVideoId(context, videoId, from);
                }
            }
        } else if ("action_open_music_collection".equals(action)) {//音乐集合
            String audioId = bundle.getString("KEY_COLLECTION_AUDIO_ID");
            String userAudioId = bundle.getString("KEY_COLLECTION_USER_AUDIO_ID");
            openAudioById(context, audioId, "", userAudioId, 7);
        } else if ("action_open_h5".equals(action)) {//H5
            String h5Url = bundle.getString("KEY_H5_URL");
            if (!TextUtils.isEmpty(h5Url)) openBrowserDefault(context, h5Url);
        } else if ("action_open_login".equals(action)) {//登录页
            openLogin(context);
        } else if ("action_open_message_praise".equals(action)) {//点赞
            // The message actions use the same tab types as handlePageJump, but pass request code
            // 100 where handlePageJump passes 200.
            return openMessageTabGated(context, 0, 100);
        } else if ("action_open_message_fans".equals(action)) {//被关注
            return openMessageTabGated(context, 2, 100);
        } else if ("action_open_message_comment".equals(action)) {//评论
            return openMessageTabGated(context, 1, 100);
        } else if ("action_open_message_mine".equals(action)) {
            return openMessageTabGated(context, 7, 100);
        } else if ("action_open_message_costar_assistant".equals(action)) {//点播助手
            return openMessageTabGated(context, 3, 100);
        } else if ("action_open_message_dk_assistant".equals(action)) {//达咖小助手
            return openMessageTabGated(context, 4, 100);
        }
        return true;
    }

    /**
     * Looks up the fragment class and title for a message type in SVMsgEntity and hosts the
     * fragment in SVFragContainerActivity, with the current user id under KEY_KG_ID. A type that
     * has no fragment class opens nothing. The login check lives in openMessageTabGated and
     * handleTabRequest, not here.
     */
    public static void openMessageTab(Context context, int type) {
        Class tagClass = SVMsgEntity.getMsgTagFragment(type);
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_KG_ID", LoginSession.getUserId());
        if (tagClass != null)
            SVFragContainerActivity.startFragmentWithTitle(context, tagClass, SVMsgEntity.getTitleStr(type), bundle);
    }

    /**
     * Returns true after opening the tab for a logged-in user, or false after opening the login
     * page. handleAction passes this result back to its caller.
     */
    private static boolean openMessageTabGated(Context context, int type, int requestCode) {
        if (LoginSession.isLoggedIn()) {
            openMessageTab(context, type);
            return true;
        }
        openLogin(context);
        return false;
    }

    /**
     * Opens the page for a pending request code when a user is logged in, and does nothing when
     * signed out. Codes 500 to 505 open message tabs, 506 opens the user-message home page with
     * the pid from the bundle, and 507 reopens the record entrance from KEY_JSON. Any other code
     * is ignored.
     */
    public static void handleTabRequest(Context context, int code, Bundle bundle) {
        if (!LoginSession.isLoggedIn()) return;
        if (code == 500) {
            openMessageTab(context, 0);
        } else if (code == 501) {
            openMessageTab(context, 2);
        } else if (code == 501) {
            openMessageTab(context, 2);
        } else if (code == 502) {
            openMessageTab(context, 1);
        } else if (code == 503) {
            openMessageTab(context, 7);
        } else if (code == 504) {
            openMessageTab(context, 3);
        } else if (code == 505) {
            openMessageTab(context, 4);
        } else if (code == 506) {
            String pid = "";
            if (bundle != null && bundle.containsKey("pid")) {
                pid = bundle.getString("pid");
            }
            openHomePage(context, ActionBundles.buildUserMessageBundle(pid));
        } else if (code == 507) {
            // The context is cast to Activity for RecordEntranceHelper. The record entrance opens
            // only when a bundle was given, and a bundle without KEY_JSON passes a null json.
            RecordEntranceHelper helper = new RecordEntranceHelper((Activity) context);
            String json = null;
            if (bundle != null) {
                try {
                    json = bundle.getString("KEY_JSON");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No tip and request code 0 are passed here, whereas openAuthWithBundle passes the
                // loginParam tip and 507.
                helper.openRecordFromExtra(json, null, 0);
            }
        }
    }

    private static void openUserMessageGated(Context context, String pid, int requestCode) {
        if (LoginSession.isLoggedIn()) {
            openHomePage(context, ActionBundles.buildUserMessageBundle(pid));
        } else {
            // On the signed-out path the context is cast to Activity before openLogin, so a
            // non-Activity context throws here.
            openLogin((Activity) context);
        }
    }

    /**
     * Reads the JSON string from KEY_JSON and uses its loginParam as the tip; optString gives an
     * empty string when loginParam is absent. If the key is missing or the text is not valid JSON,
     * the exception is printed and the record entrance still opens, with json possibly null and
     * tip left null.
     */
    public static void openAuthWithBundle(Activity context, Bundle bundle) {
        String json = null;
        String tip = null;
        try {
            json = bundle.getString("KEY_JSON");
            JSONObject jobj = new JSONObject(json);
            tip = jobj.optString("loginParam");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new RecordEntranceHelper(context).openRecordFromExtra(json, tip, 507);
    }

    public static void openUploadTab(Activity context) {
        // Boolean.parseBoolean treats only a case-insensitive "true" as enabled. A missing or
        // other value shows the maintenance toast and returns before any event is sent.
        boolean isRecordOnline = Boolean.parseBoolean(FxConfigManager.getInstance().getString(ConfigKeys.recordSwitch));
        if (!isRecordOnline) {
            Toast.makeText(context, "功能维护中，请稍候再试", Toast.LENGTH_LONG).show();
            return;
        }
        // The APM click event is submitted before the login check. dk_upload_tab_enter is logged
        // after either the recorder path or the login page opens.
        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.videoUploadClick));
        if (LoginSession.isLoggedIn()) {
            openShortVideoRecorder(context, true);
        } else {
            PageNavigator.openLogin(context);
        }
        EventLogger.onEvent("dk_upload_tab_enter");
    }

    private static void openShortVideoRecorder(Activity act, boolean openTab) {
        // 申请存储权限
        boolean hasPermission = PermissionHelper.requestStoragePermission(act);
        if (hasPermission) {
            PageNavigator.openLocalVideoList(act, openTab);
        }
    }

    public static void openLocalVideoList(Context context, boolean openTab) {
        Intent intent = new Intent(context, SVLocalVideoListActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("KEY_EXTRA_SHOW_TIP", openTab);
        intent.putExtras(extras);
        // From an Activity the list starts for a result with request code 8700, so the result
        // reaches that Activity. From any other context it starts normally, without a NEW_TASK
        // flag.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 8700);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * optInt gives 0 when noticeType is absent. Only type 1002 has an effect: it copies
     * params.copyStr to the clipboard when the text is non-empty and a context exists. Type 1001
     * and all other types do nothing.
     */
    public static void handleNotice(Context context, JSONObject jsonObject) {
        if (null == jsonObject) return;
        int noticeType = jsonObject.optInt("noticeType");
        JSONObject params = jsonObject.optJSONObject("params");
        if (1001 == noticeType) {

        } else if (1002 == noticeType) {
            if (params != null && context != null) {
                try {
                    String copyStr = params.optString("copyStr");
                    if (!TextUtils.isEmpty(copyStr))
                        ClipboardUtils.copyText(context, copyStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses the splash entity's jumpJson and routes it like handlePageJump, but with fewer types
     * and different source codes. For example, 112 opens a single video with source 128, and 116
     * opens audio with source 6. A null entity, empty jumpJson, invalid JSON or missing pageType
     * ends the method before the click is logged.
     */
    public static void openSplashJump(Context context, SvSplashImageEntity entity) {
        if (null == entity || TextUtils.isEmpty(entity.jumpJson)) return;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(entity.jumpJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == jsonObject) return;
        int pageType = 0;
        JSONObject params = null;
        try {
            pageType = jsonObject.getInt("pageType");
            params = jsonObject.optJSONObject("params");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The click is logged before routing, so it is recorded even when the chosen branch
            // returns early or the type matches no branch.
            EventLogger.logEvent("dk_splashscreen_click_enter", entity.action_id + "");
            if (111 == pageType) {// 111=话题;
                if (params == null) return;
                String topicId = params.optString("topicId");
                if (!TextUtils.isEmpty(topicId)) {
                    openTopic(context, topicId);
                }
            } else if (112 == pageType) {//112 = 短视频详情
                // This route needs only videoId and fetches that one video over the network,
                // unlike the list-building 112 route of handlePageJump.
                String videoId = params.optString("videoId");
                if (TextUtils.isEmpty(videoId)) return;
                openPlayerByVideoId(context, videoId, 128);
            } else if (116 == pageType) {// 116 音频详情
                if (params == null) return;
                String audioId = params.optString("audio_id");
                if (TextUtils.isEmpty(audioId)) {
                    audioId = params.optString("audioId");
                }
                String userAudioId = params.optString("user_audio_id");
                if (TextUtils.isEmpty(audioId) && TextUtils.isEmpty(userAudioId)) return;
                openAudioById(context, audioId, "", userAudioId, 6);
            } else if (20001 == pageType) {// 20001 = 首页推荐页;
                if (params == null) return;
                // fromH5 is set to false, and the bundle goes to openHomePage with extra_action
                // action_open_sv_rec instead of to the record entrance.
                params.put("fromH5", false);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_JSON", params.toString());
                bundle.putString("extra_action", "action_open_sv_rec");
                openHomePage(context, bundle);
            } else if (20002 == pageType) {// 20002 = 绑定手机;
                openBindPhone(context, "绑定手机", 1, "");
            } else if (20003 == pageType) {//20003 = 个人主页
                if (params == null) return;
                long id = params.getLong("pid");
                if (id > 0) {
                    openMineHome(context, id);
                }
            } else if (103 == pageType) {
                // Type 103 reads activityUrl in the same way as the 20016 route of handlePageJump.
                String h5Url = params.optString("activityUrl");
                if (TextUtils.isEmpty(h5Url)) return;
                openBrowserDefault(context, h5Url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the entity and source code in a Bundle under key.audio.entity and
     * key.audio.collection.from; the entity travels as a Parcelable.
     */
    public static void openAudioCollection(Context context, AudioEntity data, int fromType) {
        Intent intent = new Intent(context, AudioCollectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key.audio.entity", data);
        bundle.putInt("key.audio.collection.from", fromType);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 加载音频集合
    public static void openAudioById(Context context, String audioId, String hash, String userAudioId, int fromType) {
        // Builds an AudioEntity from the ids alone. The audio id string goes through
        // NumberFormatter.parseIntOrZero, and hash and user_audio_id are copied as given.
        AudioEntity data = new AudioEntity();
        data.audio_id = NumberFormatter.parseIntOrZero(audioId);
        data.hash = hash;
        data.user_audio_id = userAudioId;
        openAudioCollection(context, data, fromType);
    }

    public static void openTopicWithExtra(Activity activity, String topicId, String jumpLink) {
        openTopic(activity, topicId);
    }

    /**
     * Shared entry for every player route; a null or empty list returns without starting anything.
     * The list is handed over through OpusListCache, and only the bundle travels as extras. When
     * ActivityCounter reports PlayerActivity instances for the argument 2, setFlags replaces any
     * earlier flags with CLEAR_TOP, and NEW_TASK is then added for non-Activity contexts.
     */
    public static void openPlayer(Context context, Bundle bundle, List<? extends OpusInfo> opusList) {
        if (opusList == null || opusList.size() == 0) {
            return;
        }

        OpusListCache.setOpusList(opusList);
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtras(bundle);
        if (ActivityCounter.hasActivityInstances(PlayerActivity.class, 2)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Fetches one video's info asynchronously and, in onSuccess, opens the player on it at
     * position 0 and page index 0. Only onSuccess is overridden here. The captured context is used
     * after the request completes.
     */
    public static void openPlayerByVideoId(final Context context, String videoId, final int from) {
        if (TextUtils.isEmpty(videoId)) return;
        ServiceLocator.getShortVideoApi().getVideoInfo(videoId).enqueue(new ResponseCallback<BaseResponse<OpusInfo>>() {

            @Override
            public void onSuccess(BaseResponse<OpusInfo> response) {
                List<OpusInfo> opusInfoList = new ArrayList<OpusInfo>();
                opusInfoList.add(response.data);
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", from);
                bundle.putInt("key.position", 0);
                bundle.putInt("key.page.index", 0);
                openPlayer(context, bundle, opusInfoList);
            }

        });
    }

    /**
     * Turns the ids into OpusInfo objects that carry only an id, keeping their order, and opens
     * the player with source 129. For example, ids [a, b, c] with position 1 start on b. params is
     * stored as Serializable, so a map that is not Serializable makes the cast throw.
     */
    public static void openVideoList(Context context, List<String> id_list, Map params, String url, String requestType, boolean loadHotList, int position) {
        if (id_list == null || id_list.isEmpty()) {
            return;
        }

        List<OpusInfo> opus_list = new ArrayList<>();
        for (int i = 0; i < id_list.size(); i++) {
            OpusInfo ob = new OpusInfo();
            ob.id = id_list.get(i);
            opus_list.add(ob);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 129);
        bundle.putInt("key.position", position);
        bundle.putString("key.url", url);
        bundle.putString("key.request.type", requestType);
        bundle.putBoolean("key.load.hotlist", loadHotList);
        bundle.putSerializable("key.params", (Serializable) params);
        openPlayer(context, bundle, opus_list);
    }

    /**
     * Makes the same fetch as openPlayerByVideoId. When commentId is non-empty it also adds
     * key.comment.target.id and key.comment.target.video; with an empty commentId it builds the
     * same bundle as openPlayerByVideoId.
     */
    public static void openPlayerWithComment(final Context context, String videoId, final String targetVideo, final String commentId, final int from) {
        if (TextUtils.isEmpty(videoId)) return;
        ServiceLocator.getShortVideoApi().getVideoInfo(videoId).enqueue(new ResponseCallback<BaseResponse<OpusInfo>>() {

            @Override
            public void onSuccess(BaseResponse<OpusInfo> response) {
                List<OpusInfo> opusInfoList = new ArrayList<>();
                opusInfoList.add(response.data);
                Bundle bundle = new Bundle();
                bundle.putInt("key.from", from);
                bundle.putInt("key.position", 0);
                bundle.putInt("key.page.index", 0);
                if (!TextUtils.isEmpty(commentId)) {
                    bundle.putString("key.comment.target.id", commentId);
                    bundle.putString("key.comment.target.video", targetVideo);
                }
                openPlayer(context, bundle, opusInfoList);
            }

        });
    }

    /**
     * Opens the in-app browser with showMoreButton set to true.
     */
    public static void openBrowserDefault(Context context, String url) {
        openBrowser(context, url, true);
    }

    /**
     * With showChooser, the system chooser lists the apps that can handle the URL, and any failure
     * is only logged. Otherwise it tries the package com.android.browser first and returns if that
     * starts. If that start throws, for example ActivityNotFoundException when no such package
     * exists, it queries the package manager and starts the first matching app. If nothing
     * matches, nothing opens.
     */
    public static void openExternalBrowser(Context context, String url, boolean showChooser) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The flag is set unconditionally, and both the copy below and the intent handed to the
        // first matching app carry it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (showChooser) {
            try {
                // 弹出应用选择框，由用户选择打开方式
                Intent chooserIntent = Intent.createChooser(intent, "选择浏览器打开");
                context.startActivity(chooserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 1、先尝试系统浏览器
            Intent comIntent = new Intent(intent);
            try {
                comIntent.setPackage("com.android.browser");
                context.startActivity(comIntent);
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // 2、系统浏览器打不开时，交给第一个能处理该url的应用
            try {
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> comList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (comList != null && comList.size() > 0) {
                    intent.setPackage(comList.get(0).activityInfo.packageName);
                    context.startActivity(intent);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Opens the in-app BrowserActivity with the URL as intent data; a null context returns
     * quietly. showMoreButton is forwarded under show_more_button.
     */
    public static void openBrowser(Context context, String url, boolean showMoreButton) {
        if (context == null) return;
            Intent intent = new Intent(context, BrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse(url));
        intent.putExtra("show_more_button", showMoreButton);
        context.startActivity(intent);
    }

    /**
     * Follows the same pattern with WebActivity, with no extras beyond the URL.
     */
    public static void openWebPage(Context context, String url) {
        if (context == null) return;
            Intent intent = new Intent(context, WebActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Both password screens reuse SVCommonFragmentActivity with the fragment class name and a
     * fixed title; they differ only in which fragment they name.
     */
    public static void openUpdatePassword(Context context) {
        Intent i = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("KEY_EXTRA_CLASS", SVUpdatePwdFragment.class.getName());
        i.putExtra("KEY_EXTRA_TITLE", "修改密码");
        context.startActivity(i);
    }

    public static void openModifyPassword(Context context) {
        Intent i = new Intent(context, SVCommonFragmentActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("KEY_EXTRA_CLASS", SVModifyPwdFragment.class.getName());
        i.putExtra("KEY_EXTRA_TITLE", "设置密码");
        context.startActivity(i);
    }

    /**
     * Opens a fixed account-cancellation page in BrowserActivity and marks it with
     * KEY_IS_CANCEL_ACCOUNT; a null context returns quietly.
     */
    public static void openCancelAccount(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, BrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse("https://m.account.example/webapp/account/static/cancel_account_v2.html"));
        intent.putExtra("KEY_IS_CANCEL_ACCOUNT", true);
        context.startActivity(intent);
    }

    /**
     * Starts for a result with request code 0 and forwards pageType under page_type.
     */
    public static void openTimeLockPassword(Activity activity, int pageType) {
        Intent intent = new Intent(activity, TimeLockPswActivity.class);
        intent.putExtra("page_type", pageType);
        activity.startActivityForResult(intent, 0);
    }

    public static void openMessageCenter(Activity context) {
        if (LoginSession.isLoggedIn()) {
            // The message_center red-dot key is cleared only for a logged-in user, right before
            // the message home opens. A signed-out user gets the login page, and the dot stays.
            RedDotManager.getInstance().removeRedKey("message_center");
            SVFragContainerActivity.startFragmentWithTitle(context, SVMsgHomeFragment.class, null, null);
        } else openLogin(context);
    }

    public static void openSystemMessages(Activity context) {
        if (LoginSession.isLoggedIn()) {
            // Same gating as openMessageCenter, but it clears sub_msg_sys and opens the system
            // notice list.
            RedDotManager.getInstance().removeRedKey("sub_msg_sys");
            SVFragContainerActivity.startFragmentWithTitle(context, SVMsgSystemListFragment.class, "通知消息", null);
        } else openLogin(context);
    }

    public static void openTimeLockSettings(Activity activity) {
        activity.startActivity(new Intent(activity, TimeLockSettingActivity.class));
    }

    public static void openSearch(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, SVSearchNewActivity.class);
        context.startActivity(intent);
    }

    public static void openQuestionRank(Activity context,int page) {
        Intent intent = new Intent();
        intent.putExtra("init_page_num", page);
        intent.setClass(context, QuestionRankActivity.class);
        context.startActivity(intent);
    }

    /**
     * The address page requires login; a signed-out user is sent to the login page instead.
     */
    public static void openMyAddress(Activity context) {
        if (LoginSession.isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(context, MyAddressActivity.class);
            context.startActivity(intent);
        } else {
            openLogin(context);
        }
    }

    /**
     * Copies six fields of the bean into extras, so bean must be non-null. No NEW_TASK flag is
     * added for non-Activity contexts.
     */
    public static void openSubCategory(Context context, VideoCategoryBean bean) {
        Intent intent = new Intent();
        intent.putExtra("category_id", bean.cid);
        intent.putExtra("sub_category_id", bean.sid);
        intent.putExtra("SUB_CATEGORY_TITILE", bean.name);
        intent.putExtra("SUB_CATEGORY_IMG", bean.icon);
        intent.putExtra("BG_COLOR", bean.bg_color);
        intent.putExtra("TEXT_COLOR", bean.txt_color);
        intent.setClass(context, ClassSubCategoryActivity.class);
        context.startActivity(intent);
    }

    public static void openHonor(Context context,long userId){
        Intent intent = new Intent(context, HonorActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    public static void openPageByType(Context context, int type) {
    }

}
