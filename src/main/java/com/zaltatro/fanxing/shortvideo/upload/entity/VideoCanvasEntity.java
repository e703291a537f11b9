/*
 * Describes one video background choice (local image, Gaussian blur, recommended image or plain
 * color) that can be copied with update or clone and sent through a Parcel.
 */
package com.zaltatro.fanxing.shortvideo.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class VideoCanvasEntity implements Parcelable, BaseEntity,Cloneable {

    /**
     * 本地图片背景。
     */
    public static final int ITEM_TYPE_LOCAL_IMAGE = 1;
    /**
     * 高斯背景。
     */
    public static final int ITEM_TYPE_GAUSS = 2;
    /**
     * 推荐背景
     */
    public static final int ITEM_TYPE_RECOMMENT_IMAGE = 3;

    /**
     * 纯颜色背景
     */
    public static final int ITEM_TYPE_COLOR = 4;

    /**
     * The type argument is stored as bgType, not itemType. thumb is not set here and stays null,
     * and canvasId takes the argument even when it is null, replacing the default empty string.
     */
    public VideoCanvasEntity(int itemType, int type, int resId, String imagePath, float gauss, String canvasId ) {
        this.itemType = itemType;
        this.bgType = type;
        this.resId = resId;
        this.imagePath = imagePath;
        this.gauss = gauss;
        this.canvasId = canvasId;
    }

    public int itemType;
    public int bgType;
    public int resId;
    public float gauss;
    public String imagePath;
    public String thumb;
    public String canvasId = "";

    /**
     * Reads the seven fields in the same order writeToParcel writes them: three ints, a float,
     * then three strings.
     */
    protected VideoCanvasEntity(Parcel in) {
        itemType = in.readInt();
        bgType = in.readInt();
        resId = in.readInt();
        gauss = in.readFloat();
        imagePath = in.readString();
        thumb = in.readString();
        canvasId = in.readString();
    }

    /**
     * Copies all seven fields from another entity, including thumb, so this object takes on the
     * other's state while keeping its own identity. A null argument is ignored.
     */
    public void update(VideoCanvasEntity entity){
        if (entity == null){
            return;
        }
        this.itemType = entity.itemType;
        this.bgType = entity.bgType;
        this.resId = entity.resId;
        this.imagePath = entity.imagePath;
        this.gauss = entity.gauss;
        this.thumb = entity.thumb;
        this.canvasId = entity.canvasId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeInt(bgType);
        dest.writeInt(resId);
        dest.writeFloat(gauss);
        dest.writeString(imagePath);
        dest.writeString(thumb);
        dest.writeString(canvasId);
    }

    public static final Creator<VideoCanvasEntity> CREATOR = new Creator<VideoCanvasEntity>() {
        @Override
        public VideoCanvasEntity createFromParcel(Parcel in) {
            return new VideoCanvasEntity(in);
        }

        @Override
        public VideoCanvasEntity[] newArray(int size) {
            return new VideoCanvasEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves out itemType, thumb and canvasId, so two entities can print the same yet differ.
     */
    @Override
    public String toString() {
        return "VideoCanvasEntity{" +
                "bgType=" + bgType +
                ", resId=" + resId +
                ", gauss=" + gauss +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }

    /**
     * Makes a shallow copy through Object.clone. Because the class implements Cloneable, the catch
     * path does not run in practice, and the copy's string fields point to the same immutable
     * String objects.
     */
    @Override
    public VideoCanvasEntity clone(){
        VideoCanvasEntity obj = null;
        try {
            obj = (VideoCanvasEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
