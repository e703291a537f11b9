/*
 * Describes one kind of collected performance event: a business name, a numeric type, an optional
 * sub type, flags for which timings to collect and a sampling percentage. The object writes itself
 * to a Parcel field by field, and the Parcel constructor reads those fields back in the same
 * order. createItem copies the flags into a new ApmDataItem that carries a single report. getKey
 * turns type and subType into a text key for map lookups.
 */
package com.zaltatro.apmlib.apm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 数据收集类型项
 */
public class ApmDataEnum implements Parcelable {
	public static final Parcelable.Creator<ApmDataEnum> CREATOR = new Parcelable.Creator<ApmDataEnum>() {
		@Override
		public ApmDataEnum createFromParcel(Parcel in) {
			return new ApmDataEnum(in);
		}

		@Override
		public ApmDataEnum[] newArray(int size) {
			return new ApmDataEnum[size];
		}
	};
	/**
	 * One report item. Its constructor is private, so items come from createItem, which fills the
	 * type, flag and percentage fields this class gets from ApmBean.
	 */
	public static class ApmDataItem extends ApmBean {
		private String customName;
		public ApmDataEnum source;

		/**
		 * @param customName 需要上报APM的这个操作的定制名称，优先级高于Type
		 */
		private ApmDataItem(String customName, ApmDataEnum source){
			this.customName = customName;
			this.source = source;
		}

		/**
		 * 上报指定的日志名称
		 * @return 具体的日志名称
		 */
		public String getName(){
			// Chooses the reported name. A non-empty customName wins. Otherwise the type is used
			// as text when it is zero or more, and otherwise the result is null. For example, a
			// null customName with type 7 gives "7".
			if (!TextUtils.isEmpty(customName)){
				return customName;
			}
			if (type >= 0){
				return String.valueOf(type);
			}
			return null;
		}

		/**
		 * The log name always comes from the source enum's name, even when customName is set.
		 */
		@Override
		protected String getLogName() {
			return source.name;
		}
	}

    //业务枚举类名称
    private String name;
    //本枚举类型的ID
    private int type;
    /**
     * 子Type，与type组合为二级key，用于细粒度分类。
     */
    private int subType;

    /**
     * enabled and subType are only set when read from a Parcel, so the public constructor leaves
     * them false and 0.
     */
    private boolean enabled;
    //需要开启静态埋点则为true
    private boolean needStaticDelayTime;
    private boolean needStaticLoadTime;
    private boolean needAutoSetEndTime;
    private boolean autoSendStatic;
    /**
     * 采样百分比，无效值为-1
     */
    private float pickupPercent = -1.0F;

    /**
     * Reads in exactly the order writeToParcel writes: one string, two ints, five bytes turned
     * into booleans (non-zero is true), then one float.
     */
    protected ApmDataEnum(Parcel in) {
        name = in.readString();
        type = in.readInt();
        subType = in.readInt();
        enabled = in.readByte() != 0;
        needStaticDelayTime = in.readByte() != 0;
        needStaticLoadTime = in.readByte() != 0;
        needAutoSetEndTime = in.readByte() != 0;
        autoSendStatic = in.readByte() != 0;
        pickupPercent = in.readFloat();
    }

    /**
     * The parameters list load before delay, so watch the order at call sites. pickupPercent keeps
     * its -1 default and subType stays 0, so getKey returns the bare type.
     */
    public ApmDataEnum(String name, int type, boolean needStaticLoadTime, boolean needStaticDelayTime, boolean needAutoSetEndTime, boolean autoSendStatic) {
        this.name = name;
        this.type = type;
        this.needStaticLoadTime = needStaticLoadTime;
        this.needStaticDelayTime = needStaticDelayTime;
        this.autoSendStatic = autoSendStatic;
        this.needAutoSetEndTime = needAutoSetEndTime;
    }

    public int getType() {
        return type;
    }

    public boolean getNeedStaticDelayTime() {
        return needStaticDelayTime;
    }

    public boolean getNeedStaticLoadTime() {
        return needStaticLoadTime;
    }

    public boolean getAutoSendStatic() {
        return autoSendStatic;
    }

    public boolean getNeedAutoSetEndTime() {
        return needAutoSetEndTime;
    }

    public float getPickupPercent() {
        return pickupPercent;
    }

    /**
     * 使用定制名称创建上报数据Item
     * @param source 定制事件的枚举类型
     * @param customName 定制事件名称，优先上报，非必须
     * @return 返回上报数据Item，非空
     */
    public static ApmDataItem createItem(ApmDataEnum source, String customName){
        // Copies the flags under different names: delay time becomes requiresRequest, load time
        // becomes requiresLoadViews, and auto end time becomes useMaxTiming. customName may be
        // null, and getName then falls back to the type.
        ApmDataItem item = new ApmDataItem(customName, source);
        item.type = source.type;
        item.requiresRequest = source.getNeedStaticDelayTime();
        item.requiresLoadViews = source.getNeedStaticLoadTime();
        item.autoSendStatic = source.getAutoSendStatic();
        item.useMaxTiming = source.getNeedAutoSetEndTime();
        item.pickupPercent = source.getPickupPercent();
        return item;
    }

    /**
     * 将Item格式化为Key，可用于Map等索引
     * @param source 事件枚举
     * @return 用于Item索引的Key
     */
    public static String getKey(ApmDataEnum source){
        // For example, type 12 with subType 3 gives "12_3", and subType 0 gives "12". Enums with
        // equal type and subType share one key.
        if (source.subType != 0){
            return String.valueOf(source.getType()) + "_" + String.valueOf(source.subType);
        }
        return String.valueOf(source.getType());
    }

    @Override
    public String toString() {
        return "mType " + getType() + "; mNeedStaticDelayTime " + needStaticDelayTime + "; mNeedStaticLoadTime " + needStaticLoadTime + "; mAutoSendStatic" +
                " " + autoSendStatic + "; mNeedAutoSetEndTime " + needAutoSetEndTime + "; mPickupPercent " + pickupPercent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // 写入顺序与Parcel构造方法的读取顺序一致
        parcel.writeString(name);
        parcel.writeInt(type);
        parcel.writeInt(subType);
        // Each boolean takes one byte, 1 or 0, matching the non-zero test in the Parcel
        // constructor.
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeByte((byte) (needStaticDelayTime ? 1 : 0));
        parcel.writeByte((byte) (needStaticLoadTime ? 1 : 0));
        parcel.writeByte((byte) (needAutoSetEndTime ? 1 : 0));
        parcel.writeByte((byte) (autoSendStatic ? 1 : 0));
        parcel.writeFloat(pickupPercent);
    }
}
