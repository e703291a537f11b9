/*
 * Static helpers over one private SharedPreferences file that holds the OPPO register id, the
 * alias and one key per subscribed tag. Each tag is stored as "tags_" plus its name, with the time
 * it was added as the value, so the tag list is rebuilt from key names. Every write uses commit,
 * which saves synchronously before returning.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Description: 存储Oppo推送 标签的工具  <br/>
 */
class OppoPushPrefs {

    private static String Prefs = "oppoPush_extra";

    static ArrayList<String> getAllSubscribeTags(Context context) {

        ArrayList<String> list = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences(Prefs, Context.MODE_PRIVATE);
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith("tags_")) {
                // substring(5) drops the five-character "tags_" prefix, so the key "tags_news"
                // yields "news".
                list.add(key.substring(5));
            }
        }
        return list;
    }

    static synchronized void addSubscribeTag(Context context, String tag) {

        // Re-adding a tag only overwrites its timestamp, so the same tag never gets two keys.
        context.getSharedPreferences(Prefs, Context.MODE_PRIVATE)
                .edit()
                .putLong("tags_" + tag,
                        System.currentTimeMillis())
                .commit();
    }


    static synchronized void removeSubscribeTag(Context context, String tag) {
        context.getSharedPreferences(Prefs, Context.MODE_PRIVATE).edit().
                remove("tags_" + tag).commit();
    }

    static synchronized void removeAllSubscribeTags(Context context) {
        // Removes tags one by one, each with its own commit. Unlike cleanAll, it keeps the alias
        // and register id.
        for (String tag : getAllSubscribeTags(context)) {
            removeSubscribeTag(context, tag);
        }
    }

    //存储别名
    static synchronized void setAlias(Context context, String alias) {
        context.getSharedPreferences(Prefs, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
    }

    static synchronized String getAlias(Context context) {
        return context.getSharedPreferences(Prefs, Context.MODE_PRIVATE).getString("alias", "");
    }

    static synchronized void cleanAlias(Context context) {
        context.getSharedPreferences(Prefs, Context.MODE_PRIVATE).edit().remove("alias").commit();
    }

    //存储 registerID
    static synchronized String getRegisterID(Context context) {
        return context.getSharedPreferences(Prefs, Context.MODE_PRIVATE).getString("RegisterId", "");
    }

    static synchronized void setRegisterID(Context context, String registerID) {
        context.getSharedPreferences(Prefs, Context.MODE_PRIVATE).edit().putString("RegisterId", registerID).commit();
    }


    static synchronized void cleanAll(Context context) {
        // clear removes every key in the file: the tags, the alias and the register id together.
        context.getSharedPreferences(Prefs, Context.MODE_PRIVATE).edit().clear().commit();
    }


}
