/*
 * Ties a QMUIPullLayout and an optional StateView to a screen's load cycle. Each show method
 * records the display state in an int, updates the StateView if one exists, and ends any pull
 * animation still running through applyEdgeActions. Because the state is kept, setView can replay
 * it onto a StateView bound later. Subclasses supply requestPage and isEmpty. refresh calls
 * prepareLoad and then requestPage, and failures come back through onRequestError into
 * handleError, which chooses between retrying, an empty state or a message.
 */
package com.zaltatro.fanxing.core.common.page;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.ui.StateView;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

public abstract class PullRefreshDelegate extends ActivityHelper {
    /**
     * Package-private so AbsPageDelegate can change its enabled edges; null until setView.
     */
    QMUIPullLayout pullLayout;
    /**
     * Milliseconds; AbsPageDelegate compares it with the age of cached results.
     */
    protected long cacheTimeout;
    private StateView stateHelper;
    private boolean autoLoad = true;
    /**
     * Last state shown, replayed by dispatchState when the view is bound.
     */
    private int state = STATE_DEFAULT;
    /**
     * Message kept for replay; null stands for the StateView's retry text.
     */
    private String pendingMessage = null;
    /**
     * Content and pull layout ids both default to R.id.e4 until changed through their setters.
     * Those setters must run before setView to take effect.
     */
    private int contentId = R.id.e4;
    private int pullLayoutId = R.id.e4;

    protected boolean cacheEnabled = false;
    private boolean showFooter = true;
    /**
     * Pull actions keyed by edge, kept so applyEdgeActions can end each animation once a load
     * settles.
     */
    SparseArray<QMUIPullLayout.PullAction> edgeActions = new SparseArray<>();
    /**
     * Only when this is true does setView bind a StateView and replay the state.
     */
    private boolean enableStateView = false;
    private boolean enableLoading = false;

    private static final int STATE_DEFAULT = 0;
    private static final int STATE_PREPARE_LOAD = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_OFFLINE = 3;
    private static final int STATE_MESSAGE = 4;
    private static final int STATE_EMPTY = 5;
    private static final int STATE_ERROR = 6;

    public PullRefreshDelegate(Activity activity, boolean enableStateView, boolean enableLoading) {
        super(activity);
        this.enableStateView = enableStateView;
        this.enableLoading = enableLoading;
    }

    public void setAutoLoadEnabled(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setEnableLoading(boolean enableLoading) {
        this.enableLoading = enableLoading;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public void setView(View v) {
        super.setView(v);
        if (enableStateView) {
            // Binds the StateView around the content view, then replays whatever state was set
            // before the view existed.
            getStateHelper().bind(v, v.findViewById(contentId));
            dispatchState();
        }
        // The view must contain a QMUIPullLayout with pullLayoutId, or the next line fails with a
        // null pointer.
        pullLayout = (QMUIPullLayout) v.findViewById(pullLayoutId);
        pullLayout.setNestedPreFlingVelocityScaleDown(50);
        bindPullLayout(pullLayout);
    }

    public void bindPullLayout(QMUIPullLayout pullLayout) {
        // The base behavior has no paging. A top pull refreshes and is kept for later finishing,
        // and a bottom pull is ended at once.
        pullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(QMUIPullLayout.PullAction state) {
                if (state.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                    refresh(true);
                    edgeActions.put(state.getPullEdge(), state);
                } else if (state.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                    pullLayout.finishActionRun(state);
                }
            }
        });
    }

