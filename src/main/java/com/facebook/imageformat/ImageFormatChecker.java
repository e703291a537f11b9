package com.facebook.imageformat;

import com.facebook.common.internal.ByteStreams;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Throwables;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Process-wide singleton that detects an image format from the first bytes of a stream.
 */
public class ImageFormatChecker {
  private static ImageFormatChecker instance;

  private final ImageFormat.FormatChecker defaultChecker;
  private List<ImageFormat.FormatChecker> formatCheckers;
  private int headerSize;

  private ImageFormatChecker() {
    defaultChecker = new DefaultImageFormatChecker();
    updateHeaderSize();
  }

  public void setCustomImageFormatCheckers(List<ImageFormat.FormatChecker> formatCheckers) {
    this.formatCheckers = formatCheckers;
    updateHeaderSize();
  }

  public ImageFormat determineFormat(InputStream is) throws IOException {
    Preconditions.checkNotNull(is);

    byte[] imageHeaderBytes = new byte[headerSize];
    // Shadows the field: this is the number of bytes actually read, which is below the buffer
    // length for streams shorter than the header.
    int headerSize = readHeader(this.headerSize, is, imageHeaderBytes);
    ImageFormat imageFormat;

    // The default checker wins; custom checkers are asked in list order only when it returns null
    // or UNKNOWN.
    imageFormat = defaultChecker.determineFormat(imageHeaderBytes, headerSize);
    if (imageFormat != null && imageFormat != ImageFormat.UNKNOWN) {
      return imageFormat;
    }

    if (formatCheckers != null) {
      for (ImageFormat.FormatChecker checker : formatCheckers) {
        imageFormat = checker.determineFormat(imageHeaderBytes, headerSize);
        if (imageFormat != null
                && imageFormat != ImageFormat.UNKNOWN) {
          return imageFormat;
        }
      }
    }

    return ImageFormat.UNKNOWN;
  }

  // Header buffer must be large enough for the default checker and every custom checker
  private void updateHeaderSize() {
    headerSize = defaultChecker.getHeaderSize();
    if (formatCheckers != null) {
      for (ImageFormat.FormatChecker checker : formatCheckers) {
        // E.g. a default size of 20 and custom sizes 12 and 32 give a 32-byte buffer.
        headerSize = Math.max(headerSize, checker.getHeaderSize());
      }
    }
  }

  private static int readHeader(int bufferSize, final InputStream is, byte[] buffer)
      throws IOException {
    Preconditions.checkNotNull(is);
    Preconditions.checkNotNull(buffer);
    Preconditions.checkArgument(buffer.length >= bufferSize);

    // Without mark support the header bytes are consumed and the stream no longer starts at the
    // image.
    if (!is.markSupported()) {
      return ByteStreams.read(is, buffer, 0, bufferSize);
    }

    try {
      // Mark and reset rewind to the start so the stream can still be decoded in full afterwards.
      is.mark(bufferSize);
      int totalRead = ByteStreams.read(is, buffer, 0, bufferSize);

      return totalRead;
    } finally {
      is.reset();
    }
  }

  /**
   * Created lazily under the class lock so concurrent first calls share one instance.
   */
  public static synchronized ImageFormatChecker getInstance() {
    if (instance == null) {
      instance = new ImageFormatChecker();
    }
    return instance;
  }

  public static ImageFormat determineFormatFromStream(InputStream is)
      throws IOException {
    return getInstance().determineFormat(is);
  }

  /**
   * Wraps IOException in an unchecked exception for callers that cannot declare it.
   */
  public static ImageFormat getImageFormat_WrapIOException(InputStream is) {
    try {
      return determineFormatFromStream(is);
    } catch (IOException ioe) {
      throw Throwables.propagate(ioe);
    }
  }


}
