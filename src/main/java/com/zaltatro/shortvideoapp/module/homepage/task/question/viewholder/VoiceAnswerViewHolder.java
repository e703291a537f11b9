/*
 * Drives a spoken-answer quiz card: a mic click, after login and record-audio permission checks,
 * starts cloud dictation set up from the question's language while hint animations run on the side
 * icons and waves. Partial recognition results are stored by their sn key and, when the last one
 * arrives, joined and checked case-insensitively against the expected voice answer. A miss counts
 * a retry, and a match or the third miss submits. Recognizer errors and failed starts fall back to
 * a 3-second timer that randomly either asks for a retry or submits. Submission sends at most one
 * request at a time, guarded by submitting, and markAnswered records the answered state and
 * notifies the callback.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.module.homepage.task.nor.TaskSoundPlayer;
import com.zaltatro.shortvideoapp.module.homepage.task.question.QuestionManager;
import com.zaltatro.shortvideoapp.module.homepage.task.question.RewardEffectManager;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;
import com.zaltatro.shortvideoapp.module.player.speech.IatResultParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description : 语音问题
 */
public class VoiceAnswerViewHolder extends QuestionViewHolder implements View.OnClickListener {

    /**
     * Created once in the constructor and reused for every click; configureRecognizer resets its
     * parameters before each session, and onRecycled cancels and destroys it.
     */
    private final SpeechRecognizer recognizer;
    private final ImageView micButton;
    private final TextView resultText;
    private final View leftIcon;
    private final View leftWave;
    private final View rightIcon;
    private final View rightWave;
    /**
     * Set only by markAnswered and cleared in bind when a different question object arrives; while
     * true, mic clicks log the click event and then do nothing.
     */
    private boolean answered;
    /**
     * Counts wrong readings already answered with a retry toast: at 0 or 1 another try is allowed,
     * and at 2 the next wrong reading submits anyway.
     */
    private int retryCount;
    /**
     * Visibility taken from the inflated layout, so bind can restore it for an unanswered question
     * when this holder is reused.
     */
    private final int resultTextInitialVisibility;

