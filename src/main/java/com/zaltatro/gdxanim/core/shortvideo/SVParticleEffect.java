package com.zaltatro.gdxanim.core.shortvideo;

import com.badlogic.gdx.c.a_2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.c;

/**
 * Particle effect whose textures come from the shared cache instead of being loaded from files.
 */
public class SVParticleEffect extends c {
    private SVGdxTextrueCache mTextureCacheManager;

    public SVParticleEffect(SVGdxTextrueCache textruecache){
        mTextureCacheManager = textruecache;
    }


    @Override
    protected Texture loadTexture(a_2 file) {
        // Textures are looked up by file path; without a cache this returns null.
        return mTextureCacheManager != null ? mTextureCacheManager.get(file.path()) : null;
    }
}
