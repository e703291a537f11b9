package com.zaltatro.fanxing.core.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Request signatures are computed over the canonical JSON (keys sorted at every level), so the
 * same parameters sign the same whatever order they were put in.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtils2Test {

    @Test
    public void normalizeSortsKeysAtEveryLevel() throws Exception {
        JSONObject a = new JSONObject().put("b", 1).put("a", new JSONObject().put("y", "2").put("x", true));
        assertEquals("{\"a\":{\"x\":true,\"y\":\"2\"},\"b\":1}", JsonUtils2.normalize(a.toString()));
        assertEquals("[1,2]", JsonUtils2.normalize("[1,2]"));
    }

    @Test
    public void encodeOnlyWhenAsked() {
        assertEquals("a b&", JsonUtils2.encode(false, "a b&"));
        assertEquals("a+b%26", JsonUtils2.encode(true, "a b&"));
    }

    @Test
    public void jsonToMapKeepsNestedValues() throws Exception {
        Map<String, Object> map = JsonUtils2.jsonToMap(new JSONObject("{\"sign\":\"s\",\"ids\":[1,2],\"o\":{\"k\":null}}"));
        assertEquals("s", map.get("sign"));
        assertEquals(2, ((List<?>) map.get("ids")).size());
        assertEquals(null, ((Map<?, ?>) map.get("o")).get("k"));
    }
}
