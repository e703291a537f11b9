/*
 * Fetches the remote config through ConfigApiClient's Retrofit, with the debug preferences
 * pointing it at the development server. It then decodes the returned profile and checks that its
 * URLs are built from the server's base URL. The AppManager delegate must be set first, because
 * the preferences are written through AppManager.getApplication().
 */
package com.zaltatro.common.d.signing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zaltatro.common.d.api.ConfigApi;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.ConfigResponse;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remote-config job as ConfigSync runs it: ConfigApiClient's signed request to the config
 * domain, which DEBUG_INSTANCE and DEBUG_API_URL point at the development server, and the
 * profile decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigApiServerTest {
    private DevServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theProfileDecodesToTheServersSettings() throws Exception {
        // The delegate hands back Robolectric's application, which the preference writes below go
        // through.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Started before the preferences are written, since DEBUG_API_URL needs its base URL.
        server = DevServer.start(0);
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_INSTANCE", true);
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_API_URL", server.baseUrl());

        BaseResponse<ConfigResponse> response = ConfigApiClient.createRetrofit().create(ConfigApi.class)
                .getAppConfig().execute().body();
        assertEquals(1, response.status);
        JSONObject profile = new JSONObject(ConfigApiClient.decode(response.data.profile));
        // The profile carries the server's own base URL with a path appended, so a match shows
        // that the profile came from this server and not from a fixed address.
        assertEquals(server.baseUrl() + "/mfx", profile.getString("service_base_url"));
        assertEquals(server.baseUrl() + "/v4/login_by_verifycode", profile.getString("api.mfx.v4_login_by_verifycode"));
    }
}
