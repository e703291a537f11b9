/*
 * Keeps a list of per-domain retry records, each a domain with three int counters, and passes the
 * list between components as a Parcelable. writeToParcel writes the count, then each domain and
 * its counter array; CREATOR reads them back in the same order into fresh records.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 重试记录信息实体类
 */
public class RetryConfigInfo implements Parcelable {

    /**
     * 单个域名的重试记录
     */
    public static class RetryRecord {
        public String domain;
        /**
         * Fixed at three entries; readFromParcel fills this array in place, which needs the
         * parcelled array to have the same length, since Parcel.readIntArray throws on a mismatch.
         */
        public int [] records = new int[3];
        public RetryRecord (String domain) {
            this.domain = domain;
            this.records[0] = 0;
            this.records[1] = 0;
            this.records[2] = 0;
        }

        @Override
        public String toString(){
            return "RetryRecord{" +
                    "domain='" + domain + '\'' +
                    ", records=" + Arrays.toString(records) +
                    '}';
        }
    }

    public static final int[] retryCodes = {1, 0, -1, -2};

    //重试记录队列
    public List<RetryRecord> records = new ArrayList<>();

    @Override
    public String toString() {
        String des = "RetryConfigInfo{" +
                "mRetryRecords=[";
        for (int i = 0; i < records.size(); i++) {
            RetryRecord retryRecord = records.get(i);
            // Entries are joined with a comma and space, with no separator after the last one.
            des += retryRecord.toString() + (i == records.size() - 1 ? "" : ", ");
        }
        des += "]}";
        return des;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first because readFromParcel loops on it; the write order here must match
        // the read order there.
        dest.writeInt(records.size());
        for(RetryRecord retryRecord: records){
            dest.writeString(retryRecord.domain);
            dest.writeIntArray(retryRecord.records);
        }
    }

    public static final Parcelable.Creator<RetryConfigInfo> CREATOR = new Creator<RetryConfigInfo>() {
        @Override
        public RetryConfigInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public RetryConfigInfo[] newArray(int size) {
            return new RetryConfigInfo[size];
        }

        public RetryConfigInfo readFromParcel(Parcel src){
            RetryConfigInfo retryConfigInfo = new RetryConfigInfo();
            int len = src.readInt();
            for(int i = 0; i < len; i++){
                // The domain is read before its array, matching writeToParcel.
                RetryRecord retryRecord = new RetryRecord(src.readString());
                src.readIntArray(retryRecord.records);
                retryConfigInfo.records.add(retryRecord);
            }
            return retryConfigInfo;
        }
    };
}
