/*
 * Disposes a texture together with any pixmap its data still holds, so CPU-side pixel memory is
 * freed along with the GL texture. Null input is ignored.
 */
package com.zaltatro.gdxanim.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

public class TextureUtil {

    public static void releaseTexture(Texture texture) {
        if (texture != null) {
            try {
                final TextureData textureData = texture.getTextureData();
                // File data holds a pixmap only once prepared; pixmap data is freed only when it
                // reports that it owns the pixmap.
                if (textureData instanceof FileTextureData && textureData.isPrepared()) {
                    textureData.consumePixmap().dispose();
                } else if (textureData instanceof PixmapTextureData && textureData.disposePixmap()) {
                    textureData.consumePixmap().dispose();
                }
            } catch (Exception e) {
                //do nothing
            }

            // Runs even when freeing the pixmap failed, because errors in the block above are
            // ignored.
            texture.dispose();
        }
    }
}
