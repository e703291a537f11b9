/*
 * Groups location types: a Parcelable LocationInfo with coordinates and place text, a static
 * lastLocation slot, and listener interfaces that report success or failure with an int tag.
 * LocationInfo is written to a Parcel by writeToParcel and rebuilt through CREATOR, which must
 * read the fields in the same order they were written.
 */
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class LocationTask
{
    /**
     * Static, so one value is shared by every user of the class in the process; it is null until
     * something assigns it.
     */
    public static LocationInfo lastLocation;

    public static class LocationInfo implements Parcelable {
        public double latitude;
        public double longitude;
        public String name;
        public String address;
        public String city;
        public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
            @Override
            public LocationInfo createFromParcel(Parcel in) {
                LocationInfo info = new LocationInfo();
                // Reads mirror writeToParcel exactly: two doubles, then name, address and city;
                // reordering either side would shift values into the wrong fields.
                info.latitude = in.readDouble();
                info.longitude = in.readDouble();
                info.name = in.readString();
                info.address = in.readString();
                info.city = in.readString();
                return info;
            }

            @Override
            public LocationInfo[] newArray(int size) {
                return new LocationInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(name);
            dest.writeString(address);
            dest.writeString(city);
        }
    }

    /**
     * LocationListener under the name the location helper's callers use.
     */
    public interface LocationCallback extends LocationListener {
    }

    public interface LocationListener
    {
        /**
         * Both callbacks receive the same int tag, so one listener can tell results apart by it.
         */
        void onLocated(LocationInfo location, int tag);
        void onError(int tag);
    }
}
