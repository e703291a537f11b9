/*
 * Checks the screens PageNavigator opens. Each Row calls one opener from an activity and names the
 * component expected, a probe that reads one value from the started intent, and the value
 * expected. The main test runs every row while logged in. It checks the component and the probe,
 * and checks that PackageManager knows the component from the manifest. The other tests build four
 * target screens from their intents and check they stay open. They also show that logged-out gated
 * openers start PreLoginActivity, and that handleAction works with only the application as
 * context. tearDown clears the login session so a login set by one test does not leak into
 * another.
 */
package com.zaltatro.fanxing.core.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.liveroom.ActionBundles;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.browser.ui.WebActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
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
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.coremodule.login.PreLoginActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioCollectionActivity;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.question.activity.HonorActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.question.activity.QuestionRankActivity;
import com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.ClassSubCategoryActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgHomeFragment;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;

import com.zaltatro.fanxing.core.common.ui.ActionThrottle;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each screen PageNavigator opens from an activity: the component, one key extra, and that the
 * component is declared in the manifest (an undeclared one would not start on a device); then the
 * screens that failed to open before their layouts were mended.
 */
@RunWith(RobolectricTestRunner.class)
public class PageNavigatorTest {

    /**
     * One case in the table. name labels assertion failures, and call runs the opener from the
     * given activity.
     */
    static final class Row {
        final String name;
        final Consumer<Activity> call;
        final Class<? extends Activity> screen;
        /**
         * Reads one value from the intent. Rows with nothing to read use i -> 0 with expected 0,
         * so for them only the component and manifest checks count.
         */
        final Function<Intent, Object> probe;
        final Object expected;

        Row(String name, Consumer<Activity> call, Class<? extends Activity> screen,
                Function<Intent, Object> probe, Object expected) {
            this.name = name;
            this.call = call;
            this.screen = screen;
            this.probe = probe;
            this.expected = expected;
        }
    }

    /**
     * Builds a fresh list and fresh entities on every call. The openers run only when a test
     * accepts a row's call.
     */
    static List<Row> rows() {
        OpusInfo opus = new OpusInfo();
        opus.id = "v1";
        VideoCategoryBean category = new VideoCategoryBean();
        // Of the category fields, only cid is checked: the subCategory row expects it as
        // "category_id", 3.
        category.cid = 3;
        category.name = "Maths";
        category.bg_color = "#FF3366CC";
        category.txt_color = "#FFFFFFFF";
        // Some probes are chosen so a default cannot pass. feedBack expects -1 where the default
        // is 0, and browser appends the show_more_button flag, whose default is true, to the data
        // string and expects "false". Boxed types must match exactly, hence 5L, 7L and 9L for
        // longs and the int 12 for audio_id. mineHome and messageCenter both open
        // SVFragContainerActivity and are told apart by frag_args and frag_class.
        return Arrays.asList(
                new Row("login", PageNavigator::openLogin, PreLoginActivity.class, i -> i.getFlags(), 0),
                new Row("deviceVerify", a -> PageNavigator.openDeviceVerify(a, "13800000000", "acc", "e10a"),
                        NewDeviceVerifyActivity.class, i -> i.getStringExtra("pwdmd"), "e10a"),
                new Row("mainFrame", a -> PageNavigator.openMainFrame(a, true), MainFrameActivity.class,
                        i -> i.getBooleanExtra("upload_short_video", false), true),
                new Row("homePage", a -> PageNavigator.openHomePage(a, ActionBundles.buildMineBundle()),
                        MainFrameActivity.class, Intent::getAction, "com.zaltatro.fanxing.ACTION_HOME_PAGE"),
                new Row("videoDraft", PageNavigator::openVideoDraft, VideoDraftActivity.class, i -> 0, 0),
                new Row("bindPhone", a -> PageNavigator.openBindPhone(a, "Bind", 1, "138"),
                        SVCommonFragmentActivity.class, i -> i.getStringExtra("KEY_EXTRA_CLASS"),
                        SVBindPhoneFragment.class.getName()),
                new Row("bindPhoneDrag", a -> PageNavigator.openBindPhoneDrag(a, "Bind", 1, "138"),
                        SVCommonDragFragmentActivity.class, i -> i.getStringExtra("KEY_USER_PHONE"), "138"),
                new Row("bindPhoneForResult", a -> PageNavigator.openBindPhoneForResult(a, "Bind", 1, 9),
                        SVCommonDragFragmentActivity.class, i -> i.getIntExtra("KEY_FROM_SOURCE", 0), 1),
                new Row("updatePassword", PageNavigator::openUpdatePassword, SVCommonFragmentActivity.class,
                        i -> i.getStringExtra("KEY_EXTRA_CLASS"), SVUpdatePwdFragment.class.getName()),
                new Row("modifyPassword", PageNavigator::openModifyPassword, SVCommonFragmentActivity.class,
                        i -> i.getStringExtra("KEY_EXTRA_CLASS"), SVModifyPwdFragment.class.getName()),
                new Row("feedBack", PageNavigator::openFeedBack, DKFeedBackActivity.class,
                        i -> i.getIntExtra("KEY_FROM_SOURCE", 0), -1),
                new Row("userReport", a -> PageNavigator.openUserReport(a, opus, 3), DKUserReportActivity.class,
                        i -> ((OpusInfo) i.getParcelableExtra("key.video.info")).id, "v1"),
                new Row("photoList", a -> PageNavigator.openPhotoList(a, 5), PhotoListActivity.class,
                        i -> i.getLongExtra("user_id", 0), 5L),
                new Row("photoSelect", a -> PageNavigator.openPhotoSelect(a, 1, "/sdcard/p.jpg"),
                        PhotoSelectActivity.class, i -> i.getStringExtra("camera_save_path"), "/sdcard/p.jpg"),
                new Row("mineHome", a -> PageNavigator.openMineHome(a, 7), SVFragContainerActivity.class,
                        i -> i.getBundleExtra("frag_args").getLong("KEY_KG_ID"), 7L),
                new Row("updateUserInfo", PageNavigator::openUpdateUserInfo, UpdateUserInfoActivity.class, i -> 0, 0),
                new Row("audio", a -> PageNavigator.openAudioById(a, "12", "h", "u", 4), AudioCollectionActivity.class,
                        i -> ((AudioEntity) i.getParcelableExtra("key.audio.entity")).audio_id, 12),
                new Row("videoList", a -> PageNavigator.openVideoList(a, Arrays.asList("v1", "v2"), new HashMap<>(),
                        "http://127.0.0.1/list", "hot", false, 1), PlayerActivity.class,
                        i -> i.getIntExtra("key.from", 0), 129),
                new Row("browser", a -> PageNavigator.openBrowser(a, "http://127.0.0.1/p", false), BrowserActivity.class,
                        i -> i.getDataString() + i.getBooleanExtra("show_more_button", true), "http://127.0.0.1/pfalse"),
                new Row("cancelAccount", PageNavigator::openCancelAccount, BrowserActivity.class,
                        i -> i.getBooleanExtra("KEY_IS_CANCEL_ACCOUNT", false), true),
                new Row("webPage", a -> PageNavigator.openWebPage(a, "http://127.0.0.1/w"), WebActivity.class,
                        Intent::getDataString, "http://127.0.0.1/w"),
                new Row("timeLockPassword", a -> PageNavigator.openTimeLockPassword(a, 2), TimeLockPswActivity.class,
                        i -> i.getIntExtra("page_type", 0), 2),
                new Row("timeLockSettings", PageNavigator::openTimeLockSettings, TimeLockSettingActivity.class, i -> 0, 0),
                new Row("search", PageNavigator::openSearch, SVSearchNewActivity.class, i -> 0, 0),
                new Row("questionRank", a -> PageNavigator.openQuestionRank(a, 2), QuestionRankActivity.class,
                        i -> i.getIntExtra("init_page_num", 0), 2),
                new Row("honor", a -> PageNavigator.openHonor(a, 9), HonorActivity.class,
                        i -> i.getLongExtra("user_id", 0), 9L),
                new Row("subCategory", a -> PageNavigator.openSubCategory(a, category), ClassSubCategoryActivity.class,
                        i -> i.getIntExtra("category_id", 0), 3),
                new Row("localVideoList", a -> PageNavigator.openLocalVideoList(a, true), SVLocalVideoListActivity.class,
                        i -> i.getBooleanExtra("KEY_EXTRA_SHOW_TIP", false), true),
                new Row("myAddress", PageNavigator::openMyAddress, MyAddressActivity.class, i -> 0, 0),
                new Row("messageCenter", PageNavigator::openMessageCenter, SVFragContainerActivity.class,
                        i -> i.getStringExtra("frag_class"), SVMsgHomeFragment.class.getName()));
    }

