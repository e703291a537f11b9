/*
 * Shows a list of quiz questions for a video, pays out gold for correct answers and links to
 * login, the activity page, the message tab and a question category page. On create it reads the
 * question list that QuestionManager stored, hands it to a QuestionListAdapter inside a
 * PhotoLooperView, and registers itself as QuestionManager's callback so later list updates reach
 * refreshQuestions. The option listener ties the adapter to the reward animation, the gold counter
 * and paging. The `resumed` flag, set in onResume and cleared in onPause, gates the delayed play
 * of the last visible question. onDestroy clears the callback and releases the holders and the
 * shared sound player.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.config.AgreementUrls;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.category.SubCategoryFragment;
import com.zaltatro.shortvideoapp.module.homepage.task.nor.TaskSoundPlayer;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.BaseQuestionAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.QuestionListAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.QuestionViewHolder;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

import easymutianimview.view.EasyMutiAnimView;

import java.util.ArrayList;

import com.zaltatro.uilib.widget.recyclerview.viewpager.PhotoLooperView;

/**
 * Activity opened by QuestionManager.start; implementing QuestionCallback lets the static manager
 * push new questions and ask whether this screen is finishing.
 */
public class MultiQuestionDialog extends Activity implements View.OnClickListener, QuestionCallback {
    private String videoId;
    private QuestionListAdapter questionAdapter;
    private PhotoLooperView questionLooper;
    EasyMutiAnimView rewardAnimView;
    private TextView totalGoldView;
    private View loginView;
    /**
     * True only between onResume and onPause, so a delayed playLastItemAnimation run does nothing
     * while the screen is paused.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizCardExpose));
        // The same transition pair is applied again in finish(), so opening and closing use
        // matching animations.
        overridePendingTransition(R.anim.bg, R.anim.bh);
        Bundle args = getIntent().getExtras();
        assert args != null;
        // The "video_id" extra is put on the intent by QuestionManager.start and is passed to the
        // adapter.
        videoId = args.getString("video_id");

        // Shared static list from QuestionManager; start or updateQuestions must have filled it
        // before launch, because size() is called on it below.
        ArrayList<VideoQuestion> videoQuestions = QuestionManager.getQuestions();

        setContentView(R.layout.bx);
        findViewById(R.id.hy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 全面屏上部安全区适配
        StatusBarUtils.applyStatusBar(this);
        ((ConstraintLayout.LayoutParams)findViewById(R.id.zm).getLayoutParams()).topMargin = DeviceUtils.getStatusBarHeightFromWindow(this) + DeviceUtils.dpToPx(this, 20);

        questionLooper = (PhotoLooperView) findViewById(R.id.sm);
        questionLooper.setShowCount(videoQuestions.size());
        questionAdapter = new QuestionListAdapter(videoQuestions, videoId);
        questionAdapter.setOptionListener(new BaseQuestionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(View target, boolean correct, VideoQuestion question) {
                // A correct answer flies coins from the chosen option to the counter and adds the
                // question's gold to the locally held user info before redrawing the total.
                if (correct) {
                    RewardEffectManager.getInstance().playScatterAnimation(rewardAnimView, target, totalGoldView, question.gold_num);
                    LoginSession.getUserInfo().total_gold_num += question.gold_num;
                    totalGoldView.setText(StringUtils2.formatCount(LoginSession.getUserInfo().total_gold_num));
                }
                // Auto-advance after 800 ms only when the answered question is not the last one:
                // with 3 questions, answering index 1 (< 2) scrolls, answering index 2 does not;
                // indexOf returns the first equal entry.
                if (questionAdapter.getItemCount() > 1 && questionAdapter.getQuestions().indexOf(question) < questionAdapter.getItemCount() - 1) {
                    questionLooper.scrollToNext(800);
                }
            }

            @Override
            public void onAnswerDone() {
                // Explicit "next question" action scrolls at once with no last-item check and logs
                // the click.
                questionLooper.scrollToNext(0);
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizCardFunctionClick).setLabel("下一题"));
            }
        });
        questionLooper.setAdapter(questionAdapter);

        // These views are looked up after the listener is created; that is fine because the
        // listener reads them only when an answer is chosen, after onCreate has finished.
        rewardAnimView = (EasyMutiAnimView) findViewById(R.id.fb);
        rewardAnimView.prepare();
        totalGoldView = (TextView) findViewById(R.id.hs);
        loginView = findViewById(R.id.si);
        loginView.setOnClickListener(this);

        findViewById(R.id.y9).setOnClickListener(this);
        findViewById(R.id.x9).setOnClickListener(this);
        findViewById(R.id.b6u).setOnClickListener(this);
        // Registration here is undone in onDestroy through clearCallback.
        QuestionManager.setCallback(this);

        playLastItemAnimation();

        // Replays the animation whenever the adapter reports a full data change, such as after
        // refreshQuestions.
        questionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                playLastItemAnimation();
            }
        });
    }

    /**
     * Waits 300 ms so the looper has laid out its children, then plays the holder of the last
     * child in layout order; it skips when there are no children or the screen is not resumed.
     */
    private void playLastItemAnimation() {
        questionLooper.postDelayed(new Runnable() {
            @Override
            public void run() {
                int childCount = questionLooper.getChildCount();
                if (childCount <= 0 || !resumed) {
                    return;
                }
                View childView = questionLooper.getChildAt(childCount - 1);
                QuestionViewHolder viewHolder = (QuestionViewHolder) questionLooper.getChildViewHolder(childView);
                viewHolder.play();
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the login page switches the login entry to the
        // gold counter; INVISIBLE keeps the counter's layout space while logged out.
        if (LoginSession.isLoggedIn()) {
            loginView.setVisibility(View.GONE);
            totalGoldView.setVisibility(View.VISIBLE);
            totalGoldView.setText(StringUtils2.formatCount(LoginSession.getUserInfo().total_gold_num));
        } else {
            loginView.setVisibility(View.VISIBLE);
            totalGoldView.setVisibility(View.INVISIBLE);
        }

        resumed = true;
    }

    @Override
    public void onClick(View v) {
        // Each branch that leaves for another page also stops the shared task sound so it does not
        // keep playing behind the new screen.
        switch (v.getId()) {
            case R.id.si:
            case R.id.b7_:
                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(this);
                    TaskSoundPlayer.getInstance().stopAndReset();
                }
                break;
            case R.id.y9:
                PageNavigator.openWebPage(this, AgreementUrls.getActivityUrl());
                TaskSoundPlayer.getInstance().stopAndReset();
                break;
            case R.id.x9:
                // Closes this screen first, then opens the message tab at index 0.
                finish();
                PageNavigator.openMessageTab(this, 0);
                TaskSoundPlayer.getInstance().stopAndReset();
                break;
            case R.id.acp:
                finish();
                break;
            case R.id.b6u:
                finish();
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.knowledgeFeatureClick).setLabel("问答专区"));
                // Reads the question category from remote config as JSON and passes its ids, name
                // and icon as arguments to SubCategoryFragment, opened with an empty title.
                VideoCategoryBean channelInfo = JsonUtils.fromJson(FxConfigManager.getInstance().getString(ConfigKeys.questionTaskCategory), VideoCategoryBean.class);
                Bundle subCategoryArgs = new Bundle();
                subCategoryArgs.putInt("category_id", channelInfo.cid);
                subCategoryArgs.putInt("sub_category_id", channelInfo.sid);
                subCategoryArgs.putString("SUB_CATEGORY_TITILE", channelInfo.name);
                subCategoryArgs.putString("SUB_CATEGORY_IMG", channelInfo.icon);
                SVFragContainerActivity.startFragmentWithTitle(this, SubCategoryFragment.class, "", subCategoryArgs);
                break;
        }
    }

