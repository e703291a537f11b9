/*
 * Base fragment tied to EventBus and a LifecycleDispatcher. It registers on the default EventBus
 * in onAttach and unregisters in onDetach. While registered, EventBus calls its onEventMainThread
 * methods: IntEvent codes go to the dispatcher, and three EventMessage codes become overridable
 * hooks. Each lifecycle callback is passed on to the dispatcher. The dispatcher exists from
 * onCreate until onDestroy clears and drops it, hence the null checks.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.event.IntEvent;
import com.zaltatro.shortvideo.common.frame.impl.LifecycleDispatcher;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

public class AbsFragment extends Fragment implements KeyEventListener {

    protected boolean paused;

    private LifecycleDispatcher frameManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        frameManager = new LifecycleDispatcher();
    }

    /**
     * Set only when the host is an AbsFragmentActivity; otherwise it stays null and isActivityGone
     * reports true, so EventMessage events are ignored.
     */
    protected AbsFragmentActivity activity;
    protected boolean viewCreated;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof AbsFragmentActivity) {
            this.activity = (AbsFragmentActivity) activity;
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing before onCreate or after onDestroy, when frameManager is null.
     */
    public void dispatchFrameEvent(int position) {
        if (frameManager != null) {
            frameManager.dispatchPosition(position);
        }
    }

    public void onEventMainThread(IntEvent e) {
        if (e == null) {
            return;
        }
        dispatchFrameEvent(e.code);
    }

    /**
     * Only MSG_FIRST, MSG_SECOND and MSG_FOURTH reach a hook; other what values are dropped, as is
     * any event while the activity is gone or finishing.
     */
    public void onEventMainThread(EventMessage ev) {
        if (ev == null || isActivityGone()) {
            return;
        }
        switch (ev.what) {
        case EventMessage.MSG_FIRST:
            onFrameReady();
            break;
        case EventMessage.MSG_SECOND:
            onFrameFinish();
            break;
        case EventMessage.MSG_FOURTH:
            onFrameStop();
            break;
        }
    }

    protected final boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    public void onFrameReady() {
    }

    /**
     * 内存紧张时的回调，level 同 ComponentCallbacks2.onTrimMemory
     */
    public void onMemoryLevel(int level) {
    }

    public void onFrameFinish() {}

    public void onFrameStop() {}

    public void setVisible(boolean visable) {}

    @Override
    public void onStart() {
        super.onStart();

        if (frameManager != null) {
            frameManager.dispatchStart();
        }
    }

    @Override
    public void onResume() {
        // The flag flips before both the framework callback and the dispatcher run.
        paused = false;
        super.onResume();

        if (frameManager != null) {
            frameManager.dispatchResume();
        }

    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();

        if (frameManager != null) {
            frameManager.dispatchPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (frameManager != null) {
            frameManager.dispatchStop();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dispatcher gets dispatchDestroy before clear, then is dropped, so later
        // dispatchFrameEvent calls become no-ops.
        AppManager.postObject(this);

        if (frameManager != null) {
            frameManager.dispatchDestroy();
            frameManager.clear();
            frameManager = null;
        }

    }

    public AbsFragmentActivity getHostActivity() {
        return this.activity;
    }

    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean onKey(int keycode, KeyEvent event) {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        view.setFocusable(true);
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Going from hidden to visible while no FragmentManager is attached drops the call and
        // keeps the old hint; hiding is always passed on.
        if (!getUserVisibleHint() && isVisibleToUser) {
            if (getFragmentManager() == null) {
                return;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException where the result is assigned,
     * and an id not found gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View v, int id) {
        return (T) v.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T bindClick(View v, int id, View.OnClickListener l) {
        View view = findView(v, id);
        view.setOnClickListener(l);
        return (T) view;
    }

    protected ImageLoader getImageLoader() {
        return AppManager.getImageLoader();
    }

}
