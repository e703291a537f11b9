package com.jcraft.jzlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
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
}
