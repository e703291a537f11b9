package com.zaltatro.fanxing.core.hotfix;

import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Installing a patch: a patch that cannot be extracted must fail the install.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchInstallerTest {

    @Test
    public void aPatchThatCannotBeExtractedFailsTheInstall() {
        // applyPatch extracts the decrypted zip with unzip; here that zip is missing.
        File dir = new File(System.getProperty("java.io.tmpdir"));
        assertThrows(RuntimeException.class, () -> ReflectionHelpers.callStaticMethod(PatchInstaller.class, "unzip",
                ClassParameter.from(String.class, dir.getPath()), ClassParameter.from(String.class, new File(dir, "gone-" + System.nanoTime() + ".zip").getPath())));
    }
}
