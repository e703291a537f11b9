/*
 * Adapts an Apache HttpEntity to an OkHttp RequestBody, using the entity's own length and write
 * logic.
 */
package com.zaltatro.common.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import org.apache.http.HttpEntity;

/**
 * Sends an Apache HttpEntity as an OkHttp request body.
 */
class EntityRequestBody extends RequestBody {
    private final HttpEntity entity;
    private final MediaType contentType;

    EntityRequestBody(HttpEntity entity, String contentType) {
        this.entity = entity;
        // A null content type string gives a body with no Content-Type, and MediaType.parse also
        // returns null for an unparsable string.
        this.contentType = contentType == null ? null : MediaType.parse(contentType);
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        // A negative entity length means the length is unknown, which OkHttp treats as an unknown
        // body size.
        return entity.getContentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        entity.writeTo(sink.outputStream());
    }
}
