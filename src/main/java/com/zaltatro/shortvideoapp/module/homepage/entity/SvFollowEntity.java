/*
 * A Parcelable follow-feed item that pairs an OpusInfo video with a FocusComment and a like flag.
 * The Parcel constructor and writeToParcel exchange fields in one fixed order: comment, video,
 * then isLike as a byte. FocusComment follows the same rule for its ten fields. Equality and
 * hashing use only the video id, so items holding the same video match in hash-based collections.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class SvFollowEntity implements Parcelable, BaseEntity {

    private FocusComment comment;
    private OpusInfo video;
    public boolean isLike;

    public SvFollowEntity() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Each readParcelable gets its class's
     * loader so the nested object can be rebuilt, and it returns null where null was written.
     */
    protected SvFollowEntity(Parcel in) {
        comment = in.readParcelable(FocusComment.class.getClassLoader());
        video = in.readParcelable(OpusInfo.class.getClassLoader());
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isLike = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<SvFollowEntity> CREATOR = new Creator<SvFollowEntity>() {
        @Override
        public SvFollowEntity createFromParcel(Parcel in) {
            return new SvFollowEntity(in);
        }

        @Override
        public SvFollowEntity[] newArray(int size) {
            return new SvFollowEntity[size];
        }
    };

    public FocusComment getComment() {
        return comment;
    }

    public void setComment(FocusComment comment) {
        this.comment = comment;
    }

    public OpusInfo getVideo() {
        return video;
    }

    public void setVideo(OpusInfo video) {
        this.video = video;
    }

    /**
     * Items compare equal when their videos share an id, whatever their comment or like state. If
     * either side has no video the result is false, so such an item equals only itself through the
     * reference check.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || !(obj instanceof SvFollowEntity)) {
            return false;
        }
        if (video == null || ((SvFollowEntity)obj).video == null) { return false; }
        // The video ids are compared with equals, not by reference.
        return ((SvFollowEntity)obj).video.id.equals(video.id);
    }

    /**
     * Agrees with equals: an item with a video hashes by that video's id, so equal items share a
     * hash. Without a video it falls back to Object's identity hash.
     */
    @Override
    public int hashCode() {
        if (video != null) {
            return video.id.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay the same as the Parcel constructor's; the nested parcelables
        // receive the same flags.
        dest.writeParcelable(comment, flags);
        dest.writeParcelable(video, flags);
        dest.writeByte((byte) (isLike ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A comment attached to a followed item, carried across Parcels field by field, with plain
     * accessors for each field.
     */
    public static class FocusComment implements Parcelable, BaseEntity {

        private String id;
        private String user_name;
        private int user_id;
        private String user_pic;
        private int pid;
        private int comments;
        private int likes;
        private int lable;
        private String content;
        private boolean haslike;

        public FocusComment() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public void setUser_pic(String user_pic) {
            this.user_pic = user_pic;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getComments() {
            return comments;
        }

        public void setComments(int comments) {
            this.comments = comments;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public int getLable() {
            return lable;
        }

        public void setLable(int lable) {
            this.lable = lable;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isHaslike() {
            return haslike;
        }

        public void setHaslike(boolean haslike) {
            this.haslike = haslike;
        }

        /**
         * Mirrors writeToParcel exactly, with strings and ints interleaved. Adding or moving a
         * field on only one side would shift every later read to the wrong value.
         */
        protected FocusComment(Parcel in) {
            id = in.readString();
            user_name = in.readString();
            user_id = in.readInt();
            user_pic = in.readString();
            pid = in.readInt();
            comments = in.readInt();
            likes = in.readInt();
            lable = in.readInt();
            content = in.readString();
            // Nonzero means true, matching the 1 or 0 byte that writeToParcel writes.
            haslike = in.readByte() != 0;
        }

        public static final Creator<FocusComment> CREATOR = new Creator<FocusComment>() {
            @Override
            public FocusComment createFromParcel(Parcel in) {
                return new FocusComment(in);
            }

            @Override
            public FocusComment[] newArray(int size) {
                return new FocusComment[size];
            }
        };

        /**
         * Writes in the constructor's read order; a null string is written as null and read back
         * as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(user_name);
            dest.writeInt(user_id);
            dest.writeString(user_pic);
            dest.writeInt(pid);
            dest.writeInt(comments);
            dest.writeInt(likes);
            dest.writeInt(lable);
            dest.writeString(content);
            dest.writeByte((byte) (haslike ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }


}