    @Override
    public void refreshQuestions() {
        // Pulls the list that QuestionManager.updateQuestions just stored.
        questionAdapter.setQuestions(QuestionManager.getQuestions());
    }

    @Override
    public boolean isFinished() {
        // Lets QuestionManager.hasActiveCallback treat a screen that is already finishing as gone.
        return isFinishing();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the sound and clears `resumed`, so pending delayed plays are skipped.
        TaskSoundPlayer.getInstance().stopAndReset();
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so QuestionManager no longer calls into this destroyed
        // activity.
        QuestionManager.clearCallback();

        int childCount = questionLooper.getChildCount();
        // Every attached child whose holder is a QuestionViewHolder gets onRecycled, since the
        // activity is going away without the adapter recycling them.
        for (int i = 0; i < childCount; i++) {
            View childView = questionLooper.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = questionLooper.getChildViewHolder(childView);
            if (viewHolder instanceof QuestionViewHolder) {
                ((QuestionViewHolder) viewHolder).onRecycled();
            }
        }

        // Unbinds the animation and completion listener from the singleton sound player so it
        // keeps no reference to this screen's views.
        TaskSoundPlayer.getInstance().bindAnimation((AnimationDrawable) null);
        TaskSoundPlayer.getInstance().setOnCompletionListener(null);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bg, R.anim.bh);
    }
}
