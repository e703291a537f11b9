/*
 * Copies everything from one stream to another in 4096-byte chunks and returns the byte total;
 * neither stream is closed or flushed here.
 */
package com.zaltatro.fanxing.core.ack.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static long copyStream(InputStream source, OutputStream target) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int read;

        // read returns -1 only at end of stream; a 0-byte read adds nothing and loops again.
        while (-1 != (read = source.read(buffer))) {
            target.write(buffer, 0, read);
            count += read;
        }
        return count;
    }

}
