/*
 * Builds APM stat events for the app. The StatEvent base receives the event data, and fillParams
 * adds the common device, user and network fields to params before handing on to the base. Chained
 * setters place per-screen values into extras. Each setter returns the same object, so calls can
 * be chained before the event is sent.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.NetworkUtils;
import com.zaltatro.apmlib.event.StatEvent;
import com.zaltatro.apmlib.event.util.EventData;
import com.zaltatro.fanxing.core.common.session.LoginSession;

public class ApmEventBuilder extends StatEvent {

    /**
     * Cached channel id. It is filled from ApmConfig by fillParams whenever it is empty and is
     * reused on later calls.
     */
    private String channelId;

    public ApmEventBuilder(EventData eventData) {
        super(eventData);
    }

    @Override
    protected void fillParams() {
        // The logged-in user's id serves as both userid and kugou_id.
        String userId = ApmConfig.getInstance().getUserId();
        if (TextUtils.isEmpty(channelId)) {
            channelId = ApmConfig.getInstance().getChannel();
        }

        params.put("channelid", channelId);
        params.put("ver", Build.VERSION.SDK_INT);
        params.put("time", System.currentTimeMillis());
        params.put("userid", userId);
        params.put("uuid", ApmConfig.getInstance().getDeviceId());
        params.put("mid", NetworkUtils.getNetworkType(ApmConfig.getContext()));
        params.put("version", ApmConfig.getInstance().getAppId());
        params.put("islogin", LoginSession.isLoggedIn() ? 1 : 0);
        params.put("kugou_id", userId);
        super.fillParams();
    }

    /**
     * Unlike the other setters this one returns the StatEvent type, so a chain that continues
     * after it can only call StatEvent methods.
     */
    public StatEvent withSvar4(String svar4) {
        this.extras.put("svar4", svar4);
        return this;
    }

    // The screens below describe their events with these values; each is sent as an extra under
    // its own name.

    public ApmEventBuilder withLabel(String label) {
        this.extras.put("label", label);
        return this;
    }

    /**
     * Alias of withLabel; both write the "label" extra.
     */
    public ApmEventBuilder setLabel(String label) {
        return withLabel(label);
    }

    public ApmEventBuilder setExtra(String extra) {
        this.extras.put("extra", extra);
        return this;
    }

    public ApmEventBuilder setCategory(String category) {
        this.extras.put("category", category);
        return this;
    }

    public ApmEventBuilder setFilter(String filter) {
        this.extras.put("filter", filter);
        return this;
    }

    public ApmEventBuilder setContentId(String contentId) {
        this.extras.put("content_id", contentId);
        return this;
    }

    public ApmEventBuilder setVideoId(String videoId) {
        this.extras.put("video_id", videoId);
        return this;
    }

}
