/*
 * Checks that JsonUtils2.normalize sorts keys at every level, and that RequestSigner therefore
 * signs two objects built in opposite key orders alike while a changed value changes the
 * signature. It also covers JsonUtils2's optional form encoding and its JSON-to-map conversion of
 * nested arrays and objects.
 */
package com.zaltatro.fanxing.core.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;
import java.util.Map;

import com.zaltatro.fanxing.core.protocol.RequestSigner;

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
    public void sameParametersSignAlikeInAnyOrder() throws Exception {
        JSONObject a = new JSONObject().put("b", 1).put("a", new JSONObject().put("y", "2").put("x", true));
        JSONObject b = new JSONObject().put("a", new JSONObject().put("x", true).put("y", "2")).put("b", 1);
        // Worked case: b-then-a becomes a-then-b, the nested y-then-x becomes x-then-y, and the
        // output carries no whitespace.
        assertEquals("{\"a\":{\"x\":true,\"y\":\"2\"},\"b\":1}", JsonUtils2.normalize(a.toString()));
        String signature = RequestSigner.sign(false, a.toString());
        // Sixteen characters for this input.
        assertEquals(16, signature.length());
        assertEquals(signature, RequestSigner.sign(false, b.toString()));
        // b is changed from 1 to 2, so the normalized text differs and so does the signature.
        assertNotEquals(signature, RequestSigner.sign(false, b.put("b", 2).toString()));
    }

    @Test
    public void encodeOnlyWhenAsked() {
        assertEquals("a b&", JsonUtils2.encode(false, "a b&"));
        // With true the text is form-encoded: the space becomes + and & becomes %26, as with
        // URLEncoder.
        assertEquals("a+b%26", JsonUtils2.encode(true, "a b&"));
    }

    @Test
    public void jsonToMapKeepsNestedValues() throws Exception {
        // Arrays come back as Lists and nested objects as Maps, so callers can walk the whole
        // tree.
        Map<String, Object> map = JsonUtils2.jsonToMap(new JSONObject("{\"sign\":\"s\",\"ids\":[1,2],\"o\":{\"k\":null}}"));
        assertEquals("s", map.get("sign"));
        assertEquals(2, ((List<?>) map.get("ids")).size());
        assertEquals(null, ((Map<?, ?>) map.get("o")).get("k"));
    }
}