    /**
     * Posted 3000 ms after a recognizer error or a failed start; every post is preceded by
     * removeCallbacks, so at most one timeout is pending.
     */
    Runnable noSpeechRunnable = new Runnable() {
        @Override
        public void run() {
            onSpeechTimeout();
        }
    };
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Log.e("z", "返回音频数据：" + volume);
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
            Log.e("z", "onEndOfSpeech");
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Every partial result is stored, and only the last one triggers the check, so
            // checkVoiceAnswer sees the whole utterance.
            collectResult(result);
            if (isLast) {
                //结束
                checkVoiceAnswer();
            }
        }

        @Override
        public void onError(SpeechError error) {

            // With no network the attempt ends at once: the mic is re-enabled, the animations stop
            // and no timeout is scheduled; any other error goes to onSpeechTimeout after 3 s.
            if (!NetworkUtil.isNetworkAvailable(itemView.getContext())) {
                NetworkUtil.showNoNetworkToast();
                micButton.setEnabled(true);
                stopHintAnimations();
                return;
            }
            itemView.removeCallbacks(noSpeechRunnable);
            itemView.postDelayed(noSpeechRunnable, 3000);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };
    /**
     * Set just before the submit request and cleared by showError or markAnswered, so repeated
     * taps or timeouts cannot send a second request while one is in flight.
     */
    private boolean submitting;

    /**
     * Second animation phase on the waves, posted 500 ms after the icons start in onClick and
     * cancelled by stopHintAnimations.
     */
    Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            playHintAnimations(leftWave, rightWave);
        }
    };

    @Override
    public void playVoice(){
        // Hooks the shared sound player so its animation follows playback and, when the question
        // audio ends, recording starts on its own.
        TaskSoundPlayer.getInstance().bindAnimation(voiceAnimation);
        TaskSoundPlayer.getInstance().setOnCompletionListener(mp -> onPlayerComplete(mp));
    }

    private void onPlayerComplete(MediaPlayer mp) {
        // performClick goes through onClick, so the login, answered and permission checks still
        // apply to this automatic start.
        micButton.performClick();

        voiceAnimation.stop();
        voiceAnimation.selectDrawable(0);
    }

    @Override
    public void onRecycled(){
        if (recognizer != null){
            // Stops any running listening session before the recognizer is released.
            recognizer.cancel();
            recognizer.destroy();
        }
    }

    public VoiceAnswerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm, parent, false));
        micButton = itemView.findViewById(R.id.yw);
        micButton.setOnClickListener(this);
        resultText = itemView.findViewById(R.id.fd);
        resultTextInitialVisibility = resultText.getVisibility();
        leftIcon = itemView.findViewById(R.id.b8j);
        leftWave = itemView.findViewById(R.id.b8k);
        rightIcon = itemView.findViewById(R.id.b8l);
        rightWave = itemView.findViewById(R.id.b8m);


        recognizer = SpeechRecognizer.createRecognizer(parent.getContext(), new InitListener() {
            @Override
            public void onInit(int i) {
                // Only non-zero init codes are logged; a failed start is handled separately
                // through the return value of startListening.
                if (i != 0) {
                    Log.e("z", "onInit:" + i);
                }
            }
        });

    }

    @Override
    public void bind(VideoQuestion question, String pageSource, boolean pass){
        // Per-answer state is reset only when a different question instance is bound; binding the
        // same instance again keeps answered, the retry count and any collected text.
        if (this.question != question) {
            answered = false;
            retryCount = 0;
            recognizedTexts.clear();
        }
        super.bind(question, pageSource, pass);
        if (answered){
            resultText.setVisibility(View.VISIBLE);
        } else {
            resultText.setVisibility(resultTextInitialVisibility);
        }
    }


    @Override
    public void onClick(View v) {
        // Login comes first: logged-out users go to the login page and no click event is sent.
        if (!LoginSession.isLoggedIn()){
            PageNavigator.openLogin(v.getContext());
            return;
        }
        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.quizCardFunctionClick).setSvar1("录音"));
        if (answered){
            return;
        }
        // Stops any playing question audio before recording begins.
        TaskSoundPlayer.getInstance().stopAndReset();
        // Stays disabled until onSpeechTimeout, checkVoiceAnswer, the no-network error branch or a
        // permission denial enables it again.
        micButton.setEnabled(false);
        playHintAnimations(leftIcon, rightIcon);
        micButton.postDelayed(animateRunnable, 500);
        final Context context = v.getContext();
        // The permission request is asynchronous: recognition starts from the grant callback,
        // while a denial restores the mic and stops the animations.
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.with(context)
                    .runtime()
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .onDenied(new PermissionCallback<List<String>>() {
                        @Override
                        public void onAction(List<String> deniedPermissions) {
                            ToastUtils2.show(context, "不允许录制音频，星星课堂听不到你的答案哦");
                            micButton.setEnabled(true);
                            stopHintAnimations();
                        }
                    })
                    .onGranted(new PermissionCallback<List<String>>() {
                        @Override
                        public void onAction(List<String> grantedPermissions) {
                            startRecognition();
                        }
                    })
                    .start();
        } else {
            startRecognition();
        }
    }

    public void startRecognition() {
        configureRecognizer();
        // startListening returns 0 on success; any other code takes the same 3 s timeout path as a
        // recognizer error and ends in onSpeechTimeout.
        int errorCode = recognizer.startListening(recognizerListener);
        if (errorCode != 0) {
            Log.e("z", "听写失败,错误码：" + errorCode);
            itemView.removeCallbacks(noSpeechRunnable);
            itemView.postDelayed(noSpeechRunnable, 3000);
        } else {
            Log.e("z", "正在听写 " + errorCode);
        }
    }

    /**
     * Math.random() returns a value in [0, 1): above 0.8, about one time in five, only the retry
     * toast is shown, otherwise the answer is submitted with nothing recognized; retryCount is
     * left unchanged.
     */
    private void onSpeechTimeout() {
        micButton.setEnabled(true);
        stopHintAnimations();
        //80%的概率直接过关
        if (Math.random() > 0.8) {
            ToastUtils2.show(itemView.getContext(), "啊哦，没读对哟~~");
        } else {

            submitAnswer();
        }
    }

    public void configureRecognizer() {
        //清空之前的设置
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // lang_type 1 selects Mandarin Chinese; every other value selects US English.
        if (question.lang_type == 1) {
            //中文
            // 设置语言
            recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        } else {
            //英文
            recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        }

        recognizer.setParameter(SpeechConstant.NUNUM, "0");
        //有效语音超时时间，超过这个时间没讲话认定为超时
        recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
        //尾端静默时长，超过这个长度认定为停止说话
        recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
        //标点符号，设置为"0"返回结果无标点
        recognizer.setParameter(SpeechConstant.ASR_PTT, "0");

        // Each session writes its audio as a wav file to the same path under external storage,
        // replacing the previous recording.
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory().getAbsolutePath() + "/coolchild/iat.wav");
    }

    //以下为动画部分
    public void playHintAnimations(View left, View right) {
        // Each side gets a set that moves 100 px outward, fades from 1 to 0 and grows to 1.2x
        // about its centre, each step 1000 ms with 5 repeats, so six cycles of about 6 s in total
        // unless cleared.
        TranslateAnimation translateAnimationLeft = new TranslateAnimation(0, -100, 0, 0);
        translateAnimationLeft.setDuration(1000);
        translateAnimationLeft.setRepeatCount(5);
        AlphaAnimation alphaAnimationLeft = new AlphaAnimation(1, 0);
        alphaAnimationLeft.setDuration(1000);
        alphaAnimationLeft.setRepeatCount(5);
        ScaleAnimation scaleAnimationLeft = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationLeft.setDuration(1000);
        scaleAnimationLeft.setRepeatCount(5);
        AnimationSet leftSet = new AnimationSet(false);
        leftSet.addAnimation(translateAnimationLeft);
        leftSet.addAnimation(alphaAnimationLeft);
        leftSet.addAnimation(scaleAnimationLeft);

        TranslateAnimation translateAnimationRight = new TranslateAnimation(0, 100, 0, 0);
        translateAnimationRight.setDuration(1000);
        translateAnimationRight.setRepeatCount(5);
        AlphaAnimation alphaAnimationRight = new AlphaAnimation(1, 0);
        alphaAnimationRight.setDuration(1000);
        alphaAnimationRight.setRepeatCount(5);
        ScaleAnimation scaleAnimationRight = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationRight.setDuration(1000);
        scaleAnimationRight.setRepeatCount(5);
        AnimationSet rightSet = new AnimationSet(false);
        rightSet.addAnimation(translateAnimationRight);
        rightSet.addAnimation(alphaAnimationRight);
        rightSet.addAnimation(scaleAnimationRight);

        // Starting an animation on a view replaces any animation already running on it.
        left.startAnimation(leftSet);
        right.startAnimation(rightSet);

    }

    private void stopHintAnimations() {
        // All four views are cleared because either pair may be animating, and removing
        // animateRunnable keeps a still-pending wave phase from starting after the stop.
        leftIcon.clearAnimation();
        leftWave.clearAnimation();
        rightIcon.clearAnimation();
        rightWave.clearAnimation();
        micButton.removeCallbacks(animateRunnable);
    }

    /**
     * Insertion order is kept so the joined text follows arrival order; a repeated sn overwrites
     * its earlier text instead of adding to it.
     */
    private HashMap<String, String> recognizedTexts = new LinkedHashMap<>();

    private void collectResult(RecognizerResult result) {
        try {
            // A piece that fails to parse is logged and dropped; a result with no sn is stored
            // under the empty key.
            String text = IatResultParser.parse(result.getResultString());
            JSONObject obj = new JSONObject(result.getResultString());
            String sn = obj.optString("sn");
            recognizedTexts.put(sn, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkVoiceAnswer() {
        micButton.setEnabled(true);
        stopHintAnimations();
        //检查内容，正确回调，否则提示
        StringBuilder result = new StringBuilder();
        for (String sn : recognizedTexts.keySet()) {
            result.append(recognizedTexts.get(sn));
        }
        // Both sides are lowercased and matched as a substring: an expected answer "Apple" and
        // recognized text "an apple" match and submit.
        String text = result.toString().toLowerCase();
        String voiceAnswer = question.voice_answer.toLowerCase();
        if (!TextUtils.isEmpty(text)) {
            if (!text.contains(voiceAnswer)) {
                // Trace: first miss takes retryCount from 0 to 1 with a toast, second from 1 to 2
                // with a toast, and a third miss finds 2 and submits.
                if (retryCount <= 1) {
                    retryCount++;
                    ToastUtils2.show(itemView.getContext(), "啊哦，没读对哟~~");
                    RewardEffectManager.getInstance().playFailSound();
                } else {
                    submitAnswer();
                }
            } else {
                submitAnswer();

            }
        } else {
            // Empty recognized text does not use up a retry.
            ToastUtils2.show(itemView.getContext(), "要大声地说出你的答案哟~~");
        }
        // Cleared on every branch, so the next attempt starts with no leftover text.
        recognizedTexts.clear();
    }

    private void submitAnswer() {
        // A question already marked with had_answer above 0 sends no request: it is marked
        // answered here, reported to the listener as false and the fail sound plays.
        if (question.had_answer > 0) {
            markAnswered();
            if (listener != null) {
                listener.onOptionSelected(micButton, false, question);
            }
            RewardEffectManager.getInstance().playFailSound();
            return;
        }

        if (submitting) {
            return;
        }
        submitting = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("question_id", question.id);
        // tag is sent as video_id, and the answer field carries the expected voice answer rather
        // than the recognized text.
        params.put("video_id", tag);
        params.put("answer", question.voice_answer);

        ServiceLocator.getService().submitVoiceAnswer(params).enqueue(new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseEntity) {
                //主动回答正确，继续
                markAnswered();
                if (listener != null) {
                    listener.onOptionSelected(micButton, true, question);
                }
            }

            @Override
            public void showError(int code, String message) {
                super.showError(code, message);
                submitting = false;
            }
        }.showLoading(itemView.getContext()));

    }

    public void markAnswered() {
        // had_answer 1 makes any later submitAnswer take the early branch without a request.
        question.had_answer = 1;
        answered = true;
        resultText.setVisibility(View.VISIBLE);
        submitting = false;
        callback.onAnswerComplete();
    }

}
