/*
 * Reads and writes single values in the private "share_data" preferences file. The typed setter or
 * getter is picked from the runtime type of the value or the default. Writes go through
 * EditorApplyCompat, which uses apply() reached by reflection, unless a synchronous commit is
 * asked for or apply cannot be found. A read must pass a default of the same type as the stored
 * value, because the getter is chosen from the default alone.
 */
package com.zaltatro.fanxing.allinone.base.log.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtils {

    public static void putValue(Context context, String name, Object value) {
        putValueWithCommit(context, name, value, false);
    }

    public static void putValueWithCommit(Context context, String name, Object value, boolean commit) {
        SharedPreferences.Editor edit = context.getSharedPreferences("share_data", 0).edit();
        // A null value goes through putString. The Editor docs treat that as removing the key.
        if (value == null || value instanceof String) {
            edit.putString(name, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(name, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(name, (Long) value);
        } else {// 其它的都当String存储，Enum等
            // These values are stored as their toString text. They can be read back only with a
            // String default.
            edit.putString(name, value.toString());
        }
        EditorApplyCompat.commitEditor(edit, commit);
    }

    /**
     * Defaults of any other type, such as Double, return null without reading the file. If the
     * stored type differs from the default's type, for example an int 5 read with default "x", the
     * SharedPreferences getter throws ClassCastException.
     */
    public static Object getValue(Context context, String name, Object defaultValue) {
        SharedPreferences preference = context.getSharedPreferences("share_data", 0);
        // 只根据defaultValue类型判断，要求多次存取的类型一致才能保证正常
        if (defaultValue == null || defaultValue instanceof String) {
            return preference.getString(name, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preference.getInt(name, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preference.getBoolean(name, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preference.getFloat(name, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preference.getLong(name, (Long) defaultValue);
        }

        return null;
    }

    private static class EditorApplyCompat {
        /**
         * Looked up once, when the nested class is first used.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void commitEditor(SharedPreferences.Editor editor, boolean needCommit) {
            try {
                // commit() writes synchronously and is used when the caller asks for it or apply
                // is unavailable. Its boolean result is ignored.
                if (needCommit || applyMethod == null) {
                    editor.commit();
                    return;
                }
                applyMethod.invoke(editor);
            } catch (IllegalArgumentException e) {
                editor.commit();
            } catch (IllegalAccessException e) {
                editor.commit();
            } catch (InvocationTargetException e) {
                editor.commit();
            }
        }
    }

}
