/*
 * Popup that loads the current pendant's question and shows either the content panel for its
 * status or a retry panel with an error. refresh opens the dialog if needed, runs at most one
 * QuestionInfoRequest at a time, and passes the result to showStatus, which picks a panel and
 * swaps it into the container. showLoading, showErrorState and showContent each toggle the same
 * three views, the container, the retry panel and the loading view. Dismissing hides the current
 * panel and returns to the retry state, so the next visible callback reloads.
 */
package com.zaltatro.shortvideoapp.module.player.question;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.protocol.QuestionInfoRequest;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerContract;
import com.zaltatro.shortvideoapp.widget.DkLoadingView;

/**
 * 活动弹窗
 */
public class QuestionDialog extends BaseQuestionDialog {

    /**
     * The last fetched question, kept across dismissals, so createContentView can redraw from it
     * without a new request.
     */
    private SVActQuestion question;

    private View rootView;

    /**
     * 答题
     */
    private PlayerContract.QuestionView choiceView;

    private PlayerContract.QuestionView successView;

    private PlayerContract.QuestionView reviewView;

    private PlayerContract.QuestionView resultView;

    /**
     * 弹窗主体
     */
    private RelativeLayout container;

    /**
     * The panel now in the container; resetView hides it on dismiss.
     */
    private PlayerContract.QuestionView currentView;

    /**
     * 错误/重试视图
     */
    private View retryView;

    /**
     * 状态图片
     */
    private ImageView statusImage;

    /**
     * 错误提示
     */
    private TextView statusText;

    /**
     * 加载视图
     */
    private DkLoadingView loadingView;

    /**
     * Blocks a second fetch while one is pending; all three callback paths clear it.
     */
    private boolean loading = false;

    private Host host;

    /**
     * The PlaylistStore from the host, read for the current pendant and opus id on each refresh
     * and on each log call.
     */
    private PlaylistStore pendantManager;


    public QuestionDialog(Activity activity, Host host) {
        super(activity);
        this.host = host;
        pendantManager = host.getService(PlaylistStore.class);
    }


