/*
 * Base for question cards. On first bind it inflates the content layout for the card's type, then
 * fills it with text or an image, shows the gold reward and a hint to move on, and plays the
 * question's voice prompt. Subclasses build their option grids in their constructors and call this
 * bind first, because bind re-reads contentView each time. Answer completion flows from a subclass
 * adapter into callback, which stops the gold animation and may show the hint. Tapping the hint
 * notifies the listener given to setListener, and voice goes through the shared TaskSoundPlayer,
 * which animates the card's speaker icon.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.report.ErrorReporter;
import com.zaltatro.fanxing.core.protocol.ApmDataConstants;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.module.homepage.task.nor.TaskSoundPlayer;
import com.zaltatro.shortvideoapp.module.homepage.task.question.QuestionManager;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.BaseQuestionAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.photoLooper.VoicePlayable;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;
import com.umeng.umzid.R;

public abstract class QuestionViewHolder extends RecyclerView.ViewHolder implements VoicePlayable {


    /**
     * Tints for the logo: voice-answer cards always take the last entry, other cards a random one.
     */
    public static final String[] colors = {
            "#FF8A65",
            "#FFB74D",
            "#FFD54F",
            "#AED581",
            "#4DD0E1",
            "#64B5F6",
            "#BA68C8",
            "#F06292"
    };
    protected VideoQuestion question;

    protected String tag;
    /**
     * Found in the constructor and found again in every bind, since bind may inflate the view it
     * points to.
     */
    protected View contentView;

    private final TextView goldText;
    private final View hintView;

    private final View frontView;

    protected BaseQuestionAdapter.OnOptionSelectedListener listener;

    /**
     * Set on each bind; when true, the hint stays hidden even after the question is answered.
     */
    private boolean skipHint;



    /**
     * Subclass adapters receive this shared completion hook. The hint appears only when
     * QuestionManager holds more than one question and skipHint is false.
     */
    BaseQuestionAdapter.OnAnswerCompleteListener callback = new BaseQuestionAdapter.OnAnswerCompleteListener() {
        @Override
        public void onAnswerComplete() {
            // This stops any gold scale animation that play started.
            goldText.clearAnimation();
            goldText.invalidate();
            if (QuestionManager.getQuestions().size() > 1) {

                if (!skipHint) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.invalidate();
                }
            }

        }
    };
    protected final AnimationDrawable voiceAnimation;

    public QuestionViewHolder(View view) {
        super(view);
        contentView = itemView.findViewById(R.id.content);
        ImageView logo = (ImageView) view.findViewById(com.zaltatro.coolchild.R.id.fv);

        // Voice-answer cards get the fixed last colour. Others pick uniformly: Math.random() times
        // 8, truncated, gives an index from 0 to 7.
        if (this instanceof VoiceAnswerViewHolder) {
            logo.setColorFilter(Color.parseColor(colors[colors.length - 1]));
        } else {
            logo.setColorFilter(Color.parseColor(colors[(int) (Math.random() * colors.length)]));
        }
        view.findViewById(com.zaltatro.coolchild.R.id.zw).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    TaskSoundPlayer player = TaskSoundPlayer.getInstance();
                    if (!player.isPlaying()) {
                        TaskSoundPlayer.getInstance().playUrl(question.voice_url);
                    }
                } catch (Exception e) {
                }

            }
        });
        ImageView voiceImage = (ImageView) view.findViewById(com.zaltatro.coolchild.R.id.b8g);
        // The speaker image must hold an AnimationDrawable or this cast throws; playVoice later
        // binds it to the player.
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
        goldText = view.findViewById(com.zaltatro.coolchild.R.id.hs);
        hintView = view.findViewById(com.zaltatro.coolchild.R.id.b6t);
        frontView = view.findViewById(com.zaltatro.coolchild.R.id.fe);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener comes from setListener, which must have run before the hint can be
                // tapped.
                listener.onAnswerDone();
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizCardFunctionClick)
                        .withSvar4(""));

            }
        });
        // On a voice tap with no network, a toast is shown and nothing plays. Otherwise the voice
        // starts and the tap is reported, but only if nothing is already playing.
        view.findViewById(com.zaltatro.coolchild.R.id.zw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!NetworkUtil.isNetworkAvailable(v.getContext())) {
                        NetworkUtil.showNoNetworkToast();
                        return;
                    }
                    TaskSoundPlayer player = TaskSoundPlayer.getInstance();
                    if (!player.isPlaying()) {
                        TaskSoundPlayer.getInstance().playUrl(question.voice_url);
                        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizCardFunctionClick)
                                .withSvar4(""));
                    }

                } catch (Exception e) {
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.findViewById(com.zaltatro.coolchild.R.id.acp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing works only when the view's context is an Activity; otherwise the tap
                // does nothing.
                if (v.getContext() instanceof Activity) {
                    ((Activity)v.getContext()).finish();
                }
            }
        });
    }

    /**
     * This must run before subclasses use contentView or question, which is why they call
     * super.bind first.
     */
    public void bind(VideoQuestion q, String tag, boolean skipHint) {
        this.skipHint = skipHint;
        question = q;
        this.tag = tag;

        // Inflation happens only while the card has no content view, so each card inflates one
        // layout, chosen by its first question. DragGridViewHolder gets the drag layout, a
        // question without a picture gets the text layout, and any other question gets the picture
        // layout.
        if (contentView == null) {
            if (this instanceof DragGridViewHolder) {
                LayoutInflater.from(itemView.getContext()).inflate(com.zaltatro.coolchild.R.layout.ex, (ViewGroup) itemView,
                        true);
                // The front view is hidden for the drag and picture layouts.
                frontView.setVisibility(View.INVISIBLE);
            } else if (TextUtils.isEmpty(q.question_pic)) {
                LayoutInflater.from(itemView.getContext()).inflate(com.zaltatro.coolchild.R.layout.fl, (ViewGroup) itemView,
                        true);
            } else {
                LayoutInflater.from(itemView.getContext()).inflate(com.zaltatro.coolchild.R.layout.f0, (ViewGroup) itemView,
                        true);
                frontView.setVisibility(View.INVISIBLE);
            }

        }
        contentView = itemView.findViewById(R.id.content);
        // Whatever view has this id is raised above the content inflated just before.
        View frontLayer = itemView.findViewById(com.zaltatro.coolchild.R.id.fe);
        if (frontLayer != null) {
            frontLayer.bringToFront();
        }
        // The content view decides the rendering: a TextView gets the description, and anything
        // else must be a SimpleDraweeView, which loads getPicUrl().
        if (contentView instanceof TextView) {
            ((TextView) contentView).setText(q.question_desc);
        } else {
            // Timing starts here and ends when Fresco sets the final image. A failed load reports
            // an error instead of ending the timing.
            ApmRecorder.getInstance().recordStart(ApmDataConstants.QUESTION_PIC, -2L);
            final SimpleDraweeView questionImage = (SimpleDraweeView) contentView;
            FrescoImageLoader.loadUrl(questionImage, getPicUrl(), 0, false);
            DraweeController controller = questionImage.getController();
            // The listener is attached only to an AbstractDraweeController, so other controllers
            // load without timing.
            if (controller instanceof AbstractDraweeController) {
                ((AbstractDraweeController) controller).addControllerListener(new com.facebook.drawee.controller.ControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                        ApmRecorder.getInstance().recordEnd(ApmDataConstants.QUESTION_PIC, -2L);
                    }

                    @Override
                    public void onRelease(String id) {

                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onSubmit(String id, Object imageInfo) {

                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        ErrorReporter.report(ApmDataConstants.VIDEO_FIRST_FRAME, "", 400, true);
                    }
                });
            }
        }
        // Example: a gold_num of 5 shows "+5".
        goldText.setText("+" + q.gold_num);
        // An answered card shows the hint only when there is more than one question and no skip.
        // An unanswered card always hides it, which also resets a reused holder.
        if (q.had_answer > 0) {
            if (QuestionManager.getQuestions().size() > 1 && !skipHint) {
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    public String getPicUrl() {
        return question.question_pic;
    }

    public void setListener(BaseQuestionAdapter.OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Any positive had_answer counts as answered, whether or not user_answer matches answer.
     */
    @Override
    public boolean isAnswered() {
        return question.had_answer > 0;
    }

    @Override
    public void play() {
        // The animation is bound first so the player can drive the speaker icon for the clip that
        // follows.
        playVoice();
        if (!TextUtils.isEmpty(question.voice_url)) {
            TaskSoundPlayer.getInstance().playUrl(question.voice_url);
        } else {
            // Without a voice URL the player is stopped and reset, so a clip started from another
            // card does not keep playing.
            TaskSoundPlayer.getInstance().stopAndReset();
        }
        // On an unanswered card the gold text grows from 30% to full size around its centre over
        // 300 ms and holds its end state; callback clears it on completion.
        if (question.had_answer == 0) {
            final ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f,1.0f
                    ,0.3f,1.0f, Animation.RELATIVE_TO_SELF,0.5f
                    ,Animation.RELATIVE_TO_SELF,0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            goldText.startAnimation(scaleAnimation);
        }
    }

    public void onRecycled() {

    }

    public void playVoice() {
        // The completion listener is set on the shared player on each call, so the card that
        // called last owns it.
        TaskSoundPlayer.getInstance().bindAnimation(voiceAnimation);
        TaskSoundPlayer.getInstance().setOnCompletionListener(mp -> onPlayerComplete(mp));
    }

    /**
     * Playback has ended, so the speaker animation stops and returns to its first frame.
     */
    private void onPlayerComplete(MediaPlayer mp) {
        voiceAnimation.stop();
        voiceAnimation.selectDrawable(0);
    }
}
