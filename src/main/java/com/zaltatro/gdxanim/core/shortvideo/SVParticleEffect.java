/*
 * Particle effect that takes its textures from the shared SVGdxTextrueCache by file path instead
 * of loading files itself; without a cache, every texture is null.
 */
package com.zaltatro.gdxanim.core.shortvideo;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

public class SVParticleEffect extends ParticleEffect {
    private SVGdxTextrueCache mTextureCacheManager;

    public SVParticleEffect(SVGdxTextrueCache textruecache){
        mTextureCacheManager = textruecache;
    }


    @Override
    protected Texture loadTexture(FileHandle file) {
        return mTextureCacheManager != null ? mTextureCacheManager.get(file.path()) : null;
    }
}
