/*
 * Static entry points that open app pages. Most pass their arguments straight to PageNavigator;
 * those with no PageNavigator counterpart build the Intent here and start it through start().
 * Several names open the same page, for example startTopic and openTopic, or startUserHome,
 * startUserCenter and startUserPage. The login variants that take a request code start
 * PreLoginActivity for a result instead of going through PageNavigator.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.zaltatro.fanxing.core.common.utils.ActivityTip;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.modul.auth.ui.PeopleAuthActivity;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideoapp.coremodule.login.PreLoginActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.ui.FollowRecommendActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * The page openers under the names the short-video screens call them by; each one opens the page
 * PageNavigator opens, or starts the screen directly where PageNavigator has no opener.
 */
public class PageLauncher {

    /**
     * Starting an activity from a non-Activity Context, such as the application, needs
     * FLAG_ACTIVITY_NEW_TASK; without it Android throws an AndroidRuntimeException.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLogin(Context context) {
        // Unlike the overloads below, this one does not ask for a result.
        PageNavigator.openLogin(context);
    }

    public static void startLogin(Activity activity, int requestCode) {
        // The result comes back to this activity's onActivityResult with requestCode.
        activity.startActivityForResult(new Intent(activity, PreLoginActivity.class), requestCode);
    }

    public static void startLoginForResult(Fragment fragment, int requestCode) {
        // Started from the fragment, so the fragment's own onActivityResult gets the result. The
        // fragment must be attached, because the Intent cannot be built with a null getActivity().
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PreLoginActivity.class), requestCode);
    }

    /**
     * Maps a home-page action and its extras to a page, as the main frame does.
     */
    public static void launch(Activity activity, String action, Bundle extras) {
        PageNavigator.handleAction(activity, action, extras);
    }

    /**
     * Does the same as startPlayer and startVideoPlayer: all three open the player with the extras
     * and the list of works.
     */
    public static void launch(Context context, Bundle extras, List<? extends OpusInfo> opusList) {
        PageNavigator.openPlayer(context, extras, opusList);
    }

    public static void startPlayer(Context context, Bundle extras, List<? extends OpusInfo> opusList) {
        PageNavigator.openPlayer(context, extras, opusList);
    }

    public static void startVideoPlayer(Context context, Bundle extras, List<? extends OpusInfo> opusList) {
        PageNavigator.openPlayer(context, extras, opusList);
    }

    public static void openVideo(Context context, String videoId, String cover, String link, int from) {
        PageNavigator.openPlayerByVideoId(context, videoId, from);
    }

    public static void openEntryPage(Context context) {
        PageNavigator.openMainFrame(context, false);
    }

    public static void startRecord(Activity activity) {
        // The record entry opens the upload tab through PageNavigator.
        PageNavigator.openUploadTab(activity);
    }

    public static void openMessageCategory(Context context, int type) {
        // type is passed on to pick the message tab's category.
        PageNavigator.openMessageTab(context, type);
    }

    public static void openTopic(Context context, String topicId) {
        PageNavigator.openTopic(context, topicId);
    }

    public static void startTopic(Context context, String topicId) {
        PageNavigator.openTopic(context, topicId);
    }

    public static void startUserHome(Context context, long userId) {
        PageNavigator.openMineHome(context, userId);
    }

    public static void startUserCenter(Context context, long userId) {
        PageNavigator.openMineHome(context, userId);
    }

    public static void startUserPage(Context context, long userId) {
        PageNavigator.openMineHome(context, userId);
    }

    public static void startWebPage(Context context, String url, boolean showMoreButton) {
        PageNavigator.openBrowser(context, url, showMoreButton);
    }

    public static void startWebActivity(Context context, String url, boolean showMoreButton) {
        PageNavigator.openBrowser(context, url, showMoreButton);
    }

    public static void startAudio(Context context, AudioEntity audio, int fromType) {
        PageNavigator.openAudioCollection(context, audio, fromType);
    }

    public static void startBindPhone(Context context, String title, int fromType, String phone) {
        PageNavigator.openBindPhone(context, title, fromType, phone);
    }

    public static void openSettings(Context context) {
        // SettingMainActivity and FollowRecommendActivity have no PageNavigator opener, so they
        // are started through start().
        start(context, new Intent(context, SettingMainActivity.class));
    }

    public static void startFollowRecommend(Context context) {
        start(context, new Intent(context, FollowRecommendActivity.class));
    }

    /**
     * The sub-category page of one label.
     */
    public static void startLocationSetting(Activity activity) {
        // Starts the system location-source settings screen through start(); because the context
        // is an Activity, no new-task flag is added.
        start(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * The ID photo check for the name, card number and token of the real-name check.
     */
    public static void startManualAuthActivity(Activity activity, String name, String cardNo, String token) {
        // The three values go in as string extras under the keys name, cardNo and token, which
        // must match the keys PeopleAuthActivity reads.
        Intent intent = new Intent(activity, PeopleAuthActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("cardNo", cardNo);
        intent.putExtra("token", token);
        activity.startActivity(intent);
    }

    /**
     * Picks or takes a picture and crops it; the result (code 17) comes back with requestCode.
     */
    public static void startTakingImage(Activity activity, int requestCode, boolean multiChoose,
                                        TakingUserImageUtil.CropOptions options) {
        // The Intent comes from PhotoSelectActivity.createCropIntent, which receives multiChoose
        // and options.
        activity.startActivityForResult(PhotoSelectActivity.createCropIntent(activity, multiChoose, options), requestCode);
    }

    /**
     * A short tip over the page, with the tip icon when showIcon is set; duration 1 is a long one.
     */
    public static void showTip(Context context, String msg, boolean showIcon, int duration) {
        // Inside an Activity, the tip is an ActivityTip laid over that activity and takes the icon
        // flag. Any other Context gets a ToastUtils2 toast, where showIcon has no effect.
        if (context instanceof Activity) {
            ActivityTip.create((Activity) context, msg, duration, null).setShowIcon(showIcon);
        } else {
            ToastUtils2.show(context, msg, duration);
        }
    }
}