    public void setPullLayoutId(int pullLayoutId) {
        this.pullLayoutId = pullLayoutId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    /**
     * STATE_DEFAULT replays as the loading view, since showLoading is what sets it.
     */
    private void dispatchState() {
        if (state == STATE_DEFAULT) {
            showLoading();
        } else if (state == STATE_RESULT) {
            showResult();
        } else if (state == STATE_PREPARE_LOAD) {
            prepareLoad();
        } else if (state == STATE_OFFLINE) {
            showOffline();
        } else if (state == STATE_MESSAGE) {
            showMessage(pendingMessage);
        } else if (state == STATE_EMPTY) {
            showEmpty();
        } else if (state == STATE_ERROR) {
            showError();
        }
    }

    /**
     * Created on first use. The show methods test the field rather than calling this, so if
     * setView never binds one they only record the state.
     */
    public StateView getStateHelper() {
        if (stateHelper == null) {
            stateHelper = new StateView(activity);
        }
        return stateHelper;
    }

    /**
     * Unchecked cast of the pull layout's first child. Returns null before setView or when the
     * layout has no children.
     */
    public <T extends View> T getContentView() {
        if (pullLayout == null || pullLayout.getChildCount() == 0) {
            return null;
        }
        return (T) pullLayout.getChildAt(0);
    }

    protected abstract void requestPage(boolean showLoading);

    protected abstract boolean isEmpty();

    public void refresh(boolean showLoading) {
        if (!isRefreshable()) {
            return;
        }
        prepareLoad();
        requestPage(showLoading);
    }

    /**
     * Hook checked by refresh and by AbsPageDelegate.loadNextPage; returning false blocks both.
     */
    public boolean isRefreshable() {
        return true;
    }

    protected void showError() {
        state = STATE_ERROR;
        if (stateHelper != null) {
            stateHelper.showFail();
        }
        applyEdgeActions();
    }

    protected void showEmpty() {
        state = STATE_EMPTY;
        if (stateHelper != null) {
            stateHelper.showEmpty();
        }
        applyEdgeActions();
    }

    /**
     * Offline and message states cover the screen only when the list is empty; otherwise the
     * content stays visible.
     */
    protected void showOffline() {
        state = STATE_OFFLINE;
        if (stateHelper != null) {
            if (isEmpty()) {
                stateHelper.showOffline();
            } else {
                stateHelper.showContent();
            }
        }
        applyEdgeActions();
    }

    protected void showDefault() {
        showMessage(null);
    }

    protected void showMessage(String msg) {
        pendingMessage = msg;
        state = STATE_MESSAGE;
        if (stateHelper != null) {
            if (msg == null) {
                // pendingMessage keeps the null, so a replay fetches the retry text again.
                msg = (String) stateHelper.getRetryText();
            }
            if (isEmpty()) {
                stateHelper.showErrorState(msg, stateHelper.getRetryImage());
            } else {
                stateHelper.showContent();
            }
        }
        applyEdgeActions();
    }

    protected void showLoading() {
        state = STATE_DEFAULT;
        if (stateHelper != null) {
            if (isEmpty()) {
                stateHelper.showLoading();
            } else {
                stateHelper.showContent();
            }
        }
        applyEdgeActions();
    }

    protected void prepareLoad() {
        // Sets the prepare state first; showLoading may then replace it with the default state.
        state = STATE_PREPARE_LOAD;
        // An empty list shows loading, which leaves the state as default. A non-empty list keeps
        // the content showing and calls onLoadFinished, which AbsPageDelegate overrides.
        if (isEmpty()) {
            showLoading();
        } else {
            if (stateHelper != null) {
                stateHelper.showContent();
            }
            onLoadFinished();
        }
    }

    protected void showResult() {
        state = STATE_RESULT;
        if (stateHelper != null) {
            stateHelper.showContent();
        }
        applyEdgeActions();
    }

    protected void applyEdgeActions() {
        if (pullLayout != null) {
            // Entries are never removed here, so later calls end the same stored actions again
            // until a new pull replaces them.
            QMUIPullLayout.PullAction topAction = edgeActions.get(QMUIPullLayout.PULL_EDGE_TOP);
            if (topAction != null) {
                pullLayout.finishActionRun(topAction);
            }
            QMUIPullLayout.PullAction bottomAction = edgeActions.get(QMUIPullLayout.PULL_EDGE_BOTTOM);
            if (bottomAction != null) {
                pullLayout.finishActionRun(bottomAction, false);
            }
        }
    }

    protected void onLoadFinished() {
        if (!showFooter) {
        }
    }

    /**
     * Ends pull animations, then shows the offline state only when the list is empty.
     */
    public void restoreState() {
        applyEdgeActions();
        if (isEmpty()) {
            showOffline();
        }

    }

    public void onRequestError(boolean showLoading, Integer errorCode, String message) {
        handleError(showLoading, errorCode, message, false);
    }

    public void handleError(boolean showLoading, Integer errorCode, String message, boolean cacheSuccess) {
        // Pull animations end first, in every branch.
        applyEdgeActions();
        // A failed request that showed loading is reissued through refresh(true). With
        // cacheSuccess nothing else changes. A server error code that HttpProtocol flags gives the
        // empty state. Otherwise the default message appears only over an empty list.
        if (showLoading) {
            refresh(true);
        } else if (cacheSuccess) {

        } else if (HttpProtocol.ResponseCallback.isShowServerErrorMessage(errorCode)) {
            showEmpty();
        } else {
            if (isEmpty()) {
                showDefault();
            }
        }
    }

    @Override
    public void clearActivity() {
        // Hides any loading indicator before the base class drops the activity.
        if (stateHelper != null) {
            stateHelper.hideLoading();
        }
        super.clearActivity();
    }

}
