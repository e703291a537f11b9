/*
 * Reads and writes single values in the private SharedPreferences file "share_data", picking the
 * typed accessor from the runtime type of the value being stored or of the default being read.
 * Writes go through EditorCompat, which uses the asynchronous apply unless a synchronous write is
 * requested or apply cannot be called, and then falls back to the blocking commit.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtils {

    public static void put(Context ctx, String key, Object value) {
        put(ctx, key, value, false);
    }

    public static void put(Context ctx, String key, Object value, boolean sync) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        // A null value goes to putString, which SharedPreferences treats as removing the key.
        if (value instanceof String || value == null) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            // Any other type is stored as its toString text, so a Double 2.5 becomes "2.5" and
            // must be read back with a String default.
            editor.putString(key, value.toString());
        }
        EditorCompat.apply(editor, sync);
    }

    public static Object get(Context ctx, String key, Object value) {
        SharedPreferences prefs = ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The default's type chooses the accessor, so it must match what was stored: reading an
        // Integer-stored key with a String default makes SharedPreferences throw
        // ClassCastException.
        if (value instanceof String || value == null) {
            value = prefs.getString(key, (String) value);
        } else if (value instanceof Integer) {
            value = Integer.valueOf(prefs.getInt(key, ((Integer) value).intValue()));
        } else if (value instanceof Boolean) {
            value = Boolean.valueOf(prefs.getBoolean(key, ((Boolean) value).booleanValue()));
        } else if (value instanceof Float) {
            value = Float.valueOf(prefs.getFloat(key, ((Float) value).floatValue()));
        } else if (value instanceof Long) {
            value = Long.valueOf(prefs.getLong(key, ((Long) value).longValue()));
        } else {
            // An unsupported default type returns null without reading the file.
            return null;
        }
        return value;
    }

    public static void remove(Context ctx, String key) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // Removal always takes the asynchronous path when apply is available.
        EditorCompat.apply(editor);
    }

    private static class EditorCompat {
        /**
         * Looked up once when the class loads; null means apply is not there and every write uses
         * commit.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void apply(SharedPreferences.Editor editor) {
            apply(editor, false);
        }

        public static void apply(SharedPreferences.Editor editor, boolean sync) {
            try {
                if (!sync && applyMethod != null) {
                    // Reflection failures fall through to commit below, so the edit is still
                    // written.
                    applyMethod.invoke(editor, new Object[0]);
                    return;
                }
            } catch (IllegalArgumentException unused) {
            } catch (IllegalAccessException unused2) {
            } catch (InvocationTargetException unused3) {
            }
            // 同步提交，或apply不可用/调用失败时退回commit
            editor.commit();
        }
    }
}
