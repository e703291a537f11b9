package com.zaltatro.fanxing.core.protocol;

import static org.junit.Assert.assertEquals;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.event.CustomEvent;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.appImpl.ApmConfigImpl;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApmEventBuilderTest {

    @After
    public void tearDown() {
        LoginSession.clearSession();
    }

    /** An event sent by a signed-in person carries that person's id, as the splash screen sets up APM. */
    @Test
    public void anEventCarriesTheSignedInUsersId() {
        ApmConfig.init(RuntimeEnvironment.getApplication(), new ApmConfigImpl(), false);
        LoginSession.setLoginInfo(4201, "token", null);

        HashMap<String, Object> params = new ApmEventBuilder(new CustomEvent(20006, "视频播放页", "点击", "点赞btn")).buildParams();

        assertEquals("4201", params.get("userid"));
        assertEquals("4201", params.get("kugou_id"));
    }
}
