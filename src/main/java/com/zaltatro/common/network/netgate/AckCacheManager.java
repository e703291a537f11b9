/*
 * Stores a JSON configuration cache in app-private files, one file per sub-cache name plus a
 * default file, and turns it into host-config and data entities. All file access goes through
 * readCache and saveCache, which serialize callers in this process on a shared monitor and across
 * processes with an exclusive file lock. readCache can fall back to the default file when the
 * named file is empty, and saveCache can write the same text to the default file as well.
 * updateCache uses both: it reads a named cache, compares versions of the supplied entities with
 * the cached ones, merges the newer entries into the JSON, and saves it. Separately, a "main-sub"
 * version pair per cache name is kept in SharedPreferences, and copyDefaultCache seeds the default
 * file from a raw resource.
 */
package com.zaltatro.common.network.netgate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.network.networkutils.NetworkLog;
import com.zaltatro.common.network.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AckCacheManager {
    /**
     * Static, so every instance shares one monitor. FileChannel.lock throws
     * OverlappingFileLockException if this JVM already holds an overlapping lock on the same file,
     * so in-process callers must be serialized before the file lock is taken.
     */
    private static final Object cacheLock = new Object();

    /**
     * The default file name is the prefix followed by "default", so a sub-cache passed as
     * "default" resolves to this same file.
     */
    private String getDefaultCacheName() {
        return AckCacheConfig.getInstance().getCachePrefix() + "default";
    }

    /**
     * Returns the bare prefix; callers append the sub-cache name to form a per-cache file name.
     */
    private String getCacheName() {
        return AckCacheConfig.getInstance().getCachePrefix();
    }
    
    /**
     * A null or empty subCache targets the default file. The channel is opened in "rw" mode, which
     * creates the file if it is missing. After the write, the lock is released and the channel is
     * closed; only then, when needSaveLocal is set, the method calls itself with null and false,
     * so the default file gets the same text. The false stops any further recursion. Re-entering
     * the synchronized block is allowed because Java monitors are reentrant.
     */
    private void saveCache(String subCache, String cache, boolean needSaveLocal) {
        synchronized (cacheLock) {
            FileChannel outChannel = null;
            FileLock fLock = null;
            try {
                if (NetworkLog.isDebugEnabled()) {
                    NetworkLog.debug("AckCacheManager", "saveAllCache networkName=" + subCache + ", useDefault=" + needSaveLocal);
                }
                Context context = AckCacheConfig.getInstance().getContext();
                File tag = null;
                if(!TextUtils.isEmpty(subCache)) {
                    tag = context.getFileStreamPath(getCacheName() + subCache);
                } else {
                    tag = context.getFileStreamPath(getDefaultCacheName());
                }
                outChannel = new RandomAccessFile(tag, "rw").getChannel();
                long tmp = SystemClock.elapsedRealtime();
                // 锁文件
                fLock = outChannel.lock();
                if (NetworkLog.isDebugEnabled()) {
                    NetworkLog.debug("AckCacheManager", "saveAllCache lock waste time=" + (SystemClock.elapsedRealtime() - tmp));
                }
                
                if (fLock != null) {
                    // Truncating first matters: without it, writing a shorter text would leave the
                    // tail of the older, longer content in the file and corrupt the JSON.
                    outChannel.truncate(0);
                    ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(cache);
                    outChannel.write(byteBuffer);
                }
            } catch (FileNotFoundException e) {
                NetworkLog.error(e);
            } catch (IOException e) {
                NetworkLog.error(e);
            } catch (RuntimeException e) {
                NetworkLog.error(e);
            } catch (Exception e) {
                NetworkLog.error(e);
            } finally {
                try {
                    if (fLock != null) {
                        if (NetworkLog.isDebugEnabled()) {
                            NetworkLog.debug("AckCacheManager", "saveAllCache lock release, useDefault=" + needSaveLocal);
                        }
                        // The lock is released before the channel is closed, and both steps run
                        // even when the write failed.
                        fLock.release();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                    
                } catch (IOException e) {
                    NetworkLog.error(e);
                }
                // This runs in finally, so the mirror into the default file is attempted even if
                // writing the named file threw.
                if(needSaveLocal) {
                    saveCache(null, cache, false);
                }
            }
        }
    }

    /**
     * Reads through readCache, which with loadLocal can fall back to the default file, then parses
     * two sections. Under "data", each value that is a JSON object becomes an AckDataEntity built
     * from its text. Under "url_host_map", an entry is kept only when its key is non-empty, its
     * value is an object and fromJson returns non-null. A missing section leaves the matching list
     * unassigned here. Malformed text is logged, and neither list is assigned.
     */
    public AckLoadResult loadAckConfig(String subCache, boolean loadLocal) {
        AckLoadResult result = new AckLoadResult();
        String cache = readCache(subCache, loadLocal);

        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject jso = new JSONObject(cache);
                JSONObject data = jso.optJSONObject("data");
                if (data != null) {
                    List<AckDataEntity> dataList = new ArrayList<AckDataEntity>();
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        JSONObject json = data.optJSONObject(iterator.next());
                        if (json != null) {
                            AckDataEntity entity = new AckDataEntity(json.toString());
                            dataList.add(entity);
                        }
                    }
                    result.dataList = dataList;
                }
                JSONObject hostsConfig = jso.optJSONObject("url_host_map");
                if (hostsConfig != null) {
                    List<AckHostConfigEntity> hostList = new ArrayList<AckHostConfigEntity>();

                    Iterator<String> keys = hostsConfig.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject json = hostsConfig.optJSONObject(key);
                        if (!TextUtils.isEmpty(key) && json != null) {
                            AckHostConfigEntity entity = AckHostConfigEntity.fromJson(json.toString());
                            if (entity != null) {
                                hostList.add(entity);
                            }
                        }
                    }
                    result.hostList = hostList;
                }

            } catch (JSONException e) {
                NetworkLog.error(e);
            }
        }

        return result;
    }

    /**
     * Picks the file the same way as saveCache. Because the file is opened in "rw" mode, reading a
     * cache that does not exist creates an empty file and yields "". The whole file is read into
     * one buffer of its current size and decoded as UTF-8 while the exclusive lock is held. Any
     * Exception or Error is logged and leaves the result null.
     */
    private String readCache(String subCache, boolean needReadLocal) {
        synchronized (cacheLock) {
            Context context = AckCacheConfig.getInstance().getContext();
            FileChannel outChannel = null;
            FileLock fLock = null;
            String cache = null;
            try {
                if (NetworkLog.isDebugEnabled()) {
                    NetworkLog.debug("AckCacheManager", " getAllCache networkName=" + subCache + ", useDefault=" + needReadLocal);
                }
                File tag = null;
                if(!TextUtils.isEmpty(subCache)) {
                    tag = context.getFileStreamPath(getCacheName() + subCache);
                } else {
                    tag = context.getFileStreamPath(getDefaultCacheName());
                }
                outChannel = new RandomAccessFile(tag, "rw").getChannel();
                
                // 锁文件
                fLock = outChannel.lock();
                if (fLock != null) {
                    long length = outChannel.size();
                    Charset charset = Charset.forName("UTF-8");
                    ByteBuffer tmp = ByteBuffer.allocate((int) length);
                    outChannel.read(tmp);
                    // flip moves the buffer from filling to draining; without it the decoder would
                    // start at the end of the data and produce an empty string.
                    tmp.flip();

                    cache = charset.decode(tmp).toString();
                } else {
                    if (NetworkLog.isDebugEnabled()) {
                        NetworkLog.debug("AckCacheManager", "getAllCache ack file lock");
                    }
                    throw new IOException(" ack file lock ");
                }
            } catch (Exception e) {
                NetworkLog.error(e);
            } catch (Error e) {
                NetworkLog.error(e);
            } finally {
                try {
                    if (fLock != null) {
                        if (NetworkLog.isDebugEnabled()) {
                            NetworkLog.debug("AckCacheManager", "getAllCache release lock, useDefault=" + needReadLocal);
                        }
                        fLock.release();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (IOException e) {
                    NetworkLog.error(e);
                }
                // Example: a first read of sub-cache "x" creates an empty file and gets "". With
                // needReadLocal set, the default file is then read with false, so the fallback
                // goes only one level deep.
                if (needReadLocal && TextUtils.isEmpty(cache)) {
                    cache = readCache(null, false);
                }
            }

            return cache;
        }
    }

    /**
     * Produces exactly one entity per requested id, in the order of ids. An id with no object
     * under "data" becomes an AckDataEntity built from "", and duplicate ids give duplicate
     * entities. A null jso, null ids or empty ids give an empty list.
     */
    public List<AckDataEntity> buildDataEntitiesByIds(JSONObject jso, int[] ids) {
        List<AckDataEntity> dataList = new ArrayList<AckDataEntity>();
        if (jso != null && ids != null && ids.length > 0) {
            JSONObject data = jso.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            for (int i = 0; i < ids.length; i++) {
                JSONObject json = data.optJSONObject(String.valueOf(ids[i]));
                    String des = json == null ? "" : json.toString();
                    AckDataEntity entity = new AckDataEntity(des);
                    dataList.add(entity);
            }
        }

        return dataList;
    }

    /**
     * data is the text of the whole "data" object. It is parsed again and the entry for dataId is
     * taken. The method returns "" for empty input, a missing id, a non-object entry or
     * unparseable text.
     */
    private String extractDataItem(String data, int dataId) {
        String cacheStr = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject itemObj = new JSONObject(data);
                itemObj = itemObj.optJSONObject(String.valueOf(dataId));
                if (itemObj != null) {
                    cacheStr = itemObj.toString();
                }
            } catch (JSONException e) {
                NetworkLog.error(e);
            }
        }
        return cacheStr;
    }
    
    /**
     * Returns null when there is no cached host object. Otherwise it lists cached hosts whose
     * value is an object and whose key is not in hostExlude. computeHostUpdates passes the hosts
     * it just marked as updated, so the result holds the cached hosts that stay unchanged.
     */
    private List<AckHostConfigEntity> parseHostsExcluding(JSONObject cacheJson, List<String> hostExlude) {
        if(cacheJson == null) {
            return null;
        }
        List<AckHostConfigEntity> hostList = new ArrayList<AckHostConfigEntity>();
        Iterator<String> keys = cacheJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject json = cacheJson.optJSONObject(key);
            if (json != null) {
                if(hostExlude == null || !hostExlude.contains(key)) {
                    AckHostConfigEntity entity = AckHostConfigEntity.fromJson(json.toString());
                    if (entity != null) {
                        hostList.add(entity);
                    }
                }
            } 
        }
        return hostList;
    }

    /**
     * Takes "data" with optString, which turns the object into its JSON text, and extractDataItem
     * parses that text again to find dataId. The result is null when the file is empty, has no
     * "data", or lacks the id.
     */
    public AckDataEntity loadDataEntity(int dataId, String name, boolean loadLocal) {
        String result = readCache(name, loadLocal);
        AckDataEntity entity = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jso = new JSONObject(result);
                String data = jso.optString("data");
                if(!TextUtils.isEmpty(data)) {
                    String json = extractDataItem(data, dataId);
                    if (!TextUtils.isEmpty(json)) {
                        entity = new AckDataEntity(json);
                    }
                }
            }
        } catch (JSONException e) {
            NetworkLog.error(e);
        }
        return entity;
    }

    /**
     * Unlike parseHostsExcluding, this does not skip non-object values: optString turns every
     * value into text for the entity. Keys are compared as integers, so Integer.valueOf is applied
     * to every key whenever an exclusion list is given.
     */
    private List<AckDataEntity> parseDataExcluding(JSONObject data, List<Integer> dataIdExlude) {
        if(data == null) {
            return null;
        }
        List<AckDataEntity> dataList = new ArrayList<AckDataEntity>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if(dataIdExlude != null && dataIdExlude.contains(Integer.valueOf(key))) {
                continue;
            }
            AckDataEntity entity = new AckDataEntity(data.optString(key));
            dataList.add(entity);
        }
        return dataList;
    }
    
    /**
     * cacheJson here is the cached "url_host_map" object, not the whole cache. With needUpdate,
     * every local host counts as updated. Otherwise a host counts only when its version is
     * positive and greater than the cached one, where a missing entry reads as -1. Examples: local
     * 3 against cached 2 is updated; local 0 against a missing entry is not. A null hostUpdates
     * skips the loop entirely, yet stats still receives the cached host list.
     */
    public void computeHostUpdates(JSONObject cacheJson, List<AckHostConfigEntity> localHostList, boolean needUpdate, List<AckHostConfigEntity> hostUpdates, AckUpdateStatEntity stats) {
        List<String> hostsHasUpdate = new ArrayList<String>();
        if(localHostList != null && hostUpdates != null) {
            int size = localHostList.size();
            AckHostConfigEntity localHost = null;
            for(int i=0; i<size; i++) {
                localHost = localHostList.get(i);
                boolean hasUpdate = false;
                if(needUpdate) {
                    hostUpdates.add(localHost);
                    hasUpdate = true;
                } else {
                    int localVersion = -1;
                    if (cacheJson != null) {
                        JSONObject itemObject = cacheJson.optJSONObject(localHost.host);
                        localVersion = getVersion(itemObject);
                    }

                    if (localHost.version > 0 && localHost.version > localVersion) {
                        hostUpdates.add(localHost);
                        hasUpdate = true;
                    }
                }
                // Updated hosts are collected only when stats exists, because their only use is
                // the exclusion list for stats.setHostList below.
                if (stats != null) {
                    AckHostConfigEntity cacheEntity = cacheJson == null ? null : AckHostConfigEntity
                            .fromJson(cacheJson.optString(localHost.host));
                    stats.addHostStat(cacheEntity, hasUpdate ? localHost : null);
                    if (hasUpdate) {
                        hostsHasUpdate.add(localHost.host);
                    }
                }
            }
        }
        if (stats != null) {
            stats.setHostList(parseHostsExcluding(cacheJson, hostsHasUpdate));
        }
    }

    /**
     * Follows the same rules as computeHostUpdates, with cached entries keyed by the decimal text
     * of each id. For stats, a missing cached entry becomes an AckDataEntity built from "" rather
     * than null, because optString returns "".
     */
    public void computeDataUpdates(JSONObject cacheJson, List<AckDataEntity> localDataList, boolean needUpdate, List<AckDataEntity> dataUpdates, AckUpdateStatEntity stats) {
        List<Integer> idsHasUpdate = new ArrayList<Integer>();
        if(localDataList != null && dataUpdates != null) {
            int size = localDataList.size();
            AckDataEntity localDataEntity = null;
            for(int i=0; i<size;i++) {
                localDataEntity = localDataList.get(i);
                boolean hasUpdate = false;
                if (needUpdate) {
                    dataUpdates.add(localDataEntity);
                    hasUpdate = true;
                } else {
                    localDataEntity = localDataList.get(i);
                    int localVersion = -1;
                    if (cacheJson != null) {
                        JSONObject itemObject = cacheJson.optJSONObject(String.valueOf(localDataEntity.id));
                        localVersion = getVersion(itemObject);
                    }
                    if (localDataEntity.version > 0 && localDataEntity.version > localVersion) {
                        dataUpdates.add(localDataEntity);
                        hasUpdate = true;
                    }
                }
                if (stats != null) {
                    AckDataEntity cacheEntity = cacheJson == null ? null : new AckDataEntity(
                            cacheJson.optString(String.valueOf(localDataEntity.id)));
                    stats.addDataStat(cacheEntity, hasUpdate ? localDataEntity : null);
                    if (hasUpdate) {
                        idsHasUpdate.add(localDataEntity.id);
                    }
                }
            }
        }
        if(stats != null) {
            stats.setDataList(parseDataExcluding(cacheJson, idsHasUpdate));
        }
    }

    /**
     * A stored number or numeric string reaches Integer.valueOf through its text form, so 5 and
     * "5" both give 5. A missing key or an empty string gives -1. A non-numeric string throws
     * NumberFormatException to the caller; in updateCache that exception is logged and the save is
     * skipped.
     */
    private int getVersion(JSONObject json) {
        int version = -1;
        if (json != null) {
            String tmp = json.optString("version");
            if (TextUtils.isEmpty(tmp)) {
                version = json.optInt("version", -1);
            } else {
                version = Integer.valueOf(tmp);
            }
        }

        return version;
    }
    
    /**
     * Appends to the caller's lists, which must be non-null whenever cache is non-empty. Data
     * entries follow dataIds, so an id with no cached entry still contributes a placeholder
     * entity.
     */
    public void parseCache(String cache, int[] dataIds, List<AckHostConfigEntity> hostList, List<AckDataEntity> dataList) {
        try {
            if (!TextUtils.isEmpty(cache)) {
                JSONObject jso = new JSONObject(cache);
                hostList.addAll(parseHostList(jso));
                dataList.addAll(buildDataEntitiesByIds(jso, dataIds));
            }
        } catch (JSONException e) {
            NetworkLog.error(e);
        }
    }

    /**
     * Uses the same filter as loadAckConfig: non-empty key, object value and non-null fromJson
     * result. A null jso or a missing section gives an empty list.
     */
    public List<AckHostConfigEntity> parseHostList(JSONObject jso) {
        List<AckHostConfigEntity> hostList = new ArrayList<AckHostConfigEntity>();
        if (jso != null) {
            JSONObject hostsConfig = jso.optJSONObject("url_host_map");
            if (hostsConfig != null) {
                Iterator<String> keys = hostsConfig.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject json = hostsConfig.optJSONObject(key);
                    if (!TextUtils.isEmpty(key) && json != null) {
                        AckHostConfigEntity entity = AckHostConfigEntity.fromJson(json.toString());
                        if (entity != null) {
                            hostList.add(entity);
                        }
                    }
                }
            }
        }
        return hostList;
    }
    

    /**
     * Keyed by the "url_host_map" key rather than by any field inside the entity. Empty or
     * malformed text gives an empty map after logging.
     */
    public Map<String, AckHostConfigEntity> parseHostMap(String cache) {
        Map<String, AckHostConfigEntity> hostMap = new HashMap<String, AckHostConfigEntity>();
        
        try {
            if (!TextUtils.isEmpty(cache)) {
                JSONObject jso = new JSONObject(cache);
                JSONObject hostsConfig = jso.optJSONObject("url_host_map");
                if (hostsConfig != null) {
                    Iterator<String> keys = hostsConfig.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject json = hostsConfig.optJSONObject(key);
                        if (!TextUtils.isEmpty(key) && json != null) {
                            AckHostConfigEntity entity = AckHostConfigEntity.fromJson(json.toString());
                            if (entity != null) {
                                hostMap.put(key, entity);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            NetworkLog.error(e);
        }
        
        return hostMap;
    }

    /**
     * Order follows HashMap iteration, not the order in the file.
     */
    public List<AckHostConfigEntity> loadHostList(String name, boolean loadLocal) {
        String result = readCache(name, loadLocal);
        List<AckHostConfigEntity> hostList = new ArrayList<AckHostConfigEntity>();
        Map<String, AckHostConfigEntity> hostMap = parseHostMap(result);
        hostList.addAll(hostMap.values());
        return hostList;
    }

    /**
     * hostMap is filled only when it is non-null and empty, so a caller's pre-filled map is left
     * untouched. A host whose value is not an object gets -1. mainVersions is overwritten in place
     * index by index, and only when both arrays have the same length. A missing data id gets 1,
     * not -1. Example: ids {10,20} with data {"10":{"version":4}} give {4,1}.
     */
    public void parseVersions(String cache, int[] mainDataIds, int[] mainVersions, Map<String, Integer> hostMap) {
        try {
            JSONObject jso = null;
            if (!TextUtils.isEmpty(cache)) {
                jso = new JSONObject(cache);
            } else {
                jso = new JSONObject();
            }
            JSONObject hostsConfig = jso.optJSONObject("url_host_map");
            if (hostsConfig != null && hostMap != null && hostMap.size() == 0) {
                Iterator<String> keys = hostsConfig.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject json = hostsConfig.optJSONObject(key);
                    if (!TextUtils.isEmpty(key)) {
                        int version = -1;
                        if (json != null) {
                            version = json.optInt("version", -1);
                        }
                        hostMap.put(key, version);
                    }
                }
            }

            JSONObject data = jso.optJSONObject("data");
            if (mainDataIds != null && mainVersions != null && mainDataIds.length == mainVersions.length) {
                if (data == null) {
                    data = new JSONObject();
                }
                for (int i = 0; i < mainDataIds.length; i++) {
                    JSONObject json = data.optJSONObject(String.valueOf(mainDataIds[i]));
                    int version = 1;
                    if (json != null) {
                        version = json.optInt("version", 1);
                    }
                    mainVersions[i] = version;
                }
            }
        } catch (JSONException e) {
            NetworkLog.error(e);
        }
    }

    public void loadVersions(int[] mainDataIds, int[] mainVersions, Map<String, Integer> hostMap, String name) {
        // Reads only the named file; false disables the fallback to the default file.
        String cache = readCache(name, false);
        parseVersions(cache, mainDataIds, mainVersions, hostMap);
    }

    /**
     * Reads the named file only, without fallback. It creates missing "url_host_map" and "data"
     * sections, then computes the host and data updates before merging anything. The stats
     * therefore reflect the cache as it was before this call. Updated entries overwrite the cached
     * ones by host or id key, and the result is saved with needSaveLocal true, so the default file
     * ends up with this sub-cache's content too. An exception anywhere before saveCache leaves
     * both files unchanged.
     */
    public void updateCache(List<AckHostConfigEntity> localHostList, List<AckDataEntity> localDataList, String subCache, boolean needUpdate,
            List<AckHostConfigEntity> hostUpdates, List<AckDataEntity> dataUpdates, AckUpdateStatEntity stats) {
        try {
            String cacheStr = readCache(subCache, false);
            JSONObject jso = null;
            if (!TextUtils.isEmpty(cacheStr)) {
                jso = new JSONObject(cacheStr);
            } else {
                jso = new JSONObject();
            }
            
            JSONObject hostsConfig = jso.optJSONObject("url_host_map");
            if (hostsConfig == null) {
                hostsConfig = new JSONObject();
                jso.put("url_host_map", hostsConfig);
            }
            
            List<AckHostConfigEntity> localHostUpdates = new ArrayList<AckHostConfigEntity>();
            computeHostUpdates(hostsConfig, localHostList, needUpdate, localHostUpdates, stats);
            
            JSONObject data = jso.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
                jso.put("data", data);
            }

            List<AckDataEntity> localDataUpdates = new ArrayList<AckDataEntity>();
            computeDataUpdates(data, localDataList, needUpdate, localDataUpdates, stats);
                
            // The caller's lists are extended before the JSON puts run, so a failure during the
            // puts leaves the entries in the lists but not on disk.
            hostUpdates.addAll(localHostUpdates);
            for (int i = 0; i < localHostUpdates.size(); i++) {
                AckHostConfigEntity host = localHostUpdates.get(i);
                hostsConfig.put(host.host, new JSONObject(host.toJson()));
            }

            dataUpdates.addAll(localDataUpdates);
            for (int i = 0; i < localDataUpdates.size(); i++) {
                AckDataEntity dataEntity = localDataUpdates.get(i);
                data.put(String.valueOf(dataEntity.id), new JSONObject(dataEntity.toJson()));
            }

            saveCache(subCache, jso.toString(), true);
        } catch (JSONException ex) {
            NetworkLog.error(ex);
        } catch (Exception e) {
            NetworkLog.error(e);
        }
    }
    
    /**
     * loadVersion returns null for an empty name and an empty array when nothing valid is stored,
     * so only a two-element result sets the version fields. The cache is read with fallback to the
     * default file, and data entities follow mainDataIds.
     */
    public AckUpdateStatEntity loadUpdateStat(String subCache, int[] mainDataIds) {
        AckUpdateStatEntity stats = new AckUpdateStatEntity();
        
        int[] oldVersions = loadVersion(subCache);
        if (oldVersions != null && oldVersions.length == 2) {
            stats.mainVersion = oldVersions[0];
            stats.subVersion = oldVersions[1];
        }
        
        String cacheStr = readCache(subCache, true);

        List<AckHostConfigEntity> hostList = new ArrayList<AckHostConfigEntity>();
        List<AckDataEntity> dataList = new ArrayList<AckDataEntity>();
        parseCache(cacheStr, mainDataIds, hostList, dataList);
        stats.setHostList(hostList);
        stats.setDataList(dataList);
        
        return stats;
    }

    
    /**
     * Acts only when the default file does not yet exist, so content already written to it is
     * never replaced by the resource. A resource id of zero or below means no seed is copied.
     */
    public void copyDefaultCache() {
        Context context = AckCacheConfig.getInstance().getContext();
        File cache = context.getFileStreamPath(getDefaultCacheName());
        if (cache == null || !cache.exists()) {
            Resources resources = context.getResources();
            try {
                int defultCacheId = AckCacheConfig.getInstance().getDefaultCacheResId();
                if(defultCacheId > 0) {
                    InputStream ins = resources.openRawResource(defultCacheId);
                    FileOutputStream fos = context.openFileOutput(getDefaultCacheName(), Context.MODE_PRIVATE);
                    if (ins != null && fos != null) {
                        StreamUtils.copy(ins, fos);
                    }
                    if(fos != null) {
                        fos.close();
                    }
                    if(ins != null) {
                        ins.close();
                    }
                }
            } catch (FileNotFoundException e) {
                NetworkLog.error(e);
            } catch (IOException e) {
                NetworkLog.error(e);
            } catch (Exception e) {
                NetworkLog.error(e);
            }
            if(NetworkLog.isDebugEnabled()) {
                NetworkLog.debug("BLUE", "ackManager-default copied");
            }
        }
    }

    /**
     * Stores the pair as text, for example 3 and 7 become "3-7". An empty cacheName is ignored,
     * and commit writes synchronously.
     */
    public void saveVersion(String cacheName, int mainVersion, int subVersion) {
        if(TextUtils.isEmpty(cacheName)) {
            return;
        }
        Context context = AckCacheConfig.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences(AckCacheConfig.getInstance().getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(cacheName, mainVersion + "-" + subVersion);
        editor.commit();
    }
    
    /**
     * Returns null for an empty name. It returns an empty array when there is no entry, no dash,
     * or not exactly two parts after splitting. A negative value breaks the format: "-1-2" splits
     * into "", "1" and "2", giving three parts and an empty array. A non-numeric part is logged
     * and leaves zeros, so "3-x" gives {3,0}.
     */
    public int[] loadVersion(String cacheName) {
if(TextUtils.isEmpty(cacheName)) {            return null;
        }
        int[] version = new int[]{};
        Context context = AckCacheConfig.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences(AckCacheConfig.getInstance().getPrefsName(), Context.MODE_PRIVATE);
        String versionStr = sp.getString(cacheName, null);
        if(!TextUtils.isEmpty(versionStr) && versionStr.contains("-")) {
            String[] versions = versionStr.split("-");
            if(versions != null && versions.length == 2) {
                version = new int[2];
                try {
                    version[0] = Integer.valueOf(versions[0]);
                    version[1] = Integer.valueOf(versions[1]);
                } catch (NumberFormatException e) {
                    NetworkLog.error(e);
                }
            }
        }
        return version;
    }
}
