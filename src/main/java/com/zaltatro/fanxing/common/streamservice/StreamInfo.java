/*
 * Describes one live stream as parsed from a JSON object: its name, status, token age and address
 * lists for the rtmp, httpflv, hls and p2p protocols. The streamType given at parse time picks
 * which list nextStreamSrc reads, and a shared index cursor walks that list one address per call
 * until rewind resets it. equals compares the server sid and the first address of the chosen list.
 * isExpire compares the clock with an expire time that only setExpire fills in.
 */
package com.zaltatro.fanxing.common.streamservice;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流信息
 */

public class StreamInfo implements BaseEntity {

    private String stream; // 流名
    private int status; // 流状态
    private List<String> rtmp; // rtmp线路
    private List<String> httpflv; // httpflv线路
    private List<String> hls; // hls线路
    private List<String> p2p; // p2p线路
    private int sid = 0; // 服务器sid
    private int psid;
    /**
     * The default of 60 holds only for objects built without newInstance, which always overwrites
     * it.
     */
    private long age = 60;
    private long expire; // token失效时间
    private int streamType; // 流类型

    /**
     * Starts at 0 and is advanced only by nextStreamSrc.
     */
    private int index; // 轮询索引
    private List<String> candidateSrc; // 保存流地址的线路多组
    private String mCurrentSource; // 当前直播流地址
    public static final int SOURCE_SINGLE = 0; //取的rtmp,httpflv,hls,p2p流中单一的地址
    public static final int SOURCE_BATCH = 1; //取的rtmp,httpflv,hls,p2p流中批量地址
    private int roomId;

    /**
     * 静态直播流的布局类型
     * 1:左右布局, 2:上下布局
     */
    private int layout;
    public static final int LIVE_STREAM_TYPE_HORIZONTAL = 1;
    public static final int LIVE_STREAM_TYPE_VERTICAL = 2;

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getStream() {
        return stream;
    }

    public int getStatus() {
        return status;
    }

    public int getSid() {
        return sid;
    }

    public StreamInfo() {
    }

    /**
     * @param object     json对象
     * @param streamType 流类型
     * @param method     0:单一拉取 1:批量拉取直播流
     */
    public static StreamInfo newInstance(JSONObject object, int streamType, int method) {
        if (object != null) {
            StreamInfo info = new StreamInfo();
            info.streamType = streamType;
            info.stream = object.optString("stream");
            info.status = object.optInt("status");
            info.sid = object.optInt("sid", 0);
            info.psid = object.optInt("psid", 0);
            // Batch responses carry the value under tokenAge and single ones under age; optInt
            // yields 0 when the key is missing.
            info.age = object.optInt(method == StreamInfo.SOURCE_BATCH ? "tokenAge" : "age");
            info.layout = object.optInt("layout");
            info.roomId = object.optInt("roomId");

            JSONArray jRtmp = object.optJSONArray("rtmp");
            JSONArray jHttpflv = object.optJSONArray("httpflv");
            JSONArray jHls = object.optJSONArray("hls");
            JSONArray jP2p = object.optJSONArray("p2p");
            // A missing array leaves the list null, which nextStreamSrc treats the same as an
            // empty list.
            if (jRtmp != null) {
                info.rtmp = new ArrayList<>(jRtmp.length());
                jsonArray2List(info.rtmp, jRtmp);
            }
            if (jHttpflv != null) {
                info.httpflv = new ArrayList<>(jHttpflv.length());
                jsonArray2List(info.httpflv, jHttpflv);
            }
            if (jHls != null) {
                info.hls = new ArrayList<>(jHls.length());
                jsonArray2List(info.hls, jHls);
            }
            if (jP2p != null) {
                info.p2p = new ArrayList<>(jP2p.length());
                jsonArray2List(info.p2p, jP2p);
            }
            return info;
        }
        return null;
    }

    /**
     * Uses method 0, the single-pull key names.
     */
    public static StreamInfo newInstance(JSONObject object, int streamType) {
        return newInstance(object, streamType, 0);
    }


    /**
     * Only non-empty strings are copied, so the list can be shorter than the JSON array.
     */
    private static void jsonArray2List(List<String> lineAddrs, JSONArray array) {
        if (lineAddrs == null || array == null) {
            return;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            String addr = array.optString(i);
            if (!TextUtils.isEmpty(addr)) {
                lineAddrs.add(addr);
            }
        }
    }

    /**
     * 获取下一个流地址
     */
    public String nextStreamSrc() {
        String res = null;
        // Types 1 to 4 select rtmp, httpflv, hls and p2p; any other type leaves no candidates and
        // every call returns null.
        if (streamType == 1) {
            candidateSrc = rtmp;
        } else if (streamType == 2) {
            candidateSrc = httpflv;
        } else if (streamType == 3) {
            candidateSrc = hls;
        } else if (streamType == 4) {
            candidateSrc = p2p;
        } else {
            candidateSrc = null;
        }

        //获取流
        if (candidateSrc != null && !candidateSrc.isEmpty() && index >= 0 && index <= candidateSrc.size() - 1) {
            res = candidateSrc.get(index++);
        }
        // Overwritten even when nothing was found, so currentSource becomes null once the list
        // runs out.
        mCurrentSource = res;
        return res;
    }

    /**
     * 获取当前流地址
     */
    public String currentSource() {
        return mCurrentSource;
    }

    /**
     * 回绕
     */
    public void rewind() {
        // Only the cursor resets; currentSource keeps the last address until the next
        // nextStreamSrc call.
        index = 0;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StreamInfo) {
            StreamInfo streamInfo = (StreamInfo) obj;
            // Each object's cursor is saved and restored around reading its first address, though
            // nextStreamSrc still sets mCurrentSource on both to that first address.
            int index = this.index;
            rewind();
            final String srcA = nextStreamSrc();
            this.index = index;

            int index2 = streamInfo.index;
            streamInfo.rewind();
            final String srcB = streamInfo.nextStreamSrc();
            streamInfo.index = index2;

            // TextUtils.equals treats two nulls as equal, so two infos with no usable addresses
            // and the same sid compare equal.
            return this.sid == streamInfo.sid && TextUtils.equals(srcA, srcB);
        }
        return false;
    }


    /**
     * 获取有效期
     */
    public long getAge() {
        return age;
    }

    /**
     * token失效时间
     */
    public void setAge(long age) {
        this.age = age;
    }

    /**
     * 设置token有效时间，用于快速校验token是否过期
     */
    public void setExpire(long expire) {
        this.expire = expire;
    }


    /**
     * 用于快速校验token是否过期
     *
     * @return true-已过期
     */
    public boolean isExpire() {
        // expire starts at 0, so this reports expired until setExpire stores a later time in epoch
        // milliseconds.
        long current = System.currentTimeMillis();
        return current >= expire;
    }

    public boolean isOffline() {
        // A missing status key parses to 0 and so also counts as offline.
        return status == 0;
    }

    public int getRoomid() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        return "StreamInfo{" +
                "stream='" + stream + '\'' +
                ", status=" + status +
                ", rtmp=" + rtmp +
                ", httpflv=" + httpflv +
                ", hls=" + hls +
                ", p2p=" + p2p +
                ", sid=" + sid +
                ", psid=" + psid +
                ", age=" + age +
                ", expire=" + expire +
                ", streamType=" + streamType +
                ", index=" + index +
                ", candidateSrc=" + candidateSrc +
                ", roomId=" + roomId +
                ", layout=" + layout +
                '}';
    }
}
