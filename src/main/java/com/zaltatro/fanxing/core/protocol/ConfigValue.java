/*
 * Holds one config string split on the pipe character into segments. getValue returns the segment
 * at index, which the constructor sets to 0, so it yields the text before the first pipe.
 * Equality, hashing and toString all use the segments joined back without separators. For example,
 * for "a|b", getValue gives "a" while toString gives "ab". A null or empty input has no segments
 * and reads as an empty string everywhere.
 */
package com.zaltatro.fanxing.core.protocol;

import android.text.TextUtils;

public class ConfigValue {
    private static class Segment {
        public final String text;
        public int state;
        public final int kind;

        public Segment(String text, int kind) {
            this.text = text;
            this.state = 0;
            this.kind = kind;
        }
    }

    private Object lock = new Object();
    private final Segment[] segments;
    private int index = -1;

    public ConfigValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // split drops trailing empty strings, so "a||" yields one segment. A value of just "|"
            // yields a zero-length array, which hasSegments treats as having no segments.
            String[] strings = value.split("\\|");
            int size = strings.length;
            segments = new Segment[size];
            for (int i = 0; i < segments.length; i++) {
                if (i == 0) {
                    segments[i] = new Segment(strings[i], 0);
                } else {
                    segments[i] = new Segment(strings[i], 0);
                }
            }
            index = 0;
        } else {
            segments = null;
        }
    }

    private boolean hasSegments() {
        return segments != null && segments.length > 0;
    }

    public String getValue() {
        if (hasSegments()) {
            synchronized (lock) {
                return segments[index].text;
            }
        } else {
            return "";
        }
    }

    String joinSegments() {
        if (hasSegments()) {
            StringBuffer stringBuffer = new StringBuffer();
            for (Segment segment : segments) {
                stringBuffer.append(segment.text);
            }
            return stringBuffer.toString();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return joinSegments();
    }

    /**
     * @see Object#hashCode
     */
    @Override
    public int hashCode() {
        return joinSegments().hashCode();
    }

    /**
     * @see Object#equals
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ConfigValue) {
            ConfigValue target = (ConfigValue) obj;
            return joinSegments().equals(target.joinSegments());
        } else {
            return super.equals(obj);
        }
    }
}
