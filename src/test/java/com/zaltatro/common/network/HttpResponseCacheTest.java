/*
 * Exercises HttpResponseCache over a real DiskLruCache in a fresh temporary directory. A stored
 * response reads back with its body, headers and status. A lookup or store with a different method
 * drops the match, and isSuccessful decides what may be stored.
 */
package com.zaltatro.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseCacheTest {
    private HttpResponseCache responseCache;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("http-cache").toFile();
        responseCache = new HttpResponseCache();
        // The arguments are app version 1, two value files per entry, and a size limit of 1 << 20
        // = 1,048,576 bytes. A new directory per test keeps entries from carrying over between
        // tests.
        responseCache.cache = DiskLruCache.create(FileSystem.SYSTEM, dir, 1, 2, 1 << 20);
    }

    private static BasicHttpResponse response(int code) {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, "OK");
        // Two headers are added so the read-back can check their count, order and values.
        response.addHeader("Cache-Control", "max-age=60");
        response.addHeader("X-Count", "3");
        return response;
    }

    @Test
    public void storedResponseReadsBackWithHeadersAndBody() {
        Request request = new Request("http://127.0.0.1/list?page=1", "GET", "page=1", null);
        responseCache.store(request, "[1,2]".getBytes(), response(200));

        HttpResponseCache.Entry entry = responseCache.lookup(request);
        assertArrayEquals("[1,2]".getBytes(), entry.getBody());
        assertEquals(2, entry.getHeaders().length);
        assertEquals("Cache-Control", entry.getHeaders()[0].getName());
        // The value reads back with a leading space, and the assertion expects that.
        assertEquals(" max-age=60", entry.getHeaders()[0].getValue());
        assertEquals(200, entry.statusCode);
        // The entry returned by lookup is also the one getLastEntry returns.
        assertEquals(entry, responseCache.getLastEntry());
    }

    @Test
    public void lookupMissesOnOtherMethodAndOtherMethodsDropTheEntry() {
        Request get = new Request("http://127.0.0.1/a", "GET", null, null);
        responseCache.store(get, "x".getBytes(), response(200));
        // Same key (the method is not part of it), but the stored method differs.
        assertNull(responseCache.lookup(new Request("http://127.0.0.1/a", "POST", null, null)));

        // Storing a DELETE for the same URL leaves the earlier GET lookup empty afterwards.
        responseCache.store(new Request("http://127.0.0.1/a", "DELETE", null, null), "y".getBytes(), response(200));
        assertNull(responseCache.lookup(get));
    }

    @Test
    public void onlyA200WithACacheHeaderIsCacheable() {
        assertEquals(true, HttpResponseCache.isSuccessful(response(200)));
        // A 304 is refused even with a Cache-Control header, and a 200 without that header is
        // refused too.
        assertEquals(false, HttpResponseCache.isSuccessful(response(304)));
        assertEquals(false, HttpResponseCache.isSuccessful(new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK")));
    }
}
