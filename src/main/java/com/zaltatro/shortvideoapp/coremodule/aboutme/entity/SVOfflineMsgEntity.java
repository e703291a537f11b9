/*
 * Offline message summary for one category: a count, the latest timestamp and a list of message
 * previews. update merges another summary into this one. It either replaces or adds the count, and
 * either replaces the item list outright or merges it by nickname through removeMuiltItem. Items
 * are created lazily by getItems, and parceling writes count, latest_time and the typed list in
 * the order the Parcel constructor reads them.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p/> 离线数据结构
 */

public class SVOfflineMsgEntity implements Parcelable, BaseEntity {
    public int count;
    public long latest_time;
    /**
     * May be null after unparceling a null list; read it through getItems, which substitutes an
     * empty list.
     */
    private List<MsgContentEntity> items;

    public List<MsgContentEntity> getItems() {
        if(items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public SVOfflineMsgEntity() {
    }

    protected SVOfflineMsgEntity(Parcel in) {
        count = in.readInt();
        latest_time = in.readLong();
        items = in.createTypedArrayList(MsgContentEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeLong(latest_time);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVOfflineMsgEntity> CREATOR = new Creator<SVOfflineMsgEntity>() {
        public SVOfflineMsgEntity createEntity(Parcel in) {
            return new SVOfflineMsgEntity(in);
        }

        public SVOfflineMsgEntity[] createEntityArray(int size) {
            return new SVOfflineMsgEntity[size];
        }

        @Override
        public SVOfflineMsgEntity createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public SVOfflineMsgEntity[] newArray(int size) {
            return createEntityArray(size);
        }
    };

    /**
     * 更新离线数据
     *
     * @param isRefresh 是否覆盖数量，否则累加
     * @param isMultiRemove 是否按昵称合并多条
     * @param other 另外一个离线数据
     *
     */
    public void update(boolean isRefresh, boolean isMultiRemove, SVOfflineMsgEntity other) {
        if (other == null) {
            return;
        }
        // In refresh mode, other's count replaces ours, so count 3 with other.count 5 gives 5. A
        // zero or negative count resets count to 0 and leaves latest_time and items unchanged.
        if (isRefresh) {
            // 如果没有数量，清空数量
            if (other.count <= 0) {
                count = 0;
                return;
            }
            count = other.count;
            latest_time = other.latest_time;
            if (other.getItems() == null || other.getItems().isEmpty()) {
                return;
            }

            // When merging, entries whose nickname matches an incoming one are dropped, and the
            // incoming ones move to the front.
            if(isMultiRemove) {
                // 相同昵称做合并
                removeMuiltItem(other.getItems());
            } else {
                // 直接覆盖
                if (!other.getItems().isEmpty()) {
                    getItems().clear();
                    getItems().addAll(0, other.getItems());
                }
            }
        } else {
            // 如果没有数量，忽略
            if (other.count <= 0) {
                return;
            }
            // In accumulate mode, count 3 plus other.count 5 gives 8; latest_time still takes
            // other's value whether or not it is newer.
            count += other.count;
            latest_time = other.latest_time;
            if (other.getItems() == null || other.getItems().isEmpty()) {
                return;
            }

            if(isMultiRemove) {
                // 相同昵称做合并
                removeMuiltItem(other.getItems());
            } else {
                // 直接覆盖
                if (!other.getItems().isEmpty()) {
                    getItems().clear();
                    getItems().addAll(0, other.getItems());
                }
            }
        }
        }

    /**
     *  移除重复的数据
     * */
    public void removeMuiltItem(List<MsgContentEntity> other) {
        // 移除与新数据昵称相同的旧数据
        Iterator<MsgContentEntity> iterator = getItems().iterator();
        while (iterator.hasNext()) {
            MsgContentEntity msgContentEntity = iterator.next();
            // contains relies on MsgContentEntity.equals, so the match is by nickname only.
            if(other.contains(msgContentEntity)) {
                iterator.remove();
            }
        }

        // 将other中的数据倒序插入到头部
        for(int j = other.size() - 1; j >= 0; j--) {
            // Walking other backwards while inserting at index 0 keeps other's order at the front:
            // other [A,B] with old items [C] yields [A,B,C]. If a nickname repeats within other,
            // only its last occurrence is kept.
            MsgContentEntity temp = other.get(j);
            if(!getItems().contains(temp)) {
                getItems().add(0, temp);
            }
        }

        // 最多保留五条，昵称为空的表示数据错误，去除
        int index = 0;
        // This pass counts only kept entries, so null or empty-nickname items do not use up the
        // five slots. For example, [A, empty, B, C, D, E, F] keeps A, B, C, D and E.
        Iterator<MsgContentEntity> iter = getItems().iterator();
        while (iter.hasNext()) {
            MsgContentEntity msgContentEntity = iter.next();
            if(msgContentEntity == null || TextUtils.isEmpty(msgContentEntity.nick_name)) {
                iter.remove();
            } else {
                if(index < 5) {
                    index++;
                } else {
                    // 超出五条的丢弃
                    iter.remove();
                }
            }
        }
    }
}
