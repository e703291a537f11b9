/*
 * Hosts a libGDX particle view in an Android fragment as a translucent GL surface drawn above
 * other content, and plays a layered "like" animation at a touch point. The GL view starts with
 * continuous rendering off. playLikeAnim turns it on. The particle view's stop callback turns it
 * off again through setNoContinusRender. buildGDX creates the particle view, the GL view and the
 * input hookup; it runs once the view exists and again on every configuration change. On destroy,
 * preDestory detaches input first. On detach, the Gdx static globals are released only if they
 * still point at this fragment's backend, and the managed GL caches are dropped.
 */
package com.zaltatro.gdxanim.core.shortvideo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureArray;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.zaltatro.gdxanim.R;

public class SVGiftParticleFragment extends AndroidFragmentApplication implements WeakInputProcessor.KeyEventLisenter {

    private static final String TAG = "SVGiftParticleFragment";
    //gdx视图容器
    private FrameLayout mLibgdxContainer = null;

    /**
     * Makes preDestory run its teardown once; stays true for the rest of the fragment's life.
     */
    private boolean m_isDestorying = false;
    /**
     * Set by onStop and preDestory and cleared by onStart; while set, playLikeAnim does nothing.
     */
    private boolean m_isStoping = false;
    private boolean m_isNeedBuild = true;

    private boolean isLand;
    private SVGiftParticleEffectView particleEffectView;
    /**
     * Counts likes since the last reset; every layer of one like gets the same value. It is zeroed
     * on pause and when an ANIMATION_TYPE_NONE animation finishes.
     */
    private int likeClickCount = 0;
    /**
     * Installed as the libGDX input processor in buildGDX; it passes back-key presses to
     * onKeyBackDown.
     */
    private WeakInputProcessor mInputProcessor = new WeakInputProcessor(this);

    /**
     * Reads heightPixels from the application's display metrics, so the value does not depend on
     * the calling window. It returns 0 for a null context.
     */
    public static int getScreenHeight(Context ctx) {
        int screenHeightPx = 0;
        if (ctx != null) {
            DisplayMetrics dm = new DisplayMetrics();
            dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
            if (null != dm) {
                screenHeightPx = dm.heightPixels;
            }
        }
        return screenHeightPx;
    }

    /**
     * Also stops the particle view from drawing, so a half-played like disappears rather than
     * resuming later.
     */
    public void resetLikeCount() {
        likeClickCount = 0;
        if (particleEffectView != null) {
            particleEffectView.setCanDraw(false);
        }
    }

    /**
     * Ignores the request while the activity is gone or finishing, the fragment is stopped, the
     * screen is off, or the view has not been built.
     */
    public void playLikeAnim(PointF startpoint) {
        if (getActivity() == null || getActivity().isFinishing() ||
                m_isStoping || isScreenLock() ||
                particleEffectView == null) {
            return;
        }

        // The GL view is created render-when-dirty with continuous rendering off, so without this
        // the particles would not advance frame by frame.
        if (getGraphics() != null && !getGraphics().isContinuousRendering()) {
            getGraphics().setContinuousRendering(true);
        }
        // Converts y so it is measured from the bottom edge; for example, with a screen height of
        // 1920 a touch at y=500 becomes 1420.
        PlayAdd(0, 6, 1000, startpoint.x, getScreenHeight(getActivity()) - startpoint.y);
    }

    /**
     * Increments the counter once, then queues three layers at the same point with that count: the
     * empty icon as type 5, the animated icon as type 7, and the particle folder with the caller's
     * type.
     */
    public void PlayAdd(int pathtype, int paticletype, int dur, float x, float y) {
        likeClickCount ++;
        PlayAdd(pathtype, "sv/particle/fx_svideo_like_empty_icon.png", 5, dur, x, y, likeClickCount);
        PlayAdd(pathtype, "sv/particle/fx_svideo_like_anim_icon.png", 7, dur, x, y, likeClickCount);
        PlayAdd(pathtype, "sv/particle", paticletype, dur, x, y, likeClickCount);
    }

