/*
 * Base activity that wires each lifecycle step to AppManager, EventBus and a LifecycleDispatcher.
 * It also routes keys and new intents to registered listeners. onCreate registers with AppManager
 * before super.onCreate and on EventBus after it, and onDestroy undoes both and clears the
 * dispatcher. onKeyDown is final and fixes the key order: weakly held key listeners first, then
 * the fragment back stack for BACK, then the onKeyEvent hook, then the framework. Intents
 * delivered to onNewIntent go to every added IntentListener.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.shortvideo.common.event.EventBase;
import com.zaltatro.shortvideo.common.frame.impl.LifecycleDispatcher;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 主要是在这里定义一些基础方法
 *
 */
public class AbsFragmentActivity extends FragmentActivity implements Handler.Callback {
    protected boolean created = false;
    /**
     * volatile so isPaused can be read from other threads; it flips after the super call in
     * onResume and onPause.
     */
    protected volatile boolean paused = false;

    /**
     * Created in onCreate and nulled in onDestroy; each use checks for null.
     */
    private LifecycleDispatcher frameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppManager.init(getApplicationContext());
        AppManager.registerActivity(this);

        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        created = true;

        frameManager = new LifecycleDispatcher();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (frameManager != null) {
            frameManager.dispatchStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        if (frameManager != null) {
            frameManager.dispatchResume();
        }
        AppManager.notifyActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        if (frameManager != null) {
            frameManager.dispatchPause();
        }
        AppManager.notifyActivityPaused(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        AppManager.dispatchTouch(this, ev);
        return  super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (frameManager != null) {
            frameManager.dispatchStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.unregisterActivity(this);
        EventBus.getDefault().unregister(this);
        created = false;
        AppManager.postObject(this);
        if (frameManager != null) {
            frameManager.dispatchDestroy();
            frameManager.clear();
            frameManager = null;
        }
    }

    @Override
    public void finish() {
        // isFinishing guards against repeat calls, so the image cache is cleared only on the first
        // finish.
        if (!isFinishing()) {
            AppManager.clearImageCache();
        }
        super.finish();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (frameManager != null) {
            // The trim level is passed as the position value, the same call AbsFragment uses for
            // IntEvent codes.
            frameManager.dispatchPosition(level);
        }
    }

    public LifecycleDispatcher getFrameManager() {
        return frameManager;
    }

    public void onEventMainThread(EventBase event) {
    }

    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bindClick(int id, View.OnClickListener l) {
        View v = findView(id);
        v.setOnClickListener(l);
        return (T) v;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewInView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bindClick(View v, int id, View.OnClickListener l) {
        View view = findViewInView(v, id);
        view.setOnClickListener(l);
        return (T) view;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (dispatchKeyToFragments(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {

                // BACK first tries to pop the fragment back stack; an exception there is printed
                // and handling falls through to onKeyEvent.
                if (getSupportFragmentManager().popBackStackImmediate()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // If the framework's back handling throws, the activity finishes instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Walks the listeners in order, pruning ones whose referent was collected, and stops at the
     * first that returns true; an empty list returns false.
     */
    private boolean dispatchKeyToFragments(int keyCode, KeyEvent event) {
        if (weakKeyHandlers.isEmpty()) {
            return false;
        }

        Iterator<WeakReference<KeyEventListener>> iterator = weakKeyHandlers.iterator();
        boolean handled = false;
        KeyEventListener handler;
        while (iterator.hasNext()) {
            handler = iterator.next().get();
            if (null == handler) {
                iterator.remove();
            } else {
                handled = handler.onKey(keyCode, event);
                if (handled) {
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * Subclass hook, reached only after the key listeners and the back stack declined the key.
     */
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;

    }

    private ArrayList<WeakReference<KeyEventListener>> weakKeyHandlers = new ArrayList<WeakReference<KeyEventListener>>();

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public ImageLoader getImageLoader() {
        return AppManager.getImageLoader();
    }

    public boolean isPaused() {
        return paused;
    }

    public AbsFragmentActivity getSelf() {
        return this;
    }

    protected boolean isInvalid() {
        return getSelf() == null || isFinishing();
    }

    /** 用于接收Intent开启Activity的监听者列表 */
    ArrayList<IntentListener> listeners;

    /**
     * The list is created lazily on the first add; null listeners are ignored, and the same
     * listener can be added more than once.
     */
    public void addListener(IntentListener l) {
        if (listeners == null) {
            listeners = new ArrayList<IntentListener>();
        }

        if (l != null) {
            synchronized (this) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(IntentListener l) {
        if (listeners != null && l != null) {
            synchronized (this) {
                listeners.remove(l);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each listener gets the intent in insertion order while this activity's monitor is held,
        // which orders delivery with add and remove.
        if (listeners != null) {
            synchronized (this) {
                for (IntentListener l : listeners) {
                    l.handleIntent(intent);
                }
            }
        }
    }
}
