/*
 * Configures FALogAgent when the class is first used, and again on each explicit initLogAgent
 * call. The log levels are chosen from a feature flag and a sampling draw. The five log methods
 * forward to the agent with the fixed first argument "dk". Initialization also creates a listener
 * that reapplies the agent's id state on every StateChangeEvent from the default EventBus.
 */
package com.zaltatro.fanxing.allinone.logging;

import android.content.Context;

import com.zaltatro.fanxing.allinone.base.log.agent.FALogAgent;
import com.zaltatro.fanxing.core.apm.sampling.Sampler;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.protocol.RequestSigner;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.event.StateChangeEvent;

import de.greenrobot.event.EventBus;

public class LogHelper {
    static {
        // Class initialization runs this before any static method body, so the first logging call
        // already finds the agent configured.
        initLogAgent();
    }

    public static synchronized void initLogAgent() {
        // These are final locals so the anonymous Config can capture them. Their values are fixed
        // at init time, while the other Config methods query AppConfig or RequestSigner each time
        // they are called.
        final int level;
        final int cacheLevel;


        boolean testing, sampled4Event;
        testing = AppConfig.isFeatureOff();
        // Drawn once per initLogAgent call, so every log call made between inits shares the same
        // result.
        sampled4Event = Sampler.sample(20.0F);

        // The flag check wins over sampling. A feature-off build gets 0 for both levels, a sampled
        // run gets the configured levels, and any other run gets 100 for both.
        if (testing) {
            level = 0;
            cacheLevel = 0;
        } else
            if (sampled4Event) {
                level = AppConfig.getLogLevel();
                cacheLevel = AppConfig.getCacheLevel();
            } else {
                level = 100;
                cacheLevel = 100;
            }
        FALogAgent.init(new FALogAgent.Config() {
            @Override
            public Context context() {
                return AppManager.getApplication();
            }

            @Override
            public long sessionTimeoutMs() {
                return AppConfig.getSessionTimeoutMs();
            }

            @Override
            public int logLevel() {
                return level;
            }

            @Override
            public int cacheLogLevel() {
                return cacheLevel;
            }

            @Override
            public int poolSize() {
                return AppConfig.getPoolSize();
            }

            @Override
            public int priority() {
                return AppConfig.getPriority();
            }

            @Override
            public String platform() {
                return String.valueOf(RequestSigner.getPlatform());
            }

            @Override
            public String versionCode() {
                return String.valueOf(RequestSigner.getVersionCode());
            }

            @Override
            public String channelId() {
                return RequestSigner.getChannelId();
            }

            @Override
            public String deviceName() {
                return RequestSigner.getDeviceName();
            }

            @Override
            public String deviceUuid() {
                return RequestSigner.getDeviceUuid();
            }

            @Override
            public boolean isDebug() {
                // Hard-coded to false, whatever the other settings are.
                return false;
            }
        });
        // Creating the listener applies the log state once and subscribes it to the default
        // EventBus.
        listener = new LogEventListener();
    }

    public static void logDebug(String tag, String msg) {
        FALogAgent.debug("dk", tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        FALogAgent.info("dk", tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        FALogAgent.warn("dk", tag, msg);
    }

    public static void logError(String tag, String msg) {
        FALogAgent.error("dk", tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        FALogAgent.verbose("dk", tag, msg);
    }

    private static class LogEventListener {
        private LogEventListener() {
            refreshLogState();
            EventBus.getDefault().register(this);
        }

        /**
         * EventBus in the de.greenrobot package delivers events to methods named onEvent. Each
         * StateChangeEvent reapplies the state.
         */
        public void onEvent(StateChangeEvent event) {
            refreshLogState();
        }

        private void refreshLogState() {
            // Sets the agent's KugouId to 0L on each refresh.
            FALogAgent.setKugouId(0L);
        }
    }

    /**
     * This static reference is replaced by each initLogAgent call.
     */
    private static LogEventListener listener;
}
