package com.zaltatro.gdxanim.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.b;
import com.badlogic.gdx.graphics.glutils.o;

public class TextureUtil {

    /**
     * Disposes the texture's backing data as well as the GL texture; does nothing for null.
     */
    public static void releaseTexture(Texture texture) {
        if (texture != null) {
            try {
                final TextureData textureData = texture.a();
                // Backing data is disposed only for these two data types and only when their
                // checks pass; errors here do not stop the texture disposal below.
                if (textureData instanceof b && textureData.a()) {
                    textureData.h().dispose();
                } else if (textureData instanceof o && textureData.i()) {
                    textureData.h().dispose();
                }
            } catch (Exception e) {
                //do nothing
            }

            texture.dispose();
        }
    }
}
