/*
 * Feeds vendor push callbacks to the app's receivers and checks what reaches the app. A clicked
 * notification becomes a broadcast on ACTION, limited to the app's package and carrying a
 * PushMessage. A register result is passed on only when it succeeds. Vendor detection follows the
 * device's manufacturer and installed packages. Robolectric's shadow application records each
 * broadcast, and lastMessage reads the newest one.
 */
package com.zaltatro.cx.common.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zaltatro.cx.common.pushmessage.common.IKugouCxPush;
import com.zaltatro.cx.common.pushmessage.entity.PushMessage;
import com.zaltatro.cx.common.pushmessage.hwpush.HwPushManager;
import com.zaltatro.cx.common.pushmessage.mipush.MiMessageReceiver;
import com.zaltatro.cx.common.pushmessage.mzpush.MzPushMsgReceiver;
import com.zaltatro.cx.common.pushmessage.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private static final String ACTION = "com.zaltatro.coolchild_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED";
    /**
     * Robolectric gives each test a fresh application, so broadcasts from one test do not show in
     * the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    /**
     * Checks the action and package before reading, so a wrong or unscoped broadcast fails here
     * rather than later as a cast or null error.
     */
    private PushMessage lastMessage() {
        Intent intent = broadcasts().get(broadcasts().size() - 1);
        assertEquals(ACTION, intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
        return (PushMessage) intent.getSerializableExtra(IKugouCxPush.EXTRA_EXTRA);
    }

    @Test
    public void clickedXiaomiNotificationBecomesTheInAppPushBroadcast() {
        // The double-brace anonymous subclass sets the message's fields directly.
        MiPushMessage message = new MiPushMessage() {{
            messageId = "m1";
            title = "New video";
            description = "Tap to watch";
            content = "{\"action\":\"openShortVideoMessageTab\"}";
        }};
        new MiMessageReceiver().onNotificationMessageClicked(app, message);

        PushMessage read = lastMessage();
        // Both clicked-notification paths are expected to produce message type 4.
        assertEquals(4, read.getMessageType());
        assertEquals("m1", read.getMessageId());
        assertEquals("New video", read.getTitle());
        assertEquals("Tap to watch", read.getDescription());
        assertEquals("{\"action\":\"openShortVideoMessageTab\"}", read.getContent());
    }

    @Test
    public void clickedMeizuNotificationCarriesItsSelfDefinedContent() {
        MzPushMessage message = new MzPushMessage() {{
            taskId = "t9";
            title = "Hello";
            content = "body";
            selfDefineContentString = "{\"k\":1}";
        }};
        // The fields arrive under other names: selfDefineContentString becomes the content,
        // content becomes the description, and taskId becomes the message id.
        new MzPushMsgReceiver().onNotificationClicked(app, message);

        PushMessage read = lastMessage();
        assertEquals(4, read.getMessageType());
        assertEquals("{\"k\":1}", read.getContent());
        assertEquals("body", read.getDescription());
        assertEquals("t9", read.getMessageId());
    }

    /**
     * A register command whose first argument is the registration id and whose result code is the
     * given value.
     */
    private static MiPushCommandMessage register(long code) {
        return new MiPushCommandMessage() {{
            command = "register";
            commandArguments = Collections.singletonList("reg-1");
            resultCode = code;
        }};
    }

    @Test
    public void onlyASuccessfulRegisterIsHandedOnWithItsType() {
        // A nonzero result code sends no broadcast at all.
        new MiMessageReceiver().onReceiveRegisterResult(app, register(70000001L));
        assertTrue(broadcasts().isEmpty());

        new MiMessageReceiver().onReceiveRegisterResult(app, register(0L));
        // get(0) works because the failed attempt broadcast nothing.
        Intent intent = broadcasts().get(0);
        assertEquals("reg-1", intent.getStringExtra(IKugouCxPush.EXTRA_REGISTER_ID));
        assertEquals(IKugouCxPush.PUSH_TYPE_MI, intent.getIntExtra(IKugouCxPush.EXTRA_REGISTER_TYPE, 0));
    }

    @Test
    public void pushVendorFollowsTheDevice() {
        // A plain device: neither OPPO's push service nor a Huawei build.
        assertFalse(SystemUtils.oppoOpenPush(app));
        HwPushManager hw = new HwPushManager();
        // isHWDevice is set by init, so init runs again after the manufacturer changes.
        hw.init(null, app, false);
        assertFalse(hw.isHWDevice);

        ShadowBuild.setManufacturer("HUAWEI");
        hw.init(null, app, false);
        assertTrue(hw.isHWDevice);

        PackageInfo mcs = new PackageInfo();
        mcs.packageName = "com.heytap.mcs";
        // Installing the shown package is enough on its own to turn the check on.
        shadowOf(app.getPackageManager()).installPackage(mcs);
        assertTrue(SystemUtils.oppoOpenPush(app));
    }
}
