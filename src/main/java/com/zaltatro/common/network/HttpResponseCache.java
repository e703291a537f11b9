/*
 * Stores HTTP responses in an OkHttp DiskLruCache and reads them back as Entry objects. store and
 * storeHeaders build an Entry from an Apache HttpResponse and write its metadata to stream 0 of an
 * editor. store also writes the body bytes to stream 1. lookup opens a snapshot and parses stream
 * 0 with the Entry(Source) constructor. It loads stream 1 only when the stored method and URL
 * equal the request's. lookup, store, storeHeaders and remove all derive their key from cacheKey,
 * and a successful lookup is kept in lastEntry.
 */
package com.zaltatro.common.network;

import android.text.TextUtils;

import com.zaltatro.common.network.networkutils.HeaderUtils;
import com.zaltatro.common.network.networkutils.NetworkIoUtils;
import com.zaltatro.common.network.protocol.UrlProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.cache.DiskLruCache;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

public final class HttpResponseCache {
    /**
     * Disk store addressed by the hex keys from hashKey. Index 0 of each entry holds the
     * line-based metadata and index 1 holds the raw body.
     */
    DiskLruCache cache;
    /**
     * Set only by a lookup whose stored method and URL match. Misses and failures leave the
     * previous value in place.
     */
    private Entry lastEntry;

    public static final class Entry {
        /**
         * Null until readBody runs. Entries built from an HttpResponse never get a body here; the
         * bytes go straight to writeBody.
         */
        byte[] body;
        final String url;
        final String method;
        final long receivedMillis;
        final Header[] headers;
        final int statusCode;
        final String reasonPhrase;

        /**
         * Reads the lines in the exact order writeHeaders writes them: url, method, status,
         * received time, reason phrase, header count, then one line per header. A bad number or a
         * short stream throws IOException, and the finally block closes the source whether parsing
         * succeeds or not.
         */
        Entry(Source in) throws IOException {
            try {
                BufferedSource source = Okio.buffer(in);
                this.url = source.readUtf8LineStrict();
                this.method = source.readUtf8LineStrict();
                this.statusCode = Integer.parseInt(source.readUtf8LineStrict());
                this.receivedMillis = Long.parseLong(source.readUtf8LineStrict());
                this.reasonPhrase = source.readUtf8LineStrict();
                // The count line must hold only a non-negative int, for example "3" followed by a
                // newline. readInt rejects "3x" or a negative value.
                int size = HttpResponseCache.readInt(source);
                List<Header> headers = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    String s = source.readUtf8LineStrict();
                    // The search starts at index 1, so a colon in the first position is not taken
                    // as the separator. For "Content-Type: text/html", pos is 12, so the name is
                    // "Content-Type" and the value is " text/html", which keeps the space that
                    // writeHeaders put after the colon.
                    int pos = s.indexOf(":", 1);
                    if (pos != -1) {
                        headers.add(new BasicHeader(s.substring(0, pos), s.substring(pos + 1)));
                    } else if (s.startsWith(":")) {
                        headers.add(new BasicHeader("", s.substring(1)));
                    } else {
                        // A line with no colon at all is kept whole as the value under an empty
                        // name.
                        headers.add(new BasicHeader("", s));
                    }
                }
                this.headers = (Header[]) headers.toArray(new Header[size]);
            } finally {
                in.close();
            }
        }

        Entry(String url, String method, HttpResponse httpResponse) {
            this.url = url;
            this.method = method;
            this.statusCode = httpResponse.getStatusLine().getStatusCode();
            // The receive time is the moment this Entry is built, which is after the response
            // arrived, not a value taken from the response headers.
            this.receivedMillis = System.currentTimeMillis();
            this.reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();
            this.headers = httpResponse.getAllHeaders();
        }

        public Header[] getHeaders() {
            return this.headers;
        }

        public void readBody(BufferedSource source) throws IOException {
            // Reads the source to exhaustion into memory, so the whole body is held at once. It
            // does not close the source; lookup closes the snapshot afterwards.
            this.body = source.readByteArray();
        }

        public long getReceivedMillis() {
            return this.receivedMillis;
        }

        public byte[] getBody() {
            return this.body;
        }

        /**
         * Writes the metadata stream at index 0. The field order must match the Entry(Source)
         * constructor, which reads it back. Each header is written as name, ": ", value.
         */
        public void writeHeaders(DiskLruCache.Editor editor) throws IOException {
            BufferedSink headers = Okio.buffer(editor.newSink(0));
            headers.writeUtf8(this.url).writeByte(10);
            headers.writeUtf8(this.method).writeByte(10);
            headers.writeUtf8(String.valueOf(this.statusCode)).writeByte(10);
            headers.writeUtf8(String.valueOf(this.receivedMillis)).writeByte(10);
            headers.writeUtf8(this.reasonPhrase).writeByte(10);
            headers.writeDecimalLong(this.headers.length).writeByte(10);
            for (Header vary : this.headers) {
                headers.writeUtf8(vary.getName()).writeUtf8(": ").writeUtf8(vary.getValue()).writeByte(10);
            }
            headers.close();
        }

