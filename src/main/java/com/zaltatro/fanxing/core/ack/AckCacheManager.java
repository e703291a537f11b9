/*
 * Keeps one in-memory JSON cache of host configs and versioned data entries for a single network
 * name, and stores it in app-private files named "ack-" plus that name. Each public method first
 * checks whether the loaded object belongs to the requested network and, if not, replaces it from
 * disk, so calls for different networks swap the one cached object back and forth. update compares
 * incoming versions with the cached ones and, when anything is newer, rewrites both the
 * per-network file and "ack-default". copyDefaultCache seeds "ack-default" from a bundled raw
 * resource. loadJson falls back to that default file when a network has no file of its own and the
 * caller is refreshing the server cache.
 */
package com.zaltatro.fanxing.core.ack;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.ack.entity.AckDataEntry;
import com.zaltatro.fanxing.core.ack.entity.AckIspRequest;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.ack.util.StreamUtils;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AckCacheManager {
    /**
     * The JSON currently loaded: "network" holds the name it was loaded under, "url_host_map" maps
     * host names to config objects, and "data" maps entry ids, as decimal strings, to entry
     * objects. It is null until the first load.
     */
    private JSONObject cache;

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization runs that only once.
     */
    private static class SingletonHolder {
        private static final AckCacheManager INSTANCE = new AckCacheManager();
    }

    public static AckCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns early when "ack-default" already exists, so a default file that update has rewritten
     * is never replaced by the bundled copy. Copy errors are printed and swallowed, and the log
     * line after the finally block runs even when copying failed.
     */
    public void copyDefaultCache() {
        Context context = AppManager.getApplication();
        File cache = context.getFileStreamPath("ack-default");
        if (cache != null && cache.exists()) {
            return;
        }
        Resources resources = context.getResources();
        InputStream rawInput = null;
        FileOutputStream cacheOutput = null;
        try {
            rawInput = resources.openRawResource(R.raw.d);
            // Mode 0 is Context.MODE_PRIVATE, which truncates any existing file.
            cacheOutput = context.openFileOutput("ack-default", 0);
            if (rawInput != null && cacheOutput != null) {
                StreamUtils.copyStream(rawInput, cacheOutput);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cacheOutput != null) {
                try {
                    cacheOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (rawInput != null) {
                try {
                    rawInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        FxLogger.info("AckCacheManager", "ackManager-default copied");
    }

    /**
     * The toUpdate lists are optional out-parameters: when given, every entry chosen for writing
     * is appended to them, and entries already in them are written too. An entry is chosen when
     * its section is missing, when isForceUpdate is set, or when its cached version is lower than
     * the incoming one.
     */
    public void update(String network, List<DnsHostConfig> hostsConfig, List<AckDataEntry> dataEntries, boolean isForceUpdate, List<DnsHostConfig> toUpdateHostsConfig, List<AckDataEntry> toUpdateDataEntries) {
        // Reloads only when the cached object belongs to another network; the result may be an
        // empty object, and missing sections are then created below.
        if (!isSameNetwork(network)) {
            this.cache = loadJson(network, false);
        }
        List<DnsHostConfig> pendingHostsConfig = toUpdateHostsConfig == null ? new ArrayList<>() : toUpdateHostsConfig;
        JSONObject jsonHostMap = this.cache.optJSONObject("url_host_map");
        if (hostsConfig != null && !hostsConfig.isEmpty()) {
            // The new map is attached to the cache before anything is added, so later puts into
            // jsonHostMap land in the object that gets serialized.
            if (jsonHostMap == null) {
                jsonHostMap = new JSONObject();
                try {
                    this.cache.put("url_host_map", jsonHostMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pendingHostsConfig.addAll(hostsConfig);
            } else if (isForceUpdate) {
                pendingHostsConfig.addAll(hostsConfig);
            } else {
                for (DnsHostConfig config : hostsConfig) {
                    JSONObject subJsonObject = jsonHostMap.optJSONObject(config.host);
                    // Example: a host not in the map keeps -1, so an incoming version 0 is
                    // written; a cached entry with no "version" key reads as 0 through optInt, so
                    // an incoming 0 is skipped and an incoming 1 is written.
                    int version = -1;
                    if (subJsonObject != null) {
                        version = subJsonObject.optInt("version");
                    }
                    if (version < config.version) {
                        pendingHostsConfig.add(config);
                    }
                }
            }
        }
        List<AckDataEntry> pendingDataEntries = toUpdateDataEntries == null ? new ArrayList<>() : toUpdateDataEntries;
        JSONObject jsonDataMap = this.cache.optJSONObject("data");
        if (dataEntries != null && !dataEntries.isEmpty()) {
            if (jsonDataMap == null) {
                jsonDataMap = new JSONObject();
                try {
                    this.cache.put("data", jsonDataMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pendingDataEntries.addAll(dataEntries);
            } else if (isForceUpdate) {
                pendingDataEntries.addAll(dataEntries);
            } else {
                for (AckDataEntry entry : dataEntries) {
                    // Ids are looked up by their decimal string because JSON keys are strings;
                    // fillVersions and getDataMap use the same key form.
                    JSONObject subJsonObject = jsonDataMap.optJSONObject(String.valueOf(entry.id));
                    int version = -1;
                    if (subJsonObject != null) {
                        version = subJsonObject.optInt("version");
                    }
                    if (version < entry.version) {
                        pendingDataEntries.add(entry);
                    }
                }
            }
        }
        // Nothing newer and nothing supplied by the caller: the method returns without touching
        // disk.
        if (pendingHostsConfig.isEmpty() && pendingDataEntries.isEmpty()) {
            return;
        }
        FileOutputStream fosNetworkCache = null;
        FileOutputStream fosDefaultCache = null;
        BufferedWriter bwNetworkCache = null;
        BufferedWriter bwDefaultCache = null;
        try {
            for (DnsHostConfig config : pendingHostsConfig) {
                // toJson output is parsed back into a JSONObject so the stored value is a nested
                // object rather than a quoted string.
                jsonHostMap.put(config.host, new JSONObject(config.toJson()));
            }
            for (AckDataEntry entry : pendingDataEntries) {
                jsonDataMap.put(String.valueOf(entry.id), new JSONObject(entry.toJson()));
            }
            Context context = AppManager.getApplication();
            // The cache is written both to the per-network file and to the default file
            fosNetworkCache = context.openFileOutput("ack-" + network.replaceAll(File.separator, "-"), 0);
            bwNetworkCache = new BufferedWriter(new OutputStreamWriter(fosNetworkCache, StandardCharsets.UTF_8));
            // The whole cache is serialized, including whatever "network" key it carries, so the
            // default file also records that name.
            bwNetworkCache.write(this.cache.toString());
            bwNetworkCache.flush();
            fosDefaultCache = context.openFileOutput("ack-default", 0);
            bwDefaultCache = new BufferedWriter(new OutputStreamWriter(fosDefaultCache, StandardCharsets.UTF_8));
            bwDefaultCache.write(this.cache.toString());
            bwDefaultCache.flush();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try block, so one failing close does not stop the others from
            // running.
            if (fosNetworkCache != null) {
                try {
                    fosNetworkCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fosDefaultCache != null) {
                try {
                    fosDefaultCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bwNetworkCache != null) {
                try {
                    bwNetworkCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bwDefaultCache != null) {
                try {
                    bwDefaultCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * optString returns an empty string when the key is missing, so a cache loaded without a
     * "network" key never matches and is reloaded on the next call.
     */
    private boolean isSameNetwork(String network) {
        if (this.cache == null) {
            return false;
        }
        String networkName = this.cache.optString("network");
        return networkName != null && networkName.equals(network);
    }

    /**
     * Reads the file line by line, adding the newlines back, parses it, and stamps it with the
     * separator-replaced network name so isSameNetwork can recognize it. Any failure yields an
     * empty, unstamped object, unless the file is missing and isUpdatingServerCache is set, in
     * which case the default file is loaded instead.
     */
    private JSONObject loadJson(String network, boolean isUpdatingServerCache) {
        JSONObject json = new JSONObject();
        Context context = AppManager.getApplication();
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            String networkName = network.replaceAll(File.separator, "-");
            fis = context.openFileInput("ack-" + networkName);
            br = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                sb.append("\n");
            }
            json = new JSONObject(sb.toString());
            json.put("network", networkName);
        } catch (FileNotFoundException e) {
            // The default file is only read on this path when the caller is refreshing the server
            // cache.
            if (isUpdatingServerCache) {
                FxLogger.info("AckCacheManager", "no specific cache file for this network name, using default cache file.");
                // The recursive call passes false, so a missing default file ends the chain with
                // an empty object. A successful load here is stamped "default", not with the
                // requested network.
                json = loadJson("default", false);
            }
            e.printStackTrace();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Writes into the request the cached version of every host, and of each port the request
     * already lists. Ports are left untouched when the cache has no "data" section at all.
     */
    public void fillVersions(AckIspRequest request) {
        String network = request.getDomain();
        if (!isSameNetwork(network)) {
            this.cache = loadJson(network, false);
        }
        JSONObject jsonHostMap = this.cache.optJSONObject("url_host_map");
        if (jsonHostMap != null) {
            Iterator<String> iterator = jsonHostMap.keys();
            while (iterator.hasNext()) {
                String host = iterator.next();
                JSONObject subJsonObject = jsonHostMap.optJSONObject(host);
                // Empty host keys are skipped; a host whose value is not an object, or has no
                // version, reports -1.
                if (!TextUtils.isEmpty(host)) {
                    request.putParam(host, subJsonObject != null ? subJsonObject.optInt("version", -1) : -1);
                }
            }
        }
        JSONObject jsonDataMap = this.cache.optJSONObject("data");
        if (jsonDataMap != null) {
            SparseIntArray ports = request.getPorts();
            for (int i = 0; i < ports.size(); i++) {
                int key = ports.keyAt(i);
                JSONObject subJsonObject = jsonDataMap.optJSONObject(String.valueOf(key));
                // A port with no cached entry reports 1, while a cached entry lacking "version"
                // reports 0, because optInt without a fallback defaults to 0.
                request.putPort(key, subJsonObject != null ? subJsonObject.optInt("version") : 1);
            }
        }
    }

    /**
     * Returns null when the cache has no "data" section. Otherwise it maps each requested port
     * that has a cached entry to that entry's JSON text; ports without one are left out, so the
     * map can be empty.
     */
    public Map<Integer, String> getDataMap(AckIspRequest request, boolean isUpdatingServerCache) {
        String network = request.getDomain();
        if (!isSameNetwork(network)) {
            this.cache = loadJson(network, isUpdatingServerCache);
        }
        Map<Integer, String> configMap = null;
        JSONObject jsonDataMap = this.cache.optJSONObject("data");
        if (jsonDataMap != null) {
            configMap = new HashMap<>();
            SparseIntArray ports = request.getPorts();
            for (int i = 0; i < ports.size(); i++) {
                int key = ports.keyAt(i);
                JSONObject subJsonObject = jsonDataMap.optJSONObject(String.valueOf(key));
                if (subJsonObject != null) {
                    configMap.put(key, subJsonObject.toString());
                }
            }
        }
        return configMap;
    }

    /**
     * Rebuilds DnsHostConfig objects from the cached host map, and returns null when there is no
     * map. Hosts with empty keys or non-object values are skipped, a missing version becomes -1,
     * and a missing "url_hosts" array gives an empty list.
     */
    public List<DnsHostConfig> getHostConfigs(AckIspRequest request, boolean isUpdatingServerCache) {
        String network = request.getDomain();
        if (!isSameNetwork(network)) {
            this.cache = loadJson(network, isUpdatingServerCache);
        }
        List<DnsHostConfig> configs = null;
        JSONObject jsonHostMap = this.cache.optJSONObject("url_host_map");
        if (jsonHostMap != null) {
            List<DnsHostConfig> hostConfigs = new ArrayList<>();
            Iterator<String> iterator = jsonHostMap.keys();
            while (iterator.hasNext()) {
                String host = iterator.next();
                JSONObject subJsonObject = jsonHostMap.optJSONObject(host);
                if (!TextUtils.isEmpty(host) && subJsonObject != null) {
                    int version = subJsonObject.optInt("version", -1);
                    JSONArray jsonUrlHosts = subJsonObject.optJSONArray("url_hosts");
                    List<String> urlHosts = new ArrayList<>();
                    if (jsonUrlHosts != null) {
                        for (int j = 0; j < jsonUrlHosts.length(); j++) {
                            String urlHost = jsonUrlHosts.optString(j);
                            // Empty strings in "url_hosts" are dropped, and so are non-string
                            // items that optString turns into empty strings.
                            if (!TextUtils.isEmpty(urlHost)) {
                                urlHosts.add(urlHost);
                            }
                        }
                    }
                    hostConfigs.add(new DnsHostConfig(host, version, urlHosts));
                }
            }
            configs = hostConfigs;
        }
        return configs;
    }
}