    @Override
    protected View createContentView() {
        // Views are looked up only once; later calls reuse them and only choose the state below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ht, null);
            container = (RelativeLayout) rootView.findViewById(R.id.j7);

            retryView = rootView.findViewById(R.id.jo);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the retry panel switches to loading first and then fetches again.
                    showLoading();
                    refresh();
                }
            });

            statusImage = (ImageView) rootView.findViewById(R.id.jn);

            statusText = (TextView) rootView.findViewById(R.id.jp);

            loadingView = (DkLoadingView) rootView.findViewById(R.id.ack);
        }

        // 没有网络
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            showErrorState(R.string.bg, R.drawable.adj);
            return rootView;
        }

        // With no question yet it shows loading and leaves fetching to refresh. A cached id that
        // parses to a positive number redraws its status panel. An id that parses to zero or less,
        // or falls back to the -1 default, shows the no-question error.
        if (question == null) {
            showLoading();
        } else if (StringUtils2.parseLongOrDefault(question.questionId, -1) > 0) {
            showStatus(question.status);
        } else {
            showErrorState(R.string.ue, R.drawable.adg);
        }

        return rootView;
    }


    @Override
    protected void onDialogDismiss(DialogInterface dialog) {
        // Dismissing resets the views so the next opening starts from the retry state.
        resetView();
    }

    private void resetView() {
        if (currentView != null) {
            currentView.hideQuestion();
        }
        stopAnimation(statusImage);
        // Removing the panel lets showStatus add it again later. A hidden container with a visible
        // retry panel is the state onVisibilityChanged reads as needing a reload.
        container.removeAllViews();
        container.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);

        // Detaches rootView so createContentView can give the same view to a new dialog window,
        // since Android rejects adding a view that already has a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }


    /**
     * 获取题目信息
     */
    @Override
    public void refresh() {
        // The dialog is opened first, so the loading or error state is visible even when the fetch
        // below is skipped.
        if (!isDialogShowing()) {
            showQuestionDialog();
        }

        // If a fetch is already running, the dialog is shown but no second request goes out.
        if (loading) {
            return;
        }

        SVPendantResult pendant = pendantManager.getPendant();

        // Without a pendant id there is nothing to request, and the dialog keeps whatever state
        // createContentView chose.
        if (pendant == null || TextUtils.isEmpty(pendant.pendantId)) {
            return;
        }

        loading = true;
        // The start time gives the duration appended to the load log key; for example pendant
        // "p7", user 42 and 350 ms give "p7-42-350".
        final long startTime = System.currentTimeMillis();
        QuestionInfoRequest request = new QuestionInfoRequest(activity);
        request.fetchQuestionInfo(pendant.pendantId, new HttpProtocol.TypedObjectCallback<SVActQuestion>() {
            @Override
            public void onObjectSuccess(SVActQuestion svActQuestion) {
                loading = false;
                // The cached question is replaced even when the new one has no valid id.
                question = svActQuestion;

                // 没有获取到题目
                if (StringUtils2.parseLongOrDefault(question.questionId, -1) <= 0) {
                    showErrorState(R.string.ue, R.drawable.adg);
                } else {
                    showStatus(question.status);
                }

                long duration = System.currentTimeMillis() - startTime;
                String kf = pendant.pendantId + "-" + LoginSession.getUserId() + "-" + duration;
                EventLogger.logEvent("dk_player_pandent_load_success", pendantManager.getCurrentOpusId(), kf);
            }

            @Override
            public void onNetworkError() {
                loading = false;
                // An offline error is not logged, unlike a server failure below.
                showErrorState(R.string.bg, R.drawable.adj);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                loading = false;
                showErrorState(R.string.bf, R.drawable.adg);

                long duration = System.currentTimeMillis() - startTime;
                String kf = pendant.pendantId + "-" + LoginSession.getUserId() + "-" + duration;
                EventLogger.logEvent("dk_player_pandent_load_fail", pendantManager.getCurrentOpusId(), kf);
            }
        });

    }

    /**
     * 根据状态切换View
     *
     * @param status
     */
    public void showStatus(int status) {
        // 2 and 5 both map to successView, and 3 to reviewView, which nothing here assigns, so
        // they leave currentView null and the dialog shows its no-data state. Unknown values leave
        // currentView as it was.
        switch (status) {
            case 1:
                //答题
                if (choiceView == null) {
                    choiceView = new QuestionChoiceView(activity, host, this);
                }
                currentView = choiceView;
                break;
            case 2:
                currentView = successView;
                break;
            case 3:
                currentView = reviewView;
                break;
            case 4:
                if (resultView == null) {
                    resultView = new QuestionResultView(activity, this);
                }
                currentView = resultView;
                break;
            case 5:
                currentView = successView;
                break;
        }

        if (currentView != null) {
            View view = currentView.getContentView();
            if (view != null) {
                // A panel's view is created once and reused, so it may still sit in a container
                // from an earlier showing; it is detached before addView to avoid the has-parent
                // error.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }

                // The panel is filled before it is attached, after getContentView has built its
                // fields.
                currentView.showQuestion(question);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                container.addView(view, params);

                // showContent also logs a show event each time a panel is placed.
                showContent();

            }
        } else {
            showErrorState(R.string.ue, R.drawable.adg);
        }


    }


    /**
     * 正在请求网络
     */
    private void showLoading() {
        // The null checks let this run even when the views have not been looked up.
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
            stopAnimation(statusImage);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        }
    }

    private void stopAnimation(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) statusImage.getDrawable();
            animationDrawable.stop();
        }
    }

    /**
     * 显示错误状态
     */
    private void showErrorState(int textResId, int imageResId) {
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
            statusText.setText(textResId);
            Drawable drawable = activity.getResources().getDrawable(imageResId);
            statusImage.setImageDrawable(drawable);
            // Status drawables that are animations start here; showLoading and showContent stop
            // them again.
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.hide();
        }
    }

    /**
     * 显示正常内容
     */
    private void showContent() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
            stopAnimation(statusImage);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.hide();
        }

        // 上报弹窗展示
        SVPendantResult pendant = pendantManager.getPendant();
        if (pendant != null) {
            String kf = pendant.pendantId + "-" + LoginSession.getUserId();
            EventLogger.logEvent("dk_player_pandent_show", pendantManager.getCurrentOpusId(), kf);
        }

    }

    /**
     * 页面显示切换时回调
     *
     * @param visible 是否可见
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // Becoming visible reloads only when the retry panel is showing, that is after an error or
        // a dismiss; a loaded panel is left as it is.
        if (visible) {
            if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
                showLoading();
                refresh();
            }
        }


    }
}
