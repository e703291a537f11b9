/*
 * Tests image format detection in two ways. Fresco's EncodedImage must detect a real PNG and its
 * size. Custom checkers set on the shared ImageFormatChecker must only be tried for headers the
 * built-in formats do not match.
 */
package com.facebook.imageformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.imagepipeline.image.EncodedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageFormatCheckerTest {
    /**
     * Encodes a blank 2 by 3 image as PNG in memory, which gives real PNG header bytes and a
     * height of 3 to check.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void frescoReadsTheFormatThroughThisChecker() throws Exception {
        byte[] png = png();
        File file = File.createTempFile("image", ".bin");
        Files.write(file.toPath(), png);
        // Each call opens a new stream on the file.
        EncodedImage image = new EncodedImage(() -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }, png.length);
        image.parseMetaData();
        assertSame(DefaultImageFormats.PNG, image.getImageFormat());
        assertEquals(3, image.getHeight());
    }

    @Test
    public void customCheckerIsAskedOnlyWhenTheDefaultDoesNotKnowTheHeader() throws Exception {
        ImageFormat custom = new ImageFormat("XYZ", "xyz");
        ImageFormat.FormatChecker checker = new ImageFormat.FormatChecker() {
            @Override public int getHeaderSize() { return 40; }
            // Matches any header whose first byte is X, whatever size was read, and returns null
            // otherwise, leaving that header unmatched.
            @Override public ImageFormat determineFormat(byte[] header, int size) {
                return header[0] == 'X' ? custom : null;
            }
        };
        ImageFormatChecker.getInstance().setCustomImageFormatCheckers(Collections.singletonList(checker));
        try {
            // XYZ-image is shorter than the 40-byte header size and still matches, since only its
            // first byte is checked.
            assertSame(custom, ImageFormatChecker.getImageFormat_WrapIOException(new ByteArrayInputStream("XYZ-image".getBytes())));
            assertSame(DefaultImageFormats.PNG, ImageFormatChecker.getImageFormat_WrapIOException(new ByteArrayInputStream(png())));
            // Two bytes match neither the default formats nor the custom checker, so the result is
            // UNKNOWN.
            assertEquals(ImageFormat.UNKNOWN, ImageFormatChecker.getImageFormat_WrapIOException(new ByteArrayInputStream("??".getBytes())));
        } finally {
            // The checker list lives on a shared instance, so it is cleared even when an assertion
            // fails.
            ImageFormatChecker.getInstance().setCustomImageFormatCheckers(null);
        }
    }
}
