/*
 * Adds Parcelable support and copying to SplitScreenParamNode, carrying four values: the part
 * count, two anchor coordinates and the scale.
 */
package com.zaltatro.fanxing.shortvideo.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;

/**
 * 可序列化的分屏参数
 */
public class SvSplitScreenParamNode extends SplitScreenParamNode implements Parcelable, BaseEntity {
    public SvSplitScreenParamNode() {
    }

    /**
     * Copy constructor. With a null node, update returns early and the new node keeps its default
     * values.
     */
    public SvSplitScreenParamNode(SvSplitScreenParamNode node) {
        update(node);
    }

    /**
     * Copies the four values in place, so the receiver keeps its identity. A null argument leaves
     * it untouched.
     */
    public void update(SvSplitScreenParamNode node){
        if (node == null) {
            return;
        }
        this.partCount = node.partCount;
        this.anchorPointX = node.anchorPointX;
        this.anchorPointY = node.anchorPointY;
        this.scale = node.scale;
    }

    /**
     * Must match writeToParcel: three ints, then a float. A change to the order in one method but
     * not the other makes the values read back wrong.
     */
    protected SvSplitScreenParamNode(Parcel in) {
        partCount = in.readInt();
        anchorPointX = in.readInt();
        anchorPointY = in.readInt();
        scale = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(partCount);
        dest.writeInt(anchorPointX);
        dest.writeInt(anchorPointY);
        dest.writeFloat(scale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SvSplitScreenParamNode> CREATOR = new Creator<SvSplitScreenParamNode>() {
        @Override
        public SvSplitScreenParamNode createFromParcel(Parcel in) {
            return new SvSplitScreenParamNode(in);
        }

        @Override
        public SvSplitScreenParamNode[] newArray(int size) {
            return new SvSplitScreenParamNode[size];
        }
    };
}
