package com.jcraft.jzlib;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Deprecated
public class ZOutputStream extends FilterOutputStream {
  protected int bufferSize = 512;
  private q deflater;
  private boolean closed = false;

  /**
   * Reused by write(int) so a single byte goes through the array overload without allocating a new
   * array on each call.
   */
  private byte[] singleByte = new byte[1];

  /** True  -&gt;  encoding mode. false -&gt;  decoding mode */
  protected boolean deflating;

  /**
   * Shadows FilterOutputStream.out; close() sets this field to null after closing the underlying
   * stream.
   */
  protected OutputStream out;

  public ZOutputStream(OutputStream out, int level, boolean nowrap) throws IOException {
    super(out);
    this.out = out;
    f options = new f(level, nowrap);
    deflater = new q(out, options);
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
    // Zero-length writes return before touching either mode's state.
    if (len == 0) {
      return;
    }
    if (deflating) {
        deflater.write(b, off, len);
        return;
    }
    inflater.a(b, off, len, true);
    int err = 0;
    // Repeats while inflater.c is positive, writing inflater.f bytes of buffer after each step and
    // stopping at the first nonzero result.
    while (inflater.c > 0) {
      inflater.b(buffer, 0, buffer.length);
      err = inflater.c(flushMode);
      if (inflater.f > 0) {
        out.write(buffer, 0, inflater.f);
      }
      if (err != 0)
        break;
    }
    if (err != 0)
      throw new ZStreamException("inflating: " + inflater.i);
  }

  public void finish() throws IOException {
    if (deflating) {
        write("".getBytes(),0,0);
    }
    else {
        deflater.a();
    }
    flush();
  }

  public synchronized void end() {
    // Guards against a second run, so close() can be called again without ending twice.
    if (closed) {
       return;
    }
    if (deflating) {
        try {
            deflater.a();
        } catch (Exception ignore) {
        }
    }
    else {
        inflater.b();
    }
    closed = true;
  }

  public void close() throws IOException {
    // Exceptions from finish() are swallowed so that end() and closing the underlying stream still
    // run.
    try {
      try {
        finish();
      } catch (IOException ignore) {
      }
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

  private k inflater;
}
