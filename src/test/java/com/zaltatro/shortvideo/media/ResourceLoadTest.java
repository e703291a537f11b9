package com.zaltatro.shortvideo.media;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The loader of an animation's pictures, on the test device's EGL.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoadTest {

    /** A picture that cannot become a texture is skipped: the lookup finds none and release returns. */
    @Test
    public void aPictureThatCannotLoadIsSkipped() throws Exception {
        AnimationParam param = new AnimationParam();
        AnimationParam.AnimationInternalParam entry = new AnimationParam.AnimationInternalParam();
        entry.endTime = 1000;
        entry.path = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        entry.path.recycle();
        param.mAnimationInternalParamList.add(entry);
        ResourceLoad load = new ResourceLoad(null);
        load.AddResource(param);

        assertEquals(-1, (int) Executors.newSingleThreadExecutor().submit(() -> load.GetTexture(500, 0)).get(5, TimeUnit.SECONDS));
        load.release();
    }
}
