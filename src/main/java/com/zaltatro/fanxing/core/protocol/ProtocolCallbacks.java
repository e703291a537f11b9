/*
 * Turns the text of a successful response into typed results before screen code sees it. Each
 * callback's final onSuccess(String) parses the text and calls a typed method. If parsing throws,
 * it calls onFail(200001, …) instead. Typed lists come from parseList, which reads the element
 * type from the callback object's own generic superclass. Callbacks must therefore be created as
 * subclasses with a concrete type argument, for example new ListCallback<User>() {}, or every
 * reply fails.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the list protocols, and the callbacks that read their answers: an object, a list, or a
 * list with its "hasNext" flag (and count). List items are read with Gson into the callback's
 * type argument.
 */
public abstract class ProtocolCallbacks extends HttpProtocol {

    public ProtocolCallbacks(Context context) {
        super(context);
    }

    /**
     * The items of array as the type argument of the anonymous callback class.
     */
    static <T> List<T> parseList(Object callback, JSONArray array) throws Exception {
        // For new ListCallback<User>() {}, the generic superclass is ListCallback<User>, so User
        // is the element type. A raw subclass has no type argument and throws, which the calling
        // onSuccess turns into onFail.
        Type superclass = callback.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("Missing type parameter.");
        }
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        // A missing array, such as when optJSONArray finds no list key, gives an empty list rather
        // than a failure. Each element is turned back into text and then parsed by Gson into the
        // element type.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(gson.<T>fromJson(array.get(i).toString(), type));
        }
        return list;
    }

    public static abstract class ProtocolCallback extends ResponseCallback {

        public abstract void onSuccess(JSONObject jsonObject);

        @Override
        public final void onSuccess(String result) {
            try {
                // An empty or null body becomes an empty object. Because the subclass's onSuccess
                // runs inside the try, an exception thrown there is also reported as
                // onFail(200001).
                onSuccess(TextUtils.isEmpty(result) ? new JSONObject() : new JSONObject(result));
            } catch (Exception e) {
                onFail(200001, "数据异常");
            }
        }
    }

    public static abstract class ListCallback<T> extends ResponseCallback {

        public abstract void onSuccess(List<T> list);

        @Override
        public final void onSuccess(String result) {
            List<T> list;
            try {
                // The body must itself be a JSON array: an object or an empty string fails to
                // parse.
                list = parseList(this, new JSONArray(result));
            } catch (Exception e) {
                onFail(200001, "数据异常");
                return;
            }
            onSuccess(list);
        }
    }

    /**
     * Adds nothing of its own. parseList reads the type argument given to this subclass, so new
     * BannerListCallback<Banner>() {} parses Banner items.
     */
    public static abstract class BannerListCallback<T> extends ListCallback<T> {
    }

    /**
     * An object holding the list under listKey and the more-pages flag under hasNextKey.
     */
    public static abstract class ListProtocolCallback<T> extends ResponseCallback {
        private final String hasNextKey;
        private final String listKey;

        public ListProtocolCallback() {
            this("hasNext", "list");
        }

        /**
         * The key names let replies that use other field names for the flag and the list be read
         * with the same parsing.
         */
        public ListProtocolCallback(String hasNextKey, String listKey) {
            this.hasNextKey = hasNextKey;
            this.listKey = listKey;
        }

        /**
         * Screens override this or onListSuccess.
         */
        public void onSuccess(boolean hasNext, List<T> list) {
        }

        /**
         * The final onSuccess(String) calls this method. It forwards to onSuccess(hasNext, list),
         * so a subclass overriding it without calling super never reaches onSuccess.
         */
        public void onListSuccess(boolean hasNext, List<T> list) {
            onSuccess(hasNext, list);
        }

        @Override
        public final void onSuccess(String result) {
            boolean hasNext;
            List<T> list;
            try {
                JSONObject json = new JSONObject(result);
                // The flag may be a boolean or the number 1: {"hasNext":1} and {"hasNext":true}
                // both give true, while 0 or a missing key gives false.
                hasNext = json.optBoolean(hasNextKey) || json.optInt(hasNextKey) == 1;
                list = parseList(this, json.optJSONArray(listKey));
            } catch (Exception e) {
                onFail(200001, "数据异常");
                return;
            }
            // This call is outside the try, so an exception thrown by screen code propagates
            // instead of becoming onFail.
            onListSuccess(hasNext, list);
        }
    }

    /**
     * Like ListProtocolCallback, with the total under "count".
     */
    public static abstract class CountedListCallback<T> extends ResponseCallback {

        public abstract void onSuccess(int count, boolean hasNext, List<T> list);

        @Override
        public final void onSuccess(String result) {
            int count;
            boolean hasNext;
            List<T> list;
            try {
                JSONObject json = new JSONObject(result);
                // A missing count reads as 0, the same as an empty result.
                count = json.optInt("count");
                hasNext = json.optBoolean("hasNext") || json.optInt("hasNext") == 1;
                list = parseList(this, json.optJSONArray("list"));
            } catch (Exception e) {
                onFail(200001, "数据异常");
                return;
            }
            onSuccess(count, hasNext, list);
        }
    }
}
