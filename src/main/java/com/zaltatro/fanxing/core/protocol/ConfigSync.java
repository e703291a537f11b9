/*
 * Downloads the server configuration page by page and merges it into the on-disk config file.
 * fetchConfig starts a chain of getAppConfig calls that all share one StringBuilder. Each success
 * appends the decoded profile and stores the cursor id, then either requests the next page or, on
 * the last page, hands the joined text to saveConfig. saveConfig overlays the new keys on the
 * existing file, writes the result to a temp file, swaps it in and asks FxConfigManager to reload
 * its in-memory map. Errors end the chain without a callback.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.entity.ConfigResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.d.api.ConfigApi;
import com.zaltatro.common.d.signing.ConfigApiClient;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FileUtils2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class ConfigSync {

    public static void fetchConfig() {
        final StringBuilder builder = new StringBuilder();
        Retrofit kgRetrofit = ConfigApiClient.createRetrofit();
        // When no Retrofit instance can be created, the sync is skipped entirely.
        if (kgRetrofit != null) {
            final ConfigApi api = kgRetrofit.create(ConfigApi.class);
            fetchPage(api, builder);
        }
    }

    public static void fetchPage(final ConfigApi api, final StringBuilder builder) {
        api.getAppConfig().enqueue(new ResponseCallback<BaseResponse<ConfigResponse>>() {
            @Override
            public void onSuccess(BaseResponse<ConfigResponse> response) {
                // Pages are joined as plain text. saveConfig later parses the whole joined string
                // as one JSON object, and if that parse fails nothing is saved.
                builder.append(ConfigApiClient.decode(response.data.profile));
                ConfigApiClient.setCursorId(response.data.cursor_id);
                if (response.data.need_next_time) {
                    fetchPage(api, builder);
                } else {
                    saveConfig(builder.toString());
                }
            }

            @Override
            public void showError(int errorCode, String msg) {
            }
        });
    }

    /**
     * 保存配置到文件
     */
    private static boolean saveConfig(String config) {
        try {
            Log.e("z",config);
            File file = FxConfigManager.getInstance().getConfigFile();
            File tempFile = FxConfigManager.getInstance().getTempFile();
            // A temp file left from an earlier attempt is removed first.
            if (tempFile != null && tempFile.exists()) {
                FileUtils2.delete(tempFile.getPath());
            }
            // 保存替换文件前先读旧的配置文件
            String oldString = null;
            if (file != null && file.exists()) {
                StringBuilder buffer = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                do {
                    line = br.readLine();
                    if (line != null) {
                        buffer.append(line);
                    }
                } while (line != null);
                br.close();
                oldString = buffer.toString();
            }

            JSONObject jsonObject;
            // Keys from the new config overwrite same-named keys in the old file, and old keys
            // absent from the new config are kept. For example, old {a:1,b:2} plus new {b:3} gives
            // {a:1,b:3}.
            if (!TextUtils.isEmpty(oldString)) {
                jsonObject = new JSONObject(oldString);
                JSONObject newJsonObject = new JSONObject(config);
                Iterator iterator = newJsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    jsonObject.put(key, newJsonObject.get(key));
                }
            } else {
                jsonObject = new JSONObject(config);
            }

            // 记录 channelid
            jsonObject.put("channelid", String.valueOf(AppManager.getDelegateChannelId()));

            // The merged text goes to the temp file first and the old file is deleted only after
            // the write completes. A failure while writing therefore leaves the existing config
            // file in place.
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
            writer.write(jsonObject.toString());
            writer.close();
            if (file != null && file.exists()) {
                FileUtils2.delete(file.getPath());
            }
            // Only a successful rename triggers the in-memory reload and a true result. Any
            // exception or a failed rename returns false.
            if (tempFile.renameTo(file)) {
                FxConfigManager.getInstance().reloadCache();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
