/*
 * Catalogues performance-monitoring metrics as enum constants. Each one pairs a numeric type id
 * with a request kind, and the kind decides how a measurement starts and how its running state is
 * checked. Calls on a constant go through ApmManager to a shared bean store keyed by the type id
 * plus an optional tag, so the constant itself holds no measurement data beyond that tag. A
 * measurement is begun with startTimeConsuming or startRate, depending on the kind; both first
 * remove any bean already running under the same key, and addParams only takes effect once
 * isRunning reports true.
 */
package com.zaltatro.fanxing.core.apm;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

public enum ApmDataEnum implements Parcelable {
    /**
     * 占个坑
     */
    APM_TEST(0, APM_REQUEST.DATA_TIME),

    //短视频
    APM_SV_APP_START_RATE(80219, APM_REQUEST.RATE_TYPE),// 视频首屏加载成功率
    APM_SV_APP_CRASH_RATE(80218, APM_REQUEST.RATE_TYPE),// 短视频app crash总率 // 包含短视频java crash和arm crash
    APM_SV_APP_JCRASH_RATE(80220, APM_REQUEST.RATE_TYPE),// 短视频app java crash率
    APM_SV_APP_CCRASH_RATE(80221, APM_REQUEST.RATE_TYPE),// 短视频app arm crash 监控率

    //发布
    APM_FX_SV_PUB_UPLOAD(80214, APM_REQUEST.RATE_TIME),// 视频发布期间，上传过程中，爆炸比例，点击上传到上传完成期间
    APM_FX_SV_PUB_UPLOAD_TASK(80217, APM_REQUEST.RATE_TIME),// 视频发布期间，从点击上传到创建task结束期间，爆炸比例
    APM_FX_SV_PUB_UPLOAD_COUNT(80215, APM_REQUEST.RATE_TIME),// 视频发布爆炸比，点击上传到创建上传任务期间

    //播放器
    APM_PLAYER_BUFFERING_VIDEO_INFO(80207, APM_REQUEST.RATE_TYPE),// 爆炸信息
    APM_PLAYER_BUFFERING_AUDIO_INFO(81227, APM_REQUEST.RATE_TYPE),// 音频爆炸信息
    APM_PLAYER_VIDEO_TOTAL_COLLECT(80208, APM_REQUEST.RATE_TYPE),
    APM_PLAYER_AUDIO_TOTAL_COLLECT(81226, APM_REQUEST.RATE_TYPE),

    APM_PLAYER_START_PLAYING(80211, APM_REQUEST.RATE_TYPE),
    APM_PLAYER_BIT_RATE(80216, APM_REQUEST.RATE_TYPE),// 码率信息

    //短视频主页
    APM_SHORT_MAIN_FOCUS_TAB_TIME(80209, APM_REQUEST.DATA_TIME),// 关注响应时长
    /**
     * Shares type id 80209 with the constant above, so with no tag both resolve to the bean key
     * "80209" and read or replace the same stored bean; the next pair shares 80210 the same way.
     */
    APM_SHORT_MAIN_FOCUS_TAB_RATE(80209, APM_REQUEST.RATE_TYPE),// 关注响应成功率
    APM_SHORT_MAIN_RECOMMEND_TAB_TIME(80210, APM_REQUEST.DATA_TIME),// 推荐响应时长
    APM_SHORT_MAIN_RECOMMEND_TAB_RATE(80210, APM_REQUEST.RATE_TYPE),// 推荐响应成功率

    /**
     * This constant and the four after it all carry type id -1, so untagged they share the bean
     * key "-1", and the Parcel creator maps -1 back to this constant because it is declared first.
     */
    APM_DEF_TEST_END(-1, APM_REQUEST.DATA_TIME), // 分割线


    /**
     * 视频首屏加载耗时，首帧加载业务+网络耗时之和。
     */
    APM_FX_SV_LOADING_BUFFERING(-1, APM_REQUEST.RATE_TIME),

    /**
     * 短视频播放器阻塞次数
     */
    APM_FX_SV_LOADING_BLOCK_COUNT(-1, APM_REQUEST.RATE_TIME),

    /**
     * 首次首屏总时长
     */
    APM_FX_SV_FIRST_LOAD(-1, APM_REQUEST.RATE_TIME),

    /**
     * 短视频播放 失败情况的请求监控
     */
    APM_FX_SHORT_VIDEO_WATCH_FAIL(-1, APM_REQUEST.RATE_TIME)

    ;

    private static final String DEFAULT_TAG = "";
    private static final String KEY_SEPERATOR = "_";
    public static final String TAG = "Apm";

    private int mType;
    private APM_REQUEST mApmRequest;
    private String mTag = DEFAULT_TAG;
    private boolean mNeedStaticLoadTime;
    private boolean mNeedStaticDelayTime;
    private boolean mAutoSendStatic;
    private float mPickupPercent = 100.0F;

