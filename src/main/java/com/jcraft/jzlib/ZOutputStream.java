/*
 * Compresses bytes written to it by passing them to a DeflaterOutputStream that wraps the target
 * stream. The constructors always set deflating to true, so write hands data straight to the
 * deflater. The other branch of write would feed input to inflater and push each decoded chunk of
 * buffer to out. finish completes the deflate stream and flushes out. close runs finish, end and
 * the close of out in that order.
 */
package com.jcraft.jzlib;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Deprecated
public class ZOutputStream extends FilterOutputStream {
  /**
   * Field initializers run in text order, so bufferSize is already 512 when buffer is created
   * below, giving a 512-byte buffer.
   */
  protected int bufferSize = 512;
  private DeflaterOutputStream deflater;
  private boolean closed = false;

  /**
   * Reused by every write(int) call, so one byte goes through the array path without a new
   * allocation.
   */
  private byte[] singleByte = new byte[1];

  /** True  -&gt;  encoding mode. false -&gt;  decoding mode */
  protected boolean deflating;

  /**
   * This field hides FilterOutputStream's own out; the constructor sets both to the same stream.
   */
  protected OutputStream out;

  public ZOutputStream(OutputStream out, int level, boolean nowrap) throws IOException {
    super(out);
    this.out = out;
    Deflater options = new Deflater(level, nowrap);
    deflater = new DeflaterOutputStream(out, options);
    deflating = true;
  }

  public ZOutputStream(OutputStream out, int level) throws IOException {
    this(out, level, false);
  }

  public void write(int b) throws IOException {
    singleByte[0] = (byte) b;
    write(singleByte, 0, 1);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    // A zero-length write does nothing, so finish in decoding mode returns at once.
    if (len == 0) {
      return;
    }
    if (deflating) {
        deflater.write(b, off, len);
        return;
    }
    inflater.setInput(b, off, len, true);
    int err = 0;
    // Repeats while inflater.avail_in is positive, writing inflater.next_out_index bytes of buffer after each step and
    // stopping at the first nonzero result.
    while (inflater.avail_in > 0) {
      inflater.setOutput(buffer, 0, buffer.length);
      err = inflater.inflate(flushMode);
      if (inflater.next_out_index > 0) {
        out.write(buffer, 0, inflater.next_out_index);
      }
      if (err != 0)
        break;
    }
    // By the time this is thrown, chunks decoded before the error have already been written to
    // out.
    if (err != 0)
      throw new ZStreamException("inflating: " + inflater.msg);
  }

  public void finish() throws IOException {
    if (!deflating) {
        write("".getBytes(),0,0);
    }
    else {
        deflater.finish();
    }
    flush();
  }

  /**
   * The closed flag makes repeated calls no-ops, and any failure from deflater.finish is discarded
   * here.
   */
  public synchronized void end() {
    if (closed) {
       return;
    }
    if (deflating) {
        try {
            deflater.finish();
        } catch (Exception ignore) {
        }
    }
    else {
        inflater.end();
    }
    closed = true;
  }

  public void close() throws IOException {
    // An exception from finish() reaches the caller; end() and closing the underlying stream
    // still run.
    try {
      finish();
    } finally {
      end();
      out.close();
      out = null;
    }
  }

  public void flush() throws IOException {
    out.flush();
  }

protected byte[] buffer = new byte[bufferSize];

  protected int flushMode = 0;

  private Inflater inflater;
}