    /**
     * Maps a numeric type to a ParticleType/ParticleAnimationType pair, and silently ignores
     * numbers other than 0, 5, 6 and 7. particleEffectView must already be built, because this
     * method does not check it.
     */
    public void PlayAdd(int pathtype, String pathstring, int paticletype, int dur, float x, float y, int count) {
        switch (paticletype) {
            case 0:
                particleEffectView.Add(pathstring, dur,
                        SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_FIRE, SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NULL, isLand, x, y, count);
                break;
            case 5:
                particleEffectView.Add(pathstring, dur,
                        SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_NONE, SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NONE, isLand, x, y, count);
                break;
            case 6:
                particleEffectView.Add(pathstring, dur,
                        SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_WATER, SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_NULL, isLand, x, y, count);
                break;
            case 7:
                particleEffectView.Add(pathstring, dur,
                        SVGiftParticleEffectView.ParticleType.PARTICLE_TYPE_NONE, SVGiftParticleEffectView.ParticleAnimationType.ANIMATION_TYPE_STONE, isLand, x, y, count);
                break;
            default:
                break;
        }
    }



    /**
     * Called from onDestroy before super.onDestroy(), so the input is unhooked while the backend
     * still exists; input may already be null if onDetach ran.
     */
    public void preDestory() {
        //移除回调
        if (m_isDestorying) {
            return;
        }
        m_isDestorying = true;
        m_isStoping = true;

        setKeyEventLisenter(null);
        if (input != null) {
            input.cancelVibrate();
            input.setInputProcessor(null);
            input.setCatchBackKey(false);
        }

    }

