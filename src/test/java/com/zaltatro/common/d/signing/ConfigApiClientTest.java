/*
 * Builds a config profile the way the config server encodes it and checks that
 * ConfigApiClient.decode turns it back into the same JSON.
 */
package com.zaltatro.common.d.signing;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigApiClientTest {

    /**
     * A profile as the config server sends it: zlib, then Base64, then the first and second and
     * the third and fourth quarters of the text swapped.
     */
    private static String encode(String json) {
        Deflater deflater = new Deflater();
        deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        // One deflate call into 4096 bytes, so the compressed profile must fit in that buffer.
        byte[] buffer = new byte[4096];
        int length = deflater.deflate(buffer);
        // NO_WRAP keeps line breaks out of the text, which would otherwise shift the quarters.
        // Padded Base64 length is a multiple of 4, so the four quarters cover all of it.
        byte[] text = Base64.encode(buffer, 0, length, Base64.NO_WRAP);
        int quarter = text.length / 4;
        // Each swap undoes itself: for "ABCDEFGH", quarter is 2 and the result is "CDABGHEF".
        for (int i = 0; i < quarter; i++) {
            byte t = text[i];
            text[i] = text[i + quarter];
            text[i + quarter] = t;
            t = text[2 * quarter + i];
            text[2 * quarter + i] = text[3 * quarter + i];
            text[3 * quarter + i] = t;
        }
        return new String(text, StandardCharsets.US_ASCII);
    }

    @Test
    public void profileDecodesBackToTheConfigJson() {
        String json = "{\"coolchild.config.record.switch\":\"1\",\"coolchild.config.version\":\"{}\"}";
        assertEquals(json, ConfigApiClient.decode(encode(json)));
    }
}
