/*
 * Plays gift particle effects on the libGDX render thread. Callers queue requests through the Add
 * overloads, which may run on another thread, and render drains that queue each frame to build or
 * reuse live particles from emitter files and images. Each live particle then advances through a
 * small play-state machine until it finishes. Begin, finish and stop-render events go to an
 * OnStateListener, which must be set before particles are added or finish. A shared texture cache
 * supplies label and digit images and is released when drawing is turned off or the view is
 * disposed.
 */
package com.zaltatro.gdxanim.core.shortvideo;

import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SVGiftParticleEffectView implements ApplicationListener {

    private final static String TAG = "SVGiftParticleEffectView";
    /**
     * Created once in create and shared by every draw call in render, renderParticle and
     * renderOneParticle.
     */
    SpriteBatch mBatch;
    /**
     * Built lazily from the mParticle template on the first AddParticle and kept until dispose.
     */
    private ParticleEffectPool mParticleEffectPool = null;
    /**
     * Template effect whose emitter list AddParticle rebuilds before each pool obtain, built with
     * the shared texture cache.
     */
    ParticleEffect mParticle;
    /**
     * Two thirds of the shorter screen side, set in create.
     */
    int mWidth = 0;
    private boolean mIsLand = false;
    /**
     * Cleared by setCanDraw; every Add call sets it back to true.
     */
    private boolean m_candraw = true;
    /**
     * Makes sure the texture cache is released only once per stretch of disabled drawing; render
     * resets it whenever something is drawn.
     */
    private boolean isClear = false;
    private String mRealImagePath = "";
    private int mImgaeCount = 0;
    /**
     * Live particles, touched only from the render thread.
     */
    private List<ParticleInfo> mParticles = new ArrayList<ParticleInfo>();
    /**
     * Synchronized because Add may queue requests from another thread while render drains the
     * list.
     */
    List<PutRenderInfo> mPutRenderInfos = Collections.synchronizedList(new ArrayList<PutRenderInfo>());
    /**
     * Base water/fire emitter loaded from mEmitterStorePath, copied once per image by
     * addParticleEmitter.
     */
    ParticleEmitter mParticleEmitter;
    private String mEmitterStorePath = "";
    /**
     * Cached emitters for the score label (ANIMATION_TYPE_NONE) and for the other stand-type
     * animations, each loaded and density-scaled once.
     */
    ParticleEmitter mGradeParticleEmitter;
    ParticleEmitter mBtnParticleEmitter;
    private OnStateListener onStateListener;
    private float density = 1.0f;
    /**
     * Lets OnStopRender fire only once each time the view goes idle.
     */
    boolean isContinueRender = true;
    private SVGdxTextrueCache mTextureCacheManager = new SVGdxTextrueCache();

    public void setDisplayDensity(float density) {
        this.density = density;
    }

    @Override
    public void create() {
        if (mBatch == null) {
            mBatch = new SpriteBatch();
            mParticle = new SVParticleEffect(mTextureCacheManager);
            // Uses the shorter screen side, e.g. 1080x1920 gives 1080, then 1080 * 2 / 3 = 720.
            mWidth = Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ? Gdx.graphics.getHeight() : Gdx.graphics.getWidth();
            mWidth = mWidth * 2 / 3;
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    public void setCanDraw(boolean candraw) {
        m_candraw = candraw;
    }

    @Override
    public void render() {
        // The clear colour has zero alpha, so the frame stays transparent over whatever is behind
        // the GL surface.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (m_candraw) {
            dataLogicGet();
        } else {
            // With drawing off, queued requests are dropped and each live particle is removed from
            // the front of the list, reporting OnFinish for its type.
            mPutRenderInfos.clear();
            int tmicrofor = 0;
            while (mParticles.size() > 0) {
                ParticleInfo temp = mParticles.get(tmicrofor);
                mParticles.remove(temp);
                tmicrofor--;
                onStateListener.OnFinish(temp.animationType);
                tmicrofor++;
            }
            // isClear keeps the cache release to the first disabled frame; it is re-armed once
            // drawing resumes.
            if (!isClear) {
                isClear = true;
                if (null != mTextureCacheManager) {
                    mTextureCacheManager.releaseCache();
                }
            }
        }

        //执行渲染
        int tputSize = mPutRenderInfos.size();
        // When nothing is queued or live, the buffer is cleared and OnStopRender is sent once,
        // then every idle frame returns here early.
        int tpslen = mParticles.size();
        if (tputSize == 0 && tpslen == 0) {
            if (isContinueRender) {
                isContinueRender = false;
                Gdx.gl.glClearColor(0, 0, 0, 0);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                if (null != onStateListener) {
                    onStateListener.OnStopRender(true);
                }
            }
            return;
        }
        isContinueRender = true;
        isClear = false;
        mBatch.begin();
        // Entry (NULL) and stay (STONE) particles run the simple play states; score-label (NONE)
        // particles also draw their digit textures.
        for (int i = 0; i < mParticles.size(); i++) {
            ParticleInfo info = mParticles.get(i);
            boolean bover = false;
            //渲染入场粒子
            if (info.animationType == ParticleAnimationType.ANIMATION_TYPE_NULL) {
                bover = renderParticle(info);
            }

            //渲染持续粒子
            if (info.animationType == ParticleAnimationType.ANIMATION_TYPE_STONE) {
                bover = renderParticle(info);
            } else if (info.animationType == ParticleAnimationType.ANIMATION_TYPE_NONE) {
                bover = renderOneParticle(info);
            }

            // A finished particle is removed and disposed, and i is stepped back so the next
            // element, now at the same index, is not skipped.
            if (bover) {
                mParticles.remove(info);
                info.particle.dispose();
                i--;
                onStateListener.OnFinish(info.animationType);
            }
        }
        mBatch.end();

        // If drawing was turned off while this frame ran, pending requests are dropped and both
        // colour and depth buffers are cleared.
        if (!m_candraw) {
            mPutRenderInfos.clear();
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // The batch is disposed inside a try so a failure there still lets the particles, pool,
        // emitters and cache below be released.
        try {
            if (null != mBatch) {
                mBatch.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (ParticleInfo info : mParticles) {
            if (null != info) {
                info.dispose();
            }
        }

        if (null != mParticleEffectPool) {
            mParticleEffectPool.clear();
        }

        // Clearing the image prefix and count makes the next addParticleEmitter parse them again
        // from a freshly loaded emitter.
        if (null != mParticleEmitter) {
            mParticleEmitter.reset();
            mParticleEmitter = null;
            mRealImagePath = "";
            mImgaeCount = 0;

        }
        if (null != mGradeParticleEmitter) {
            mGradeParticleEmitter.reset();
            mGradeParticleEmitter = null;
        }
        if (null != mBtnParticleEmitter) {
            mBtnParticleEmitter.reset();
            mBtnParticleEmitter = null;
        }

        if (null != mPutRenderInfos) {
            mPutRenderInfos.clear();
        }

        if (null != mTextureCacheManager) {
            mTextureCacheManager.releaseCache();
        }
    }

    /**
     * One queued Add request, copied field by field into AddParticle by dataLogicGet.
     */
    private class PutRenderInfo {
        public String extentPath;
        public int duration;
        public ParticleAnimationType animationType;
        public ParticleType particleType;
        public float x;
        public float y;
        public int gradeCount;
    }

    /**
     * Live state of one particle; playstate is the state value that renderParticle and
     * renderOneParticle step through.
     */
    class ParticleInfo {
        public ParticleInfo() {
            particle = null;
            playstate = 0;
            duration = 1000;
            stateTime = 0f;
            beginAnimTexList = new Array<TextureRegion>();
            endAnimTexList = new Array<TextureRegion>();
            beginAnimation = null;
            endAnimation = null;
            animationType = ParticleAnimationType.ANIMATION_TYPE_NULL;
            countGrade = -1;
        }

        public ParticleEffect particle;
        public int playstate;//////0粒子动画，1br动画，2停止播放，3渲染完成
        public int duration;
        public float stateTime;
        public float x;
        public float y;
        public Animation beginAnimation;
        public Animation endAnimation;
        public Array<TextureRegion> beginAnimTexList;
        public Array<TextureRegion> endAnimTexList;
        public ParticleAnimationType animationType;
        public int countGrade;

        /**
         * Clears the texture region lists but does not dispose their textures, which belong to the
         * shared cache.
         */
        public void dispose() {
            if (null != particle) {
                particle.dispose();
            }

            if (null != beginAnimTexList) {
                beginAnimTexList.clear();
            }

            if (null != endAnimTexList) {
                endAnimTexList.clear();
            }

            beginAnimation = null;
            endAnimation = null;
        }
    }

    /**
     * 播放粒子动画
     *
     * @param extentPath
     * @param duration
     */
    public void Add(String extentPath, int duration, ParticleType particleType, ParticleAnimationType animationType, boolean isLand) {
        // Places the particle at the origin with a grade count of zero.
        Add(extentPath, duration, particleType, animationType, isLand, 0.0f, 0.0f);
    }

    /**
     * 播放粒子动画
     *
     * @param extentPath
     * @param duration
     * @param x
     * @param y
     */
    public void Add(String extentPath, int duration, ParticleType particleType, ParticleAnimationType animationType, boolean isLand, float x, float y) {
        this.Add(extentPath, duration, particleType, animationType, isLand, x, y, 0);
    }

    /**
     * 播放粒子动画
     *
     * @param extentPath：粒子动画图片路径
     * @param duration：播放持续时间
     * @param x
     * @param y
     * @param gradeCount：打赏的个数
     */
    public void Add(String extentPath, int duration, ParticleType particleType, ParticleAnimationType animationType, boolean isLand, float x, float y, int gradeCount) {
        // Drawing is re-enabled before validation, so even a rejected call turns it back on.
        m_candraw = true;
        // An empty path or a non-positive duration is logged and dropped without being queued.
        if (extentPath == null || extentPath.equals("") || duration <= 0) {
            Log.e(TAG, "Param invalid");
            return;
        }
        mIsLand = isLand;
        PutRenderInfo putInfo = new PutRenderInfo();
        putInfo.extentPath = extentPath;
        putInfo.duration = duration;
        putInfo.animationType = animationType;
        putInfo.particleType = particleType;
        putInfo.x = x;
        putInfo.y = y;
        putInfo.gradeCount = gradeCount;
        // Only queued here; the particle is built on the render thread in dataLogicGet, where GL
        // textures can be created.
        mPutRenderInfos.add(putInfo);
    }

    /**
     * 是否已经渲染过粒子
     *
     * @param animationType
     * @param x
     * @param y
     */
    private boolean hasAddTheParticle(ParticleAnimationType animationType, float x, float y, int countGrade) {
        // Reuse rules: any live score-label (NONE) particle is restarted at the new position, a
        // stay (STONE) particle only when x and y match exactly, and entry (NULL) particles are
        // never reused.
        boolean hasAdd = false;
        for (int i = 0; i < mParticles.size(); i++) {
            ParticleInfo item = mParticles.get(i);
            if (item.animationType == ParticleAnimationType.ANIMATION_TYPE_NONE && item.animationType == animationType) {
                hasAdd = true;
                item.playstate = 0;
                item.stateTime = 0f;
                item.x = x;
                item.y = y;
                item.countGrade = countGrade;
                if (null != item.particle) {
                    // Restarting the existing effect avoids loading its emitters and images again.
                    item.particle.reset();
                    item.particle.setPosition(x, y);
                }
                break;
            }

            if (item.animationType == ParticleAnimationType.ANIMATION_TYPE_STONE && item.animationType == animationType) {
                if (item.x == x && item.y == y) {
                    hasAdd = true;
                    item.playstate = 0;
                    item.stateTime = 0f;
                    item.x = x;
                    item.y = y;
                    item.countGrade = countGrade;
                    if (null != item.particle) {
                        item.particle.reset();
                        item.particle.setPosition(x, y);
                    }
                    break;
                }
            }
        }
        return hasAdd;
    }

    private void AddParticle(String extentPath, int duration, ParticleType particleType, ParticleAnimationType animationType) {
        AddParticle(extentPath, duration, particleType, animationType, 0.0f, 0.0f);
    }

    private void AddParticle(String extentPath, int duration, ParticleType particleType, ParticleAnimationType animationType, float x, float y) {
        AddParticle(extentPath, duration, particleType, animationType, x, y, 0);
    }

    private void AddParticle(String extentPath, int duration, ParticleType particleType, ParticleAnimationType animationType, float x, float y, int countGrade) {
        // A reused particle keeps its list slot and restarts from playstate 0, so it sends no new
        // OnBegin.
        boolean hasAdd = hasAddTheParticle(animationType, x, y, countGrade);
        if (hasAdd) {
            return;
        }

        ParticleInfo item = new ParticleInfo();
        item.duration = duration;
        item.animationType = animationType;
        item.countGrade = countGrade;
        // The effect file is chosen by particle type: fire, water and none each map to their own
        // file under sv/.
        final String storePath;
        // 加载粒子动画
        storePath = particleType == ParticleType.PARTICLE_TYPE_FIRE ? "sv/firebomb.p" : particleType == (ParticleType.PARTICLE_TYPE_WATER) ? "sv/waterfall.p" : particleType == ParticleType.PARTICLE_TYPE_NONE ? "sv/stand.p" : "";

        if (Gdx.files.internal(storePath).exists()) {
            //首先加载粒子效果配置文件
            if (particleType == ParticleType.PARTICLE_TYPE_WATER || particleType == ParticleType.PARTICLE_TYPE_FIRE) {
                // Every tenth grade switches to bomb mode, e.g. 30 gives true and 25 gives false;
                // a count of 0 also counts as bomb mode.
                addParticleEmitter(countGrade % 10 == 0, storePath);
                //最后加载图片，这样的就实现了把ParticleEffect管理的Emitter应用与Texture上了
                mParticle.loadEmitterImages(Gdx.files.internal(extentPath));
            } else {
                if (Gdx.files.internal(extentPath).exists()) {
                    ParticleEmitter emitter;
                    // Score labels use the grade emitter and every other stand-type animation uses
                    // the button emitter; each is loaded and scaled only the first time.
                    if (animationType == ParticleAnimationType.ANIMATION_TYPE_NONE) {
                        if (mGradeParticleEmitter == null) {
                            mGradeParticleEmitter = loadEmitters(Gdx.files.internal(storePath));
                            scaleEmitter(mGradeParticleEmitter, density);
                        }
                        emitter = mGradeParticleEmitter;
                    } else {
                        if (mBtnParticleEmitter == null) {
                            mBtnParticleEmitter = loadEmitters(Gdx.files.internal(storePath));
                            scaleEmitter(mBtnParticleEmitter, density);
                        }
                        emitter = mBtnParticleEmitter;
                    }
                    // If no emitter could be loaded, the method returns before obtaining an
                    // effect, so no particle is added and OnBegin is not sent.
                    if (emitter == null)
                        return;

                    // The template's emitters are replaced by the single cached emitter before the
                    // images are loaded onto it.
                    mParticle.getEmitters().clear();
                    mParticle.getEmitters().add(emitter);
                    //最后加载图片，这样的就实现了把ParticleEffect管理的Emitter应用与Texture上了
                    mParticle.loadEmitterImages(Gdx.files.internal(extentPath));
                }
            }
        } else {
            // The request still goes on below with the template as it stands.
            Log.e(TAG, "storePath is not exists:" + extentPath);
        }

        if (null == mParticleEffectPool) {
            // The pool is built with the first template and keeps a capacity of 3.
            mParticleEffectPool = new ParticleEffectPool(mParticle, 3, 3);
        }
        // obtain returns an effect built from the mParticle template, which is why the emitters
        // and images are set up on mParticle first.
        ParticleEffect particleTmp = mParticleEffectPool.obtain();
        if (particleType == ParticleType.PARTICLE_TYPE_NONE) {
            particleTmp.setPosition(x, y);
        } else if (particleType == ParticleType.PARTICLE_TYPE_WATER) {
            int randomX = (int) x;
            int randomY = (int) (y + 60 * density);
            particleTmp.setPosition(randomX, randomY);
        }
        onStateListener.OnBegin(animationType);

        // The duration is applied to every emitter of the obtained effect.
        particleTmp.setDuration(duration);
        item.particle = particleTmp;
        item.x = x;
        item.y = y;
        mParticles.add(item);
    }

    /**
     * 添加粒子渲染器，控制水花个数
     *
     * @param storePath
     */
    public void addParticleEmitter(boolean isBomb, String storePath) {
        // The template always loses its old emitters; the base emitter is reloaded only when none
        // is cached or the effect path changed.
        mParticle.getEmitters().clear();
        if (mParticleEmitter == null || !storePath.equals(mEmitterStorePath)) {
            //首先加载粒子效果配置文件
            mParticleEmitter = loadEmitters(Gdx.files.internal(storePath));
            scaleEmitter(mParticleEmitter, density);
            mEmitterStorePath = storePath;
            mRealImagePath = "";
            mImgaeCount = 0;
        }
        if (mParticleEmitter != null) {
            // The image path is split at its last "img": for a path ending in "pic_img3", the
            // prefix becomes everything up to "img" and the count is 3, so emitters use images 0,
            // 1 and 2 with ".png" appended.
            if (TextUtils.isEmpty(mRealImagePath)) {
                String path = mParticleEmitter.getImagePath();
                int indexImag = path.lastIndexOf("img");
                mRealImagePath = path.substring(0, indexImag + 3);
                String count = path.substring(indexImag + 3);
                mImgaeCount = Integer.parseInt(count);
            }
        }
        if (mParticleEmitter != null && !TextUtils.isEmpty(mRealImagePath)) {
            // One random bit per call decides which half of the images a non-bomb effect uses.
            Random random = new Random();
            int r = random.nextInt(2);
            for (int i = 0; i < mImgaeCount; i++) {
                // Bomb mode adds one copy per image, each limited to 1 to 2 live particles.
                if (isBomb) {
                    ParticleEmitter isDuicaiEmitter = new ParticleEmitter(mParticleEmitter);
                    isDuicaiEmitter.setImagePath(mRealImagePath + i + ".png");
                    isDuicaiEmitter.setMinParticleCount(1);
                    isDuicaiEmitter.setMaxParticleCount(2);
                    mParticle.getEmitters().add(isDuicaiEmitter);
                } else {
                    // Otherwise only every other image is used: r = 0 keeps indices 0, 2, 4 and r
                    // = 1 keeps 1, 3, 5.
                    if ((i + r) % 2 == 0) {
                        ParticleEmitter emitter = new ParticleEmitter(mParticleEmitter);
                        emitter.setImagePath(mRealImagePath + i + ".png");
                        mParticle.getEmitters().add(emitter);
                    }
                }
            }
        }
    }

    /**
     * Multiplies every range value except angle by scale. Rotation and transparency are scaled too, and
     * only the high range of transparency and life is changed.
     */
    private void scaleEmitter(ParticleEmitter emitter, float scale) {
        // Values are changed in place on the given emitter, so callers scale each emitter only
        // once, right after loading; e.g. at density 3 a high velocity of 10..20 becomes 30..60.
        if (emitter != null) {
            emitter.getScale().setLow(emitter.getScale().getLowMin() * scale, emitter.getScale().getLowMax() * scale);
            emitter.getScale().setHigh(emitter.getScale().getHighMin() * scale, emitter.getScale().getHighMax() * scale);

            emitter.getVelocity().setLow(emitter.getVelocity().getLowMin() * scale, emitter.getVelocity().getLowMax() * scale);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scale, emitter.getVelocity().getHighMax() * scale);

            emitter.getRotation().setLow(emitter.getRotation().getLowMin() * scale, emitter.getRotation().getLowMax() * scale);
            emitter.getRotation().setHigh(emitter.getRotation().getHighMin() * scale, emitter.getRotation().getHighMax() * scale);

            emitter.getWind().setLow(emitter.getWind().getLowMin() * scale, emitter.getWind().getLowMax() * scale);
            emitter.getWind().setHigh(emitter.getWind().getHighMin() * scale, emitter.getWind().getHighMax() * scale);

            emitter.getGravity().setLow(emitter.getGravity().getLowMin() * scale, emitter.getGravity().getLowMax() * scale);
            emitter.getGravity().setHigh(emitter.getGravity().getHighMin() * scale, emitter.getGravity().getHighMax() * scale);

            emitter.getTransparency().setHigh(emitter.getTransparency().getHighMin() * scale, emitter.getTransparency().getHighMax() * scale);
            emitter.getLife().setHigh(emitter.getLife().getHighMin() * scale, emitter.getLife().getHighMax() * scale);

        }
    }

    /**
     * 加载配置文件
     *
     * @param effectFile
     */
    public ParticleEmitter loadEmitters(FileHandle effectFile) {
        // Reads a single emitter definition from the start of the effect file, buffered at 512
        // characters.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(effectFile.read()), 512);
            return new ParticleEmitter(reader);
        } catch (IOException ex) {
            // An IOException is rethrown unchecked, and the finally block still closes the reader.
            throw new GdxRuntimeException("Error loading effect: " + effectFile, ex);
        } finally {
            StreamUtils.closeQuietly(reader);
        }
    }

    /**
     * Callbacks run on the render thread: OnBegin when a new particle is added, OnFinish when one
     * ends or is dropped, and OnStopRender when the view goes idle.
     */
    public interface OnStateListener {
        public void OnBegin(ParticleAnimationType animationType);

        public void OnFinish(ParticleAnimationType animationType);

        public void OnStopRender(boolean isStopClear);
    }

    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }


    /**
     * 逐位拆分数字
     *
     * @param countGrade
     */
    private void createAnimation(int countGrade, ParticleAnimationType animationType) {
        if (animationType != ParticleAnimationType.ANIMATION_TYPE_NONE || countGrade == 0) {
            return;
        }

        int temp = countGrade;
        while (true) {
            if (temp == -1) {
                break;
            }
            int higherDigits = temp / 10;
            int digit = temp % 10;
            temp = higherDigits;
            if (higherDigits == 0) {
                break;
            }
        }
    }

    /**
     * State 0 draws the effect each frame until it completes; the next frame moves it to state 2
     * and returns true, so the caller removes it one frame after completion.
     */
    private boolean renderParticle(ParticleInfo info) {
        boolean bres = false;
        if (info.playstate == 0) {
            info.particle.draw(mBatch, Gdx.graphics.getDeltaTime());
            if (info.particle.isComplete()) {
                info.playstate = 1;
            }
        } else if (info.playstate == 1) {
            info.playstate = 2;
            bres = true;
        }
        return bres;
    }

    /**
     * State 0 runs only for one frame: it builds the textures, draws the label lower and at normal
     * size, then state 1 draws it 70 density units higher at 1.2 times size until the effect
     * completes.
     */
    private boolean renderOneParticle(ParticleInfo info) {
        boolean bres = false;
        if (info.playstate == 0) {
            if (info.playstate == 0) {
                initResource(info);
            }

            // Regions are laid out right to left from x; with density 1, x 100 and widths 40 then
            // 30, the first is drawn at 100 and the second at 50.
            int size = info.beginAnimTexList.size;
            float x = info.x;
            for (int i = 0; i < size; i++) {
                TextureRegion lastTextureR = info.beginAnimTexList.get(i);
                if (i == 0) {
                    x -= lastTextureR.getRegionWidth() * density / 2f;
                    x += 20f * density;
                } else {
                    x -= lastTextureR.getRegionWidth() * density;
                }
                mBatch.draw(lastTextureR, x, info.y + 130f * density,
                        lastTextureR.getRegionWidth() * density, lastTextureR.getRegionHeight() * density);

                x -= 20f * density;
            }
            info.particle.draw(mBatch, Gdx.graphics.getDeltaTime());
            info.playstate = 1;
        } else if (info.playstate == 1) {
            int size = info.beginAnimTexList.size;
            float x = info.x;
            for (int i = 0; i < size; i++) {
                TextureRegion lastTextureR = info.beginAnimTexList.get(i);
                if (i == 0) {
                    x -= lastTextureR.getRegionWidth() * density / 2f;
                    x += 20f * density;
                } else {
                    x -= lastTextureR.getRegionWidth() * density;
                }
                mBatch.draw(lastTextureR, x, info.y + 200f * density,
                        lastTextureR.getRegionWidth() * 1.2f * density, lastTextureR.getRegionHeight() * 1.2f * density);

                x -= 20f * density;
            }
            info.particle.draw(mBatch, Gdx.graphics.getDeltaTime());
            if (info.particle.isComplete()) {
                info.playstate = 2;
            }
        } else if (info.playstate == 2) {
            info.playstate = 3;
            bres = true;
        }
        return bres;
    }

    /**
     * Fills beginAnimTexList with the label icon first, then one texture per digit from lowest to
     * highest; drawn right to left, grade 25 reads as 2, 5, then the icon.
     */
    private void initResource(ParticleInfo info) {
        if (info.animationType == ParticleAnimationType.ANIMATION_TYPE_STONE) {
            return;
        }

        int countGrade = 0;
        if (info.animationType == ParticleAnimationType.ANIMATION_TYPE_NONE) {
            info.beginAnimTexList.clear();
            countGrade = info.countGrade;
            // Grades of 0 and 1 leave the list empty, so only the effect itself is drawn.
            if (countGrade == 0 || countGrade == 1) {
                return;
            }
            int order;
            // The icon tier grows every 20 grades, e.g. 25 gives order 1 and 75 gives order 3.
            if (countGrade < 20) {
                order = 0;
            } else if (countGrade < 40) {
                order = 1;
            } else if (countGrade < 60) {
                order = 2;
            } else {
                order = 3;
            }
            Texture coolTexture = mTextureCacheManager.get("sv/cool/fx_svideo_video_label_icon_cool" + order + ".png");
            if (coolTexture != null) {
                TextureRegion coolRegion = new TextureRegion(coolTexture);
                info.beginAnimTexList.add(coolRegion);
            }
        } else {
            return;
        }

        int temp = countGrade;
        while (true) {
            if (temp == -1) {
                break;
            }
            int higherDigits = temp / 10;
            int digit = temp % 10;
            temp = higherDigits;
            // The higherDigits == 0 check further down ends the loop first, so this condition is
            // never what stops it.
            if (higherDigits == 0 && digit == 0 && info.beginAnimTexList.size == 1) {
                break;
            }
            // A texture missing from the cache is skipped, so that digit does not appear.
            Texture digitTexture = mTextureCacheManager.get("sv/grade/fx_svideo_video_label_icon_no" + digit + ".png");
            if (digitTexture != null) {
                TextureRegion digitRegion = new TextureRegion(digitTexture);
                info.beginAnimTexList.add(digitRegion);
            }
            if (higherDigits == 0) {
                break;
            }
        }
    }

    public enum ParticleType {
        PARTICLE_TYPE_WATER,
        PARTICLE_TYPE_FIRE,
        PARTICLE_TYPE_NONE,
    }

    public enum ParticleAnimationType {
        /**
         * Entry and stay types finish through renderParticle; the NONE type also draws the grade
         * label.
         */
        ANIMATION_TYPE_NULL,//入场动画
        ANIMATION_TYPE_STONE,//停留的粒子动画
        ANIMATION_TYPE_NONE,//停留的分数和贴图动画
    }

    private void dataLogicGet() {
        // Always takes the head of the queue (index goes down and back up to 0), and re-reading
        // the size lets requests added by another thread during the loop be drained in the same
        // frame.
        int tputSize = mPutRenderInfos.size();
        int index = 0;
        while (tputSize > 0) {
            PutRenderInfo putInfo = mPutRenderInfos.get(index);
            if (null != putInfo) {
                AddParticle(putInfo.extentPath, putInfo.duration, putInfo.particleType, putInfo.animationType, putInfo.x, putInfo.y, putInfo.gradeCount);
            }
            mPutRenderInfos.remove(index);
            index--;
            tputSize = mPutRenderInfos.size();
            index++;
        }
    }

    public static boolean giftIsExist(String storePath) {
        // The path is resolved under a fixed gifts folder on external storage.
        String path = "Crazy Together/Gifts" + File.separator + storePath;
        // Starts as true, so an exception from the lookup makes the method report that the file
        // exists.
        boolean exists = true;
        try {
            exists = Gdx.files.external(path).exists();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return exists;
    }

    public static boolean fileIsExist(String storePath) {
        // Same as giftIsExist but with the path used as given, relative to external storage.
        boolean exists = true;
        try {
            exists = Gdx.files.external(storePath).exists();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return exists;
    }
}