        public void writeBody(DiskLruCache.Editor editor, byte[] bytes) throws IOException {
            // Index 1 is the body stream that lookup reads back through snapshot.getSource(1).
            BufferedSink body = Okio.buffer(editor.newSink(1));
            body.write(bytes);
            body.close();
        }
    }

    /**
     * Returns null on any miss: the key is absent, the cache read throws, the metadata fails to
     * parse, or the stored method or URL differs. The key leaves out the method and can be built
     * from a protocol base URL, so two requests can share a key; the equality check keeps one from
     * receiving the other's entry.
     */
    Entry lookup(Request kgRequest) {
        String key = cacheKey(kgRequest);
        DiskLruCache.Snapshot snapshot;
        try {
            snapshot = this.cache.get(key);
        } catch (IOException e) {
            return null;
        }
        if (snapshot == null) {
            return null;
        }
        try {
            Entry kgEntry = new Entry(snapshot.getSource(0));
            if (TextUtils.equals(kgEntry.method, kgRequest.getMethod()) && TextUtils.equals(kgEntry.url, kgRequest.getUrl())) {
                kgEntry.readBody(Okio.buffer(new ForwardingSource(snapshot.getSource(1)) {
                    @Override
                    public void close() throws IOException {
                        snapshot.close();
                        super.close();
                    }
                }));
                // The body has already been copied into the entry's byte array, so the snapshot
                // can be released before the entry is returned.
                NetworkIoUtils.closeQuietly(snapshot);
                this.lastEntry = kgEntry;
                return kgEntry;
            }
            NetworkIoUtils.closeQuietly(snapshot);
            return null;
        } catch (IOException e2) {
            NetworkIoUtils.closeQuietly(snapshot);
            return null;
        }
    }

    public Entry getLastEntry() {
        return this.lastEntry;
    }

    /**
     * The key is the protocol's base URL when the request has a protocol, otherwise the full URL,
     * followed by the params string. The result is then hashed by hashKey. Because the method is
     * not part of the key, a GET and a POST with equal URL and params map to the same entry.
     */
    private String cacheKey(Request request) {
        StringBuilder builder = new StringBuilder();
        if (request.hasProtocol()) {
            builder.append(((UrlProtocol) request.getProtocol()).getBaseUrl());
        } else {
            builder.append(request.getUrl());
        }
        builder.append(request.getParams());
        "POST".equalsIgnoreCase(request.getMethod());
        return hashKey(builder.toString());
    }

    /**
     * Only GET and POST, compared without case, are written. For any other method the stored entry
     * for the key is removed instead, and failures of that removal are swallowed.
     */
    void store(Request request, byte[] bytes, HttpResponse response) {
        String url = request.getUrl();
        String method = request.getMethod();
        if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("POST")) {
            try {
                remove(request);
                return;
            } catch (Exception e) {
                return;
            }
        }
        Entry kgEntry = new Entry(url, method, response);
        DiskLruCache.Editor editor = null;
        try {
            editor = this.cache.edit(cacheKey(request));
            // DiskLruCache returns a null editor while another edit of the same key is in
            // progress, so this write is skipped rather than waiting.
            if (editor == null) {
                return;
            }
            kgEntry.writeHeaders(editor);
            kgEntry.writeBody(editor, bytes);
            editor.commit();
        } catch (IOException e2) {
            abortQuietly(editor);
        }
    }

    void remove(Request key) throws IOException {
        this.cache.remove(cacheKey(key));
    }

    /**
     * An MD5 hex digest is always 32 lowercase hex characters, which fits DiskLruCache's key rules
     * however long the URL and params are.
     */
    private String hashKey(String key) {
        return ByteString.encodeUtf8(key).md5().hex();
    }

    /**
     * Rewrites only the metadata stream with the new response's status, headers and current time.
     * Index 1 is not opened, so an existing entry keeps its stored body.
     */
    void storeHeaders(Request kgRequest, HttpResponse newResp) {
        Entry kgEntry = new Entry(kgRequest.getUrl(), kgRequest.getMethod(), newResp);
        DiskLruCache.Editor editor = null;
        try {
            editor = this.cache.edit(cacheKey(kgRequest));
            if (editor != null) {
                kgEntry.writeHeaders(editor);
                editor.commit();
            }
        } catch (IOException e) {
            abortQuietly(editor);
        }
    }

    /**
     * Parses a decimal number and then requires the rest of its line to be empty. "12" followed by
     * a newline yields 12. A negative value, a value above Integer.MAX_VALUE, or trailing text
     * throws IOException. A NumberFormatException is rethrown as IOException, so callers only deal
     * with one failure type.
     */
    static int readInt(BufferedSource source) throws IOException {
        try {
            long result = source.readDecimalLong();
            String line = source.readUtf8LineStrict();
            if (result < 0 || result > 2147483647L || !line.isEmpty()) {
                throw new IOException("expected an int but was \"" + result + line + "\"");
            }
            return (int) result;
        } catch (NumberFormatException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Aborting discards the partial write. A failure during abort is ignored, because the caller
     * is already on a failure path and has nothing else to report.
     */
    private void abortQuietly(DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Treated as successful only when HeaderUtils finds a cache header among the response headers
     * and the status is exactly 200. A 200 without that header returns false.
     */
    public static boolean isSuccessful(HttpResponse response) {
        if (HeaderUtils.findCacheHeader(response.getAllHeaders()) == null) {
            return false;
        }
        return response.getStatusLine().getStatusCode() == 200;
    }
}
