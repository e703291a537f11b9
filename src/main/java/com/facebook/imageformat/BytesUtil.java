package com.facebook.imageformat;

import com.facebook.common.internal.Preconditions;

import java.io.UnsupportedEncodingException;

public class BytesUtil {
    public static byte[] toAsciiBytes(String string) {
        Preconditions.checkNotNull(string);

        try {
            // ASCII is supported on every Java platform, so the catch should not run; unmappable
            // characters become '?'.
            return string.getBytes("ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("ASCII not found!", ex);
        }
    }

    public static boolean startsWith(byte[] array, byte[] subarray) {
        return BytesUtil.startsWith(array, subarray, 0);
    }

    public static boolean startsWith(byte[] array, byte[] subarray, int offset) {
        Preconditions.checkNotNull(array);
        Preconditions.checkNotNull(subarray);
    
        // E.g. length 10 with a 4-byte subarray at offset 7 would need index 10, so this returns
        // false instead of indexing past the end; an empty subarray returns true.
        if (subarray.length + offset > array.length) {
          return false;
        }

        for (int i = 0; i < subarray.length; i++) {
          if (array[offset + i] != subarray[i]) {
            return false;
          }
        }
        return true;
    }
}
