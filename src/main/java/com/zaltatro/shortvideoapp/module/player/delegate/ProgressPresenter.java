/*
 * Base for player modules that receive playback progress. It keeps the last progress value and
 * offers two handlers: one on the main looper and one on a background thread that starts on first
 * use. Each handler passes its messages to a hook that subclasses override. onDestroy clears both
 * queues and stops the background looper.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ProgressPresenter extends BasePlayerPage {
    protected final int messageWhat99 = 99;
    protected final int messageWhat106 = 106;
    protected final int messageWhat107 = 107;
    protected final int messageWhat102 = 102;
    protected final int messageWhat103 = 103;
    protected final int secondMessageWhat102 = 102;
    protected final int messageWhat101 = 101;

    public ProgressPresenter(Activity context){
        super(context);
    }

    /**
     * Holds the presenter through a WeakReference, so a queued message doesn't keep it reachable.
     * Once the reference is cleared, messages are dropped.
     */
    protected MainThreadHandler mainHandler = new MainThreadHandler(this,Looper.getMainLooper());
    protected int progress;
    private Handler progressHandler;

    public static class MainThreadHandler extends Handler{
        private final WeakReference<ProgressPresenter> presenterRef;

        public MainThreadHandler(ProgressPresenter presenter,Looper looper){
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressPresenter presenter = presenterRef.get();
            super.handleMessage(msg);
            // The hook's return value isn't used here.
            if(presenter != null && !presenter.onHandleMessage(msg)){}

        }
    }

    public boolean onHandleMessage(Message message){
        return false;
    }



    public void setProgress(int current){
        progress = current;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending main-thread messages so that none reaches the presenter after destroy.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.getLooper().quit();
        }
    }

    /**
     * Created on the first call and reused afterwards. The thread runs until onDestroy quits its
     * looper.
     */
    public Handler getProgressHandler(){
        if (progressHandler == null) {
            HandlerThread thread = new HandlerThread("Player_progress");
            thread.start();
            progressHandler = new ProgressHandler(this,thread.getLooper());
        }
        return progressHandler;
    }

    public boolean onHandleProgressMessage(Message message){
        return false;
    }

    private class ProgressHandler extends Handler{

        private WeakReference<ProgressPresenter> presenterRef;
        public ProgressHandler(ProgressPresenter presenter,Looper looper){
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }
        @Override
        public void handleMessage(Message msg) {
            ProgressPresenter presenter;
            if(presenterRef == null){
                return;
            } else{
                presenter = presenterRef.get();
                if(presenter == null) return;
            }
            // When the hook returns false, Handler's own handleMessage runs instead. The base hook
            // always returns false.
            if(presenter.onHandleProgressMessage(msg)){}
            else{
                super.handleMessage(msg);
            }
        }
    }
}