    ApmDataEnum(int type, APM_REQUEST request, float pickupPercent, String tag) {
        this.mType = type;
        this.mTag = tag;
        this.mApmRequest = request;
        // The three flags are derived once from the request kind: only LOAD_TIME sets the
        // load-time flag, only DELAY_TIME sets the delay-time flag, and every kind except
        // RATE_TYPE is auto-sent, so RATE_TIME, for example, gives false, false, true.
        this.mNeedStaticLoadTime = mApmRequest == APM_REQUEST.LOAD_TIME;
        this.mNeedStaticDelayTime = mApmRequest == APM_REQUEST.DELAY_TIME;
        this.mAutoSendStatic = mApmRequest != APM_REQUEST.RATE_TYPE;
        this.mPickupPercent = pickupPercent;
    }

    /**
     * Every constant above uses this form, which chains to a pickup percent of 100 and the empty
     * default tag.
     */
    ApmDataEnum(int type, APM_REQUEST request) {
        this(type, request, 100f);
    }

    ApmDataEnum(int type, APM_REQUEST request, String tag) {
        this(type, request, 100f, tag);
    }

    ApmDataEnum(int type, APM_REQUEST request, float pickupPercent) {
        this(type, request, pickupPercent, DEFAULT_TAG);
    }

    public int getTypeId() {
        return mType;
    }

    public String getTag() {
        return mTag;
    }

    public boolean needStaticDelayTime() {
        return mNeedStaticDelayTime;
    }

    public boolean needStaticLoadTime() {
        return mNeedStaticLoadTime;
    }

    public boolean isAutoSendStatic() {
        return mAutoSendStatic;
    }

    public float getPickupPercent() {
        return mPickupPercent;
    }

    /**
     * Copies the constant's id and derived flags onto a new bean: the delay-time flag becomes
     * requireFirstPacket, the load-time flag becomes requireNetwork and the auto-send flag becomes
     * needReport.
     */
    public static ApmDataBean newApmBean(ApmDataEnum apmData, String key) {
        ApmDataBean apmDataBean = new ApmDataBean(key, apmData);
        apmDataBean.type = apmData.mType;
        apmDataBean.requireFirstPacket = apmData.needStaticDelayTime();
        apmDataBean.requireNetwork = apmData.needStaticLoadTime();
        apmDataBean.needReport = apmData.isAutoSendStatic();
        apmDataBean.pickupPercent = apmData.getPickupPercent();
        return apmDataBean;
    }

    public static String getBeanDefaultKey(ApmDataEnum apmData) {
        // An empty tag yields just the id, for example "80216"; with tag "feed" the same constant
        // yields "80216_feed".
        return apmData.mTag.equals(DEFAULT_TAG) ? String.valueOf(apmData.getTypeId()) : (apmData.getTypeId() + KEY_SEPERATOR + apmData.mTag);
    }

    public boolean isRateTime() {
        return this.mApmRequest == APM_REQUEST.RATE_TIME;
    }

    @Override
    public String toString() {
        return "mType " + getTypeId() + "; mNeedStaticDelayTime " + mNeedStaticDelayTime + "; mNeedStaticLoadTime " + mNeedStaticLoadTime
                + "; mAutoSendStatic " + mAutoSendStatic + "; mPickupPercent " + mPickupPercent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id, the request ordinal and the auto-send flag are written; the tag and pickup
        // percent do not cross the parcel.
        dest.writeInt(mType);
        dest.writeInt(mApmRequest.ordinal());
        dest.writeInt(mAutoSendStatic ? 1 : 0);
    }

    public static final Parcelable.Creator<ApmDataEnum> CREATOR = new Parcelable.Creator<ApmDataEnum>() {

        @Override
        public ApmDataEnum createFromParcel(Parcel source) {
            ApmDataEnum[] apmData = ApmDataEnum.values();
            int type = source.readInt();
            // consume the request ordinal and auto-send flag written by writeToParcel
            source.readInt();
            source.readInt();
            // The linear search returns the first constant in declaration order with a matching
            // id, so 80209 comes back as APM_SHORT_MAIN_FOCUS_TAB_TIME and never as the RATE
            // constant, and the result carries whatever tag that constant holds in the receiving
            // process.
            for (ApmDataEnum e : apmData) {
                if (e.getTypeId() == type) {
                    return e;
                }
            }
            // An id with no matching constant falls back to APM_TEST.
            return APM_TEST;
        }

        @Override
        public ApmDataEnum[] newArray(int size) {
            return new ApmDataEnum[size];
        }
    };