    @After
    public void tearDown() {
        LoginSession.clearSession();
    }

    @Test
    public void eachOpenerStartsItsDeclaredScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openMineHome drops taps within 800 ms of the last one (one timestamp for the process).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // With lastTime 0 and the clock at least 1000 ms, the gap exceeds 800, so the mineHome row
        // passes even if an earlier test tapped. The field is static, hence the reflective reset.
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        // Logged in as 1001, so gated openers such as myAddress and messageCenter reach their own
        // screens instead of login.
        LoginSession.setLoginInfo(1001, "token", null);
        for (Row row : rows()) {
            row.call.accept(from);
            // Each call pops the queue, so a row sees only the intent its own opener started. A
            // null here means the opener started nothing.
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(row.name, intent);
            assertEquals(row.name, row.screen.getName(), intent.getComponent().getClassName());
            // Compared as Objects, so the probe's boxed type has to match the expected value's
            // type.
            assertEquals(row.name, row.expected, row.probe.apply(intent));
            // getActivityInfo throws NameNotFoundException for a component missing from the
            // manifest, which fails the test through its throws clause.
            assertNotNull(row.name, from.getPackageManager().getActivityInfo(intent.getComponent(), 0));
        }
    }

    /** Screens whose layouts or view binding once failed on open: each opens from its intent. */
    @Test
    public void screensOpenFromTheirIntents() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Picks out four rows by name. Their openers are run without a login, so none of them may
        // be gated.
        List<String> names = Arrays.asList("audio", "videoList", "search", "subCategory");
        for (Row row : rows()) {
            if (names.contains(row.name)) {
                row.call.accept(from);
                // Builds the target activity from the very intent its opener produced, and takes
                // it through create, start and resume.
                Activity screen = Robolectric.buildActivity(row.screen, shadowOf(from).getNextStartedActivity())
                        .setup().get();
                // Runs work posted during setup, such as layout or binding, so a screen that
                // finishes itself on failure shows it below.
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(row.name, screen.isFinishing());
            }
        }
    }

    @Test
    public void gatedScreensOpenLoginWhenLoggedOut() {
        // No session is set here, and earlier sessions were cleared in tearDown, so both gated
        // openers redirect.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openMyAddress(from);
        assertEquals(PreLoginActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        PageNavigator.openMessageCenter(from);
        assertEquals(PreLoginActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The splash hands a pending action to handleAction with the application as context. */
    @Test
    public void aLoginActionFromTheApplicationOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application, so the intent is recorded on the application's shadow, not
        // on an activity.
        PageNavigator.handleAction(app, "action_open_login", new Bundle());
        assertEquals(PreLoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
