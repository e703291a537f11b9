/*
 * Gives DynamicResDownloadJob an already downloaded zip by passing its path through setTag, then
 * checks the files the job leaves behind. FileDownloader is set up first. Both tests share one zip
 * built in setUp and an install folder under the temporary root. The job works off the test
 * thread, so outcomes are polled with waitFor before asserting.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.liulishuo.filedownloader.FileDownloader;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDynamicResItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A downloaded resource pack is installed only when its digest matches: extracted into the
 * item's folder with a .ver file; a mismatch drops the download and keeps what was installed.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicResDownloadJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip;
    private File installDir;

    @Before
    public void setUp() throws Exception {
        FileDownloader.setup(RuntimeEnvironment.getApplication());
        zip = tmp.newFile("pack.zip");
        // The pack holds a single entry, model/face.bin, so a successful install shows as that
        // file under installDir.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("model/face.bin"));
            out.write("model".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The folder is not created here. The first test relies on the job to make it, while the
        // second makes it itself to hold an earlier install.
        installDir = new File(tmp.getRoot(), "svdyres/st_model");
    }

    private SvDynamicResItem item(String digest) {
        SvDynamicResItem item = new SvDynamicResItem();
        item.url = "http://127.0.0.1:1/pack.zip";
        item.digest = digest;
        item.version = 3;
        // localPath is where the pack is extracted, and version 3 is the text .ver should hold
        // afterwards.
        item.localPath = installDir.getPath();
        return item;
    }

    /**
     * Checks every 50 ms, up to 100 times (about 5 s), until the file's existence matches. It
     * returns quietly on timeout, so callers must assert afterwards.
     */
    private static void waitFor(File file, boolean exists) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists() != exists; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void matchingDigestInstallsPackAndVersion() throws Exception {
        // The digest is the MD5 of the zip's file MD5 followed by a fixed suffix string, the form
        // this test expects the job to accept.
        String digest = Md5Utils.getMd5(Md5Utils.getFileMd5(zip) + "DIGEST_SALT_PLACEHOLDER");
        new DynamicResDownloadJob(item(digest)).setTag(zip.getPath());

        File ver = new File(installDir, ".ver");
        waitFor(ver, true);
        // .ver holds the item's version as plain text, "3" here.
        assertEquals("3", new String(Files.readAllBytes(ver.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(installDir, "model/face.bin").isFile());
        // The downloaded zip is removed once installed. It is polled separately, since its removal
        // is a different step from .ver appearing.
        waitFor(zip, false);
        assertFalse(zip.exists());
    }

    @Test
    public void wrongDigestDropsDownloadAndKeepsInstalledPack() throws Exception {
        // Simulates an earlier install at version 1, which a mismatch must leave untouched.
        installDir.mkdirs();
        File ver = new File(installDir, ".ver");
        Files.write(ver.toPath(), "1".getBytes(StandardCharsets.UTF_8));

        // This value is any 32-hex digest that does not match the zip.
        new DynamicResDownloadJob(item("0123456789abcdef0123456789abcdef")).setTag(zip.getPath());

        // The zip's removal marks that the job has finished with the download. After it, .ver must
        // still read "1", and no extracted file may exist.
        waitFor(zip, false);
        assertFalse(zip.exists());
        assertEquals("1", new String(Files.readAllBytes(ver.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(installDir, "model/face.bin").exists());
    }
}