    /**
     * RATE_TYPE 爆炸率 开始调用putFlag
     * DATA_TIME 非爆炸率 开始调用putLong
     * LOAD_TIME 非爆炸率 开始调用putLong
     * DELAY_TIME 开始调用updateLong
     * RATE_TIME 爆炸率 开始调用putLong或putFlag
     */
    public static enum APM_REQUEST {
        RATE_TYPE, DATA_TIME, LOAD_TIME, DELAY_TIME, RATE_TIME
    }

    public static class ApmDataBean extends ApmBean {
        private String key;
        public ApmDataEnum apmData;

        private ApmDataBean(String key, ApmDataEnum apmData) {
            this.key = key;
            this.apmData = apmData;
        }

        @Override
        protected String getTypeName() {
            // Reports the enum constant's name rather than the bean key, so differently tagged
            // beans of one constant share a type name.
            return apmData.name();
        }
    }

    public void startTimeConsuming() {
        startTimeConsuming(SystemClock.elapsedRealtime());
    }

    public void startTimeConsuming(long time) {
        // A measurement already running under this key is removed first, so the new start time
        // replaces it instead of being merged into it.
        if (isRunning()) {
            remove();
        }
        switch (this.mApmRequest) {
            // DELAY_TIME goes through updateLong, which calls onStartRequest on the bean, while
            // the other timed kinds go through putLong, which resets the bean before onStart.
            case DELAY_TIME:
                ApmManager.getInstance().updateLong(this, time);
                break;
            case LOAD_TIME:
            case RATE_TIME:
            case DATA_TIME:
                ApmManager.getInstance().putLong(this, time);
                break;
            // RATE_TYPE only logs here and creates no bean; it has to be started with startRate.
            case RATE_TYPE:
            default:
                FxLogger.i(TAG, "Apm...your reuqest type can not call this <startTimeConsuming> method");
                break;
        }
    }

    public void startRate(boolean needRate) {
        if (isRunning()) {
            remove();
        }
        switch (this.mApmRequest) {
            case RATE_TIME:
            case RATE_TYPE:
                // putFlag creates the bean when none exists and stores needRate on it as state 1
                // or 0.
                ApmManager.getInstance().putFlag(this, needRate);
                break;
            case DELAY_TIME:
            case DATA_TIME:
            case LOAD_TIME:
            default:
                FxLogger.i(TAG, "Apm...your reuqest type can not call this <startRate> method");
                break;
        }
    }

    public boolean isRunning() {
        boolean isRunning = false;
        // Running means something different per kind: the bean's started state for DATA_TIME,
        // LOAD_TIME and RATE_TIME, its requesting state for DELAY_TIME, and for RATE_TYPE merely
        // that a bean exists under the key.
        switch (this.mApmRequest) {
            case DATA_TIME:
            case LOAD_TIME:
            case RATE_TIME:
                isRunning = ApmManager.getInstance().isFlagSet(this);
                break;
            case DELAY_TIME:
                isRunning = ApmManager.getInstance().isTimed(this);
                break;
            case RATE_TYPE:
                isRunning = ApmManager.getInstance().hasValue(this);
                break;
            default:
                FxLogger.i(TAG, "Apm...your reuqest type can not call this <isRunning> method");
                break;
        }
        return isRunning;
    }

    public void end() {
        if (!isRunning()) {
            return;
        }
    }

    /**
     * 强制删除
     */
    public void remove() {
        // Deletes the bean under the current key from the shared store, whatever its state.
        ApmManager.getInstance().markEnd(this);
    }

    public void addParams(String key, String value) {
        // Parameters are dropped unless isRunning holds, so they must follow a start call;
        // putStrings further ignores an empty key or a null value.
        if (!isRunning()) {
            return;
        }
        ApmManager.getInstance().putStrings(this, key, value);
    }

    public void addError(String errorMsg, String position, int fs) {
        // Records the error under the fixed keys te, position and fs, with fs converted to its
        // decimal string.
        addParams("te", errorMsg);
        addParams("position", position);
        addParams("fs", String.valueOf(fs));
    }

    /**
     * @param value value为空时，key不生效
     */
    public void failedAndEnd(String key, String value, String errorMsg, String position, int fs) {
        // Only RATE_TYPE proceeds. For it, startRate(false) leaves a bean with state 0 under the
        // key, which makes isRunning true, so the error params and the optional pair below are
        // then recorded.
        if (this.mApmRequest != APM_REQUEST.RATE_TYPE) {
            return;
        }
        startRate(false);
        addError(errorMsg, position, fs);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            addParams(key, value);
        }
        end();
    }

    /**
     * 调用isRunning时要带上tag
     *
     * @param tag
     * @return this
     */
    public ApmDataEnum addTag(String tag) {
        // Each constant is a single shared instance, so the new tag changes the bean key for every
        // later call on this constant in the process; for example, after addTag("a") on
        // APM_PLAYER_BIT_RATE the key becomes "80216_a".
        this.mTag = tag;
        return this;
    }
}
