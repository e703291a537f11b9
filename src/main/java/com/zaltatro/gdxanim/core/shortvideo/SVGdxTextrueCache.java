/*
 * Lazily builds an LRU cache of libGDX textures, keyed by internal file path and capped at 300
 * entries. Both get methods set the shared pixel format before the lookup, and that format applies
 * only when a miss loads the file. A texture already cached comes back in whatever format it was
 * first loaded with. Evicted textures are released, and releaseCache releases every cached texture
 * and drops the cache, so the next get rebuilds it.
 */
package com.zaltatro.gdxanim.core.shortvideo;

import androidx.collection.LruCache;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.zaltatro.gdxanim.util.TextureUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 缓存  Texture
 */
public class SVGdxTextrueCache {
  private static final int MAX_CACHE = 300;
  private LruCache<String, Texture> cache;
  private Pixmap.Format txtFormat = Pixmap.Format.RGBA4444;

  private void initCache() {
    cache = new LruCache<String, Texture>(MAX_CACHE) {
      @Override
      protected int sizeOf(String key, Texture value) {
        // Each entry counts as one, so MAX_CACHE limits the number of textures rather than their
        // memory.
        return 1;
      }

      @Override
      protected Texture create(String key) {
        Texture texture = null;
        try {
          if (!TextUtils.isEmpty(key)) {
            texture = new Texture(Gdx.files.internal(key), txtFormat, false); // 此处要考虑内存问题
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // An empty key or a failed load gives null, so nothing is stored and get returns null.
        return texture;
      }

      @Override
      protected void entryRemoved(boolean evicted, String key, Texture oldValue, Texture newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (evicted && oldValue != null) {
          TextureUtil.releaseTexture(oldValue);
        }
      }
    };
  }

  public void releaseCache() {
    if (cache != null) {
      Map<String, Texture> regions = cache.snapshot();
      Set<Map.Entry<String, Texture>> entries = regions.entrySet();
      Iterator<Map.Entry<String, Texture>> iterator = entries.iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, Texture> entry = iterator.next();
        if (entry != null && entry.getValue() != null) {
          Texture texture = entry.getValue();
          TextureUtil.releaseTexture(texture);
        }
      }
      cache.evictAll();
      cache = null;
    }
  }

  public Texture get(String key) {
    // 仅获取纹理，比较浪费内存的RGBA8888，应该要节约使用
    txtFormat = Pixmap.Format.RGBA4444;
    if (cache == null) {
      initCache();
    }
    return cache.get(key);
  }

  /**
   * A null format keeps whatever format the previous call set.
   */
  public Texture get(String key, Pixmap.Format format) {
    if (format != null) {
      txtFormat = format;
    }
    if (cache == null) {
      initCache();
    }
    return cache.get(key);
  }
}
