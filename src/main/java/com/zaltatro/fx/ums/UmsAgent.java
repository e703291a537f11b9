/*
 * Static statistics agent whose settings live in two places. The server URL and report interval
 * are static fields that reset with the process; the report policy and identifier sit in private
 * shared preferences that persist. onEvent reads both, builds a JSON body and posts it on a new
 * thread for each event. The crash handler chains onto whatever default handler was installed
 * before it. Nothing is sent until setServerUrl has run and POLICY_REALTIME has been saved.
 */
package com.zaltatro.fx.ums;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The UMS statistics agent: the report server and policy, the reporting identifier, a crash
 * handler that keeps the last crash for the next report, and events posted to the server.
 */
public class UmsAgent {

    private static final String TAG = "UmsAgent";
    /**
     * Name of the private preferences file that holds the policy and the identifier.
     */
    private static final String PREFS = "ums_agentonlinesetting";

    /** Events are sent as they happen. */
    public static final int POLICY_REALTIME = 1;

    /**
     * Held only in memory, so it has to be set again after every process start.
     */
    private static String serverUrl;
    private static long reportInterval;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setReportInterval(long intervalMs) {
        reportInterval = intervalMs;
    }

    public static void saveReportPolicy(Context context, int policy) {
        // apply writes to disk asynchronously, but reads through prefs in the same process see the
        // new policy at once.
        prefs(context).edit().putInt("ums_local_report_policy", policy).apply();
    }

    public static void saveIdentifier(Context context, String identifier) {
        prefs(context).edit().putString("identifier", identifier).apply();
    }

    /**
     * Keeps the stack trace of an uncaught exception in the app's files ("ums_crash.log"), then
     * lets the previous handler end the process as before.
     */
    public static void installCrashHandler(Context context) {
        // Resolved once at install time, from the application context.
        final File crashFile = new File(context.getApplicationContext().getFilesDir(), "ums_crash.log");
        // Captured before being replaced, so installing twice chains two handlers and each crash
        // is written twice.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Opened in append mode, so the file grows with every crash; a failed write is
                // ignored, so the previous handler still runs.
                try (PrintWriter writer = new PrintWriter(new FileWriter(crashFile, true))) {
                    writer.println(System.currentTimeMillis() + " " + t.getName());
                    e.printStackTrace(writer);
                } catch (Exception ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * Posts one event to the report server, off the calling thread, when the policy is realtime
     * and a server is set.
     */
    public static void onEvent(Context context, String eventId, String label) {
        SharedPreferences prefs = prefs(context);
        // The default policy 0 means nothing is sent until a realtime policy has been saved.
        if (TextUtils.isEmpty(serverUrl) || prefs.getInt("ums_local_report_policy", 0) != POLICY_REALTIME) {
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("event_identifier", eventId);
            body.put("label", label);
            body.put("time", System.currentTimeMillis());
            // An unset identifier is sent as an empty string.
            body.put("identifier", prefs.getString("identifier", ""));
        } catch (JSONException e) {
            return;
        }
        // serverUrl is read here on the calling thread, so changing it later does not affect an
        // event already started.
        final String url = serverUrl + "/ums/postEvent";
        // Each event gets its own thread, with no queue, retry or batching; a failure is only
        // logged.
        new Thread() {
            @Override
            public void run() {
                post(url, body.toString());
            }
        }.start();
    }

    private static void post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both the connect wait and the read wait are capped at 10000 ms.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            // Reading the response code makes the request complete; its value is not checked, so
            // server errors go unnoticed.
            connection.getResponseCode();
        } catch (Exception e) {
            Log.w(TAG, "event not sent: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
