package com.jcraft.jzlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Inflater;

import org.junit.Test;

public class ZOutputStreamTest {

    /** finish completes the compressed stream while the stream under it stays open. */
    @Test
    public void finishWritesTheWholeStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZOutputStream zOut = new ZOutputStream(out, -1);
        zOut.write("hello hello hello".getBytes("UTF-8"));
        zOut.finish();

        Inflater inflater = new Inflater();
        inflater.setInput(out.toByteArray());
        byte[] text = new byte[64];
        int n = inflater.inflate(text);
        assertTrue(inflater.finished());
        assertEquals("hello hello hello", new String(text, 0, n, "UTF-8"));
    }

    /** A stream that fails as close writes the end of the compressed data makes close fail. */
    @Test
    public void closeReportsAFailedFinalWrite() throws Exception {
        final boolean[] full = {false};
        ZOutputStream zOut = new ZOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (full[0]) {
                    throw new IOException("disk full");
                }
            }
        }, -1);
        zOut.write("hello hello hello".getBytes("UTF-8"));
        full[0] = true;

        assertThrows(IOException.class, zOut::close);
    }
}