    /**
     * Removes this application's entries from libGDX's managed-resource lists, so nothing tries to
     * reload them for a GL context that is gone.
     */
    public void clearManagedCaches() {
        Mesh.clearAllMeshes(this);
        Texture.clearAllTextures(this);
        Cubemap.clearAllCubemaps(this);
        TextureArray.clearAllTextureArrays(this);
        ShaderProgram.clearAllShaderPrograms(this);
        FrameBuffer.clearAllFrameBuffers(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each static is cleared only when it is still this fragment's instance, so a backend that
        // has since taken over the globals keeps them.
        try {
            if (Gdx.input == getInput()) {
                Gdx.input = null;
            }

            if (Gdx.audio == getAudio()) {
                Gdx.audio = null;
            }

            if (Gdx.files == getFiles()) {
                Gdx.files = null;
            }

            if (Gdx.graphics == getGraphics()) {
                Gdx.graphics = null;
            }

            if (Gdx.net == getNet()) {
                Gdx.net = null;
            }

            if (Gdx.app == this) {
                Gdx.app = null;
            }
        } finally {
            // Runs even if one of the comparisons throws, so the caches and the backend fields are
            // always released.
            clearManagedCaches();
            input = null;
            audio = null;
            files = null;
            graphics = null;
            net = null;
        }
    }


    /**
     * Receives back-key presses forwarded by onKeyBackDown; preDestory sets it to null.
     */
    private KeyEventLisenter mKeyEventLisener;

    public interface KeyEventLisenter {
        void onKeyBackDown();
    }

    @Override
    public void onDestroy() {
        preDestory();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置日志输出级别
        setLogLevel(0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLibgdxContainer = (FrameLayout) inflater.inflate(R.layout.fx_fragment_libgdx_anim, null);
        return mLibgdxContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come after onCreateView, because buildGDX fills mLibgdxContainer.
        buildGDX();
        // Read after buildGDX; later orientation changes rebuild the view and update this flag in
        // onConfigurationChanged.
        isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * Stops drawing and detaches the listener after dispose. The container is emptied even if
     * disposal throws.
     */
    public void cleanGDX(){
        try {
            if(particleEffectView!=null){
                particleEffectView.dispose();
                particleEffectView.setCanDraw(false);
                particleEffectView.setOnStateListener(null);
            }
        }catch (Exception e){
            //已经释放了重复try
        }
        mLibgdxContainer.removeAllViews();
    }

    /**
     * Each call replaces particleEffectView and the whole GL view with new instances. input is
     * created by initializeForView inside CreateGLAlpha, so the last two steps depend on running
     * after it.
     */
    public void buildGDX(){
        particleEffectView = new SVGiftParticleEffectView();

        particleEffectView.setOnStateListener(new SVGiftParticleEffectView.OnStateListener() {
            @Override
            public void OnBegin( SVGiftParticleEffectView.ParticleAnimationType showtype) {
            }

            @Override
            public void OnFinish( SVGiftParticleEffectView.ParticleAnimationType showtype) {
                switch (showtype) {
                    // Type 5, the empty-icon layer, maps to ANIMATION_TYPE_NONE, so the count
                    // restarts when that layer completes.
                    case ANIMATION_TYPE_NONE :
                        likeClickCount = 0;
                        break;
                }
            }

            @Override
            public void OnStopRender(boolean isStop) {
                // Lets the GL surface go idle once the particle view reports that nothing is left
                // to draw.
                setNoContinusRender(isStop);
            }

        });


        //设置显示密度
        final float density = getResources().getDisplayMetrics().density / 3.0F;
        particleEffectView.setDisplayDensity(density);
        View effectview = CreateGLAlpha(particleEffectView);
        mLibgdxContainer.removeAllViews();
        mLibgdxContainer.addView(effectview);
        input.setInputProcessor(mInputProcessor);
        input.setCatchBackKey(true);

    }

    /**
     * Switches continuous rendering off only while the fragment is not being removed, the activity
     * is alive, and continuous rendering is currently on.
     */
    public void setNoContinusRender(boolean isStop) {
        if (!isRemoving() && getActivity()!=null && !getActivity().isFinishing() &&
                getGraphics() != null && getGraphics().isContinuousRendering()) {
            getGraphics().setContinuousRendering(false);
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // Cleared before super.onStart() so that likes are accepted as soon as the backend
        // resumes; drawing stays off until the next like.
        m_isStoping = false;
        super.onStart();
        if (particleEffectView != null) {
            particleEffectView.setCanDraw(false);
        }
    }

    @Override
    public void onStop() {
        // Set before super.onStop() so that a like arriving during shutdown is rejected.
        m_isStoping = true;
        if (particleEffectView != null) {
            particleEffectView.setCanDraw(false);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clears the count and stops drawing before the libGDX backend pauses.
        resetLikeCount();
        super.onPause();
        Log.d(TAG, "the pause is called");
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The old GL view is discarded and rebuilt; isLand is recomputed afterwards, so later Add
        // calls use the new orientation.
        mLibgdxContainer.removeAllViews();
        buildGDX();
        isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Requests an RGBA config with 8 bits per channel. For surface views it makes the surface
     * translucent, places it on top, and switches to render-when-dirty with continuous rendering
     * off, so nothing draws until playLikeAnim enables it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private View CreateGLAlpha(ApplicationListener application) {

        //带Alpha通道的透明GL视图
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.a = 8;
        cfg.b = 8;
        cfg.g = 8;
        cfg.r = 8;

        View gameView = initializeForView(application, cfg);

        if (gameView instanceof SurfaceView) {
            // Casts graphics.getView() to GLSurfaceView, which relies on the backend's view being
            // a GLSurfaceView whenever gameView is a SurfaceView.
            GLSurfaceView glView = (GLSurfaceView) graphics.getView();
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            glView.setZOrderMediaOverlay(true);
            glView.setZOrderOnTop(true);
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            graphics.setContinuousRendering(false);
        }
        return gameView;
    }

    private PowerManager mPowerManager;

    /**
     * Caches the PowerManager after the first lookup. A missing service counts as locked, while
     * any exception counts as unlocked.
     */
    private boolean isScreenLock() {
        boolean isLock;
        try {
            if (mPowerManager == null) {
                mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            }
            if (mPowerManager == null) {
                isLock = true;
            } else {
                isLock = !mPowerManager.isScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLock = false;
        }
        return isLock;
    }

    public void remove() {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            try {
                // commitAllowingStateLoss lets the removal go through after the activity has saved
                // its state; any failure is swallowed.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } catch (Throwable e) {
            }
        }
    }

    public void setKeyEventLisenter(KeyEventLisenter keyEventLisenter) {
        mKeyEventLisener = keyEventLisenter;
    }

    @Override
    public void onKeyBackDown() {
        if (mKeyEventLisener != null) {
            mKeyEventLisener.onKeyBackDown();
        }
    }
}
