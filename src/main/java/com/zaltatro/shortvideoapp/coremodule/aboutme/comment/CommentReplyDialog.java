/*
 * Provides a bottom-sheet dialog for writing either a new comment on a target or a reply to an
 * existing comment, then sending it through PlayerApi. The constructor inflates the layout and
 * wires the views. showInput stores targetId and opens the dialog in comment mode. bindComment
 * fills the quoted-comment panel, switches replyMode to reply, and then calls showInput with the
 * comment's thread id. A tap on the send views passes a throttle in onSendClick, which routes by
 * replyMode to sendComment or sendReply; both cut the text to 140 GBK bytes, dismiss at once, and
 * on a successful response clear the input and run a report method that logs events, posts
 * EventBus counts and notifies PlayerApi.onCommentSent.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.comment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.TextWatcherHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.event.CommentSentEvent;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.ClickableTextSpan;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.atuser.cache.UsualListCache;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentListAdapter.CommentLinkMovementMethod;
import com.zaltatro.shortvideoapp.module.player.event.CommentCountEvent;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.net.PlayerApi;
import com.zaltatro.shortvideoapp.widget.AtUserEditText;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the confirm view, the optional send icon and the @ button,
 * all dispatched in onClick.
 */
public class CommentReplyDialog extends Dialog implements View.OnClickListener {
    private View rootView;
    private View confirmView;
    private View replyInfoView;
    private ImageView atButton;
    private TextView contentView;
    private TextView nameView;
    private SVFrescoImageView avatarView;
    private ImageView sendIcon;
    private AtUserEditText editText;
    /**
     * 1 routes sends to sendComment and 2 to sendReply; any other value makes onSendClick do
     * nothing. Only bindComment changes it, setting 2.
     */
    private int replyMode = 1;
    /**
     * Written only by showInput. Used as the request target in sendComment and as the id in logged
     * events and in the CommentCountEvent from reportSendSuccess.
     */
    private String targetId;
    private SVComment replyComment;
    private int sourceType;
    private int pageType;
    /**
     * Read once in initViews: 1 shows the send icon in place of the confirm view.
     */
    private int sendMode;
    private int replyPosition;
    /**
     * When non-null, it receives every afterTextChanged before the send-icon tint is updated.
     */
    private EditTextChangeListener textWatcher;
    private OpusInfo opusInfo;

    public interface EditTextChangeListener {
        void onTextChanged(Editable editable);
    }

    /**
     * Uses sendMode 0, so the confirm view stays the send control and sendIcon stays null.
     */
    public CommentReplyDialog(Context context, int pageType) {
        this(context, pageType, 0);
    }

    /**
     * initViews has to run after setContentView, because most of its lookups go through the
     * dialog's own findViewById.
     */
    public CommentReplyDialog(Context context, int pageType, int sendMode) {
        super(context, R.style.d1);
        this.sendMode = sendMode;
        this.pageType = pageType;
        rootView = LayoutInflater.from(context).inflate(R.layout.qd, null);
        setContentView(rootView);
        Window window = this.getWindow();
        // The animation, width, height and gravity are applied only when a window exists; in that
        // case cancel and outside-touch still dismiss through the overridden dismiss.
        if (window != null) {
            window.setWindowAnimations(R.style.hg);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = -1;
            wl.height = -2;
            wl.gravity = 80;
        }
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * A null comment is ignored, which leaves the mode and the panel unchanged. Otherwise the
     * panel is shown and filled, the mode switches to reply, and the dialog opens with
     * special_child_id as targetId, so later reply reports use the thread id.
     */
    public void bindComment(SVComment replyComment) {
        if (replyComment == null) {
            return;
        }
        replyInfoView.setVisibility(View.VISIBLE);
        // CommentLinkMovementMethod makes the ClickableTextSpans respond to taps. Turning off click
        // and long-click on the view keeps it from handling those touches itself.
        contentView.setMovementMethod(CommentLinkMovementMethod.getInstance());
        contentView.setClickable(false);
        contentView.setLongClickable(false);
        contentView.setText(buildContentSpan(replyComment));
        nameView.setText(replyComment.user_name);
        // The avatar URL is first turned into a 45x45 variant and then resolved through CdnUrl
        // before it is loaded as a circle with a placeholder.
        String picUrl = CloudImageHelper
                .resizeAvatarUrl(replyComment.user_pic, "45x45");
        picUrl = CdnUrl.resolveUrl(picUrl);
        DraweeImageHelper.with(avatarView).load(picUrl).roundingParams(RoundingParams.asCircle())
                .placeholder(R.drawable.aa_)
                .show();
        replyMode = 2;
        this.replyComment = replyComment;
        editText.setHint("回复" + replyComment.user_name + ":");
        showInput(replyComment.special_child_id);
    }

    private SpannableString buildContentSpan(final SVComment replyComment) {
        if (replyComment == null || TextUtils.isEmpty(replyComment.content)) {
            return null;
        }
        //转化原文里的@位置和名字匹配
        int i = 0;
        List<Integer> indexList = new ArrayList<>();
        StringBuilder builder = new StringBuilder(replyComment.content);
        // After each hit the search moves one past it so the same '@' is not found again. Example:
        // "@@a" yields offsets 0 and 1, and then the search stops.
        do {
            i = builder.indexOf("@", i);
            if (i != -1) {
                indexList.add(i);
                i += 1;
            }
        } while (i != -1 && i <= replyComment.content.length() - 1);

        SpannableString contentSpan = new SpannableString(replyComment.content);
        if (!TextUtils.isEmpty(replyComment.content)) {
            List<AtUserEntity> atList = replyComment.mAtUserList;
            if (atList != null && !atList.isEmpty()) {
                for (int j = 0; j < atList.size(); j++) {
                    final AtUserEntity atUser = atList.get(j);
                    // atUser.index is 1-based into indexList. Zero, negative, or larger than the
                    // number of '@' signs means there is no matching '@', so no span is added; nor
                    // is one for a user without a nickname.
                    if (atUser.index <= 0 || atUser.index > indexList.size() || TextUtils.isEmpty(atUser.nick_name)) {
                        continue;
                    }
                    int start = indexList.get(atUser.index - 1);
                    int end = start + 1 + atUser.nick_name.length();
                    // Skips a span that would run past the text. Example: content "@Al" (length 3)
                    // with nick "Alice" gives end 6, which is greater than 3.
                    if (start > contentSpan.length() - 1 || end > contentSpan.length()) {
                        continue;
                    }
                    // The click handler opens the profile for the captured atUser.kugou_id rather
                    // than using the listener's arguments.
                    ClickableTextSpan clickableTextSpan = new ClickableTextSpan(
                            new ClickableTextSpan.OnSpanClickListener() {
                                @Override
                                public void onSpanClick(String nickName, long kugouId) {
                                    PageNavigator
                                            .openMineHome(getContext(), atUser.kugou_id);
                                }
                            }, atUser.nick_name, atUser.kugou_id);
                    clickableTextSpan.setLinkColor(getContext().getResources().getColor(R.color.gf));
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span outside
                    // the link.
                    contentSpan.setSpan(clickableTextSpan, start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return contentSpan;
    }

    /**
     * Sets targetId, focuses the input and asks for the keyboard to stay visible, then shows the
     * dialog. A top-level comment is opened with the video id; bindComment passes the reply thread
     * id.
     */
    public void showInput(String targetId) {
        this.targetId = targetId;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The always-visible soft-input mode is set before show() on each call, so the keyboard
        // comes up with the focused editor.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    /**
     * Wires the editor, the @ trigger, the confirm view, the reply panel, the optional send icon
     * and the text watcher. The reply panel starts hidden until bindComment shows it.
     */
    private void initViews() {
        editText = (AtUserEditText) rootView.findViewById(R.id.avz);
        // Typing the @ trigger has the same effect as the @ button: it hides the keyboard, logs
        // the exposure event with targetId, and starts AtUserActivity with 10 and the users
        // already selected.
        editText.setTextTrigger(new AtUserEditText.OnAtTriggerListener() {
            @Override
            public void onAtTrigger() {
                hideKeyboard();
                EventLogger.logEvent("dk_noti_list_exposure", targetId, "",
                        OpusReportParams.buildFromOpus(opusInfo));
                AtUserActivity.start(getContext(), 10, editText.getSelectedList());
            }
        });
        confirmView = rootView.findViewById(R.id.aw0);
        confirmView.setOnClickListener(this);
        replyInfoView = this.findViewById(R.id.b1i);
        replyInfoView.setVisibility(View.GONE);
        contentView = (TextView) this.findViewById(R.id.b1l);
        nameView = (TextView) this.findViewById(R.id.b1k);
        avatarView = (SVFrescoImageView) this.findViewById(R.id.b1j);
        atButton = (ImageView) this.findViewById(R.id.n1);
        atButton.setOnClickListener(this);
        // sendIcon is looked up only in send mode 1; otherwise it stays null and the watcher
        // returns after forwarding to textWatcher.
        if (sendMode == 1) {
            sendIcon = (ImageView) this.findViewById(R.id.n2);
            sendIcon.setOnClickListener(this);
            sendIcon.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
        }
        editText.addTextChangedListener(new TextWatcherHelper.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(editable);
                }
                if (sendIcon == null) {
                    return;
                }
                String content = editable.toString();
                // Applies the same 140-byte GBK cut as the send paths, so the icon's tint matches
                // whether a send would find content. If the charset throws, the stack trace is
                // printed and the uncut text is used.
                try {
                    content = StringUtils2
                            .substringByByteLength(content, "GBK", 140,
                                    true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Text that is empty after the cut gets the first tint; any other text gets the
                // second.
                if (TextUtils.isEmpty(content)) {
                    sendIcon.setColorFilter(Color.parseColor("#FF8E6E6E"));
                } else {
                    sendIcon.setColorFilter(Color.parseColor("#FFFFAA00"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm view and the send icon both send; only one of them is visible, depending on
        // sendMode.
        if (id == R.id.aw0 || id == R.id.n2) {
            onSendClick();
        } else if (id == R.id.n1) {
            hideKeyboard();
            EventLogger.logEvent("dk_noti_list_exposure", targetId, "",
                    OpusReportParams.buildFromOpus(opusInfo));
            AtUserActivity.start(getContext(), 10, editText.getSelectedList());
        }
    }

    public void onSendClick() {
        // When the throttle refuses, the tap is dropped, so quick repeated taps do not send twice.
        if (!ActionThrottle.tryAcquire800ms()) {
            return;
        }
        switch (replyMode) {
            case 1: {
                sendComment();
                break;
            }
            case 2: {
                sendReply();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Without a network it shows a toast and returns with the dialog still open. Empty text after
     * the cut also keeps the dialog open with a prompt. Otherwise the request is queued and the
     * dialog is dismissed without waiting for the response.
     */
    private void sendComment() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            NetworkUtil.showNoNetworkToast();
            return;
        }
        String content = editText.getText().toString();
        try {
            content = StringUtils2
                    .substringByByteLength(content, "GBK", 140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.showToast(getContext(), "请输入评论内容", 0);
            return;
        }
        final List atList = editText.getAtList();
        // the @ suffix is only sent to the server; the success report uses the plain text
        final String sendContent = content + editText.buildAtSuffix(content);
        // A separate final copy is needed because content is reassigned above, and the callback
        // can only capture an effectively final local.
        final String finalContent = content;
        PlayerApi.getInstance()
                .queryFirstPage(targetId, sendContent, new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The input is cleared on any successful HTTP response before
                        // handleJsonResponse checks the body; the success report runs only when
                        // that check returns true.
                        clearInput();
                        if (PlayerApi.getInstance()
                                .handleJsonResponse(1, targetId, response,
                                        "评论成功")) {
                            reportSendSuccess(targetId, finalContent, atList);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        NetworkUtil.showNoNetworkToast();
                    }

                    @Override
                    public void onFail(Integer code, String message) {
                        ToastUtils2.showToast(getContext(), "发表评论失败", 0);
                    }
                });
        // Runs right after the request is queued, so the callbacks normally fire with the dialog
        // already hidden.
        dismiss();
    }

    /**
     * Runs after a successful reply, with targetId (the thread id when opened through bindComment)
     * and the replied-to user's id as specialId. It records the @ usage, logs events by pageType
     * and sourceType, posts a count event of type 2 for the thread, and notifies PlayerApi with
     * flag 0.
     */
    private void reportCommentSuccess(String targetId, String comment, long specialId,
            List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atList) {
        UsualListCache.getInstance().recordUsage(LoginSession.getUserId(), atList);
        if (atList != null && !atList.isEmpty()) {
            EventLogger.logEvent("dk_video_comment_noti_success", targetId, "",
                    OpusReportParams.buildFromOpus(opusInfo));
        }
        if (pageType == 1) {
            if (sourceType == 2) {
                EventLogger.logEvent("dk_video_play_comment_reply_success", targetId,
                        replyPosition + "", OpusReportParams.buildFromOpus(opusInfo));
            } else if (sourceType == 1) {
                EventLogger.logEvent("dk_video_play_fast_comment_reply_success", targetId,
                        replyPosition + "", OpusReportParams.buildFromOpus(opusInfo));
            }
        } else if (pageType == 2) {
            EventLogger.logEvent("dk_focus_list_video_reply_success", targetId, "",
                    OpusReportParams.buildFromOpus(opusInfo));
        }
        // The thread count event is posted only when a reply target with a non-empty thread id is
        // bound.
        if (replyComment != null && !TextUtils.isEmpty(replyComment.special_child_id)) {
            EventBus.getDefault().post(
                    new CommentCountEvent(replyComment.special_child_id, 2));
        }
        PlayerApi.getInstance().onCommentSent(targetId, comment, 0, specialId, null);
    }

    /**
     * Runs after a successful top-level comment. On pageType 1 it posts CommentSentEvent with 1
     * when sourceType is 2 and 4 otherwise. It then posts a count event of type 1 and notifies
     * PlayerApi with flag 1 and id 0.
     */
    private void reportSendSuccess(String targetId, String comment,
            List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atList) {
        UsualListCache.getInstance().recordUsage(LoginSession.getUserId(), atList);
        if (pageType == 1) {
            if (!TextUtils.isEmpty(targetId)) {
                EventBus.getDefault().post(
                        new CommentSentEvent(targetId, sourceType == 2 ? 1 : 4));
            }
            if (sourceType == 2) {
                EventLogger.logEvent("dk_video_play_comment_send_success", targetId, "",
                        OpusReportParams.buildFromOpus(opusInfo));
            } else if (sourceType == 1) {
                EventLogger.logEvent("dk_video_play_comment_send_success", targetId, "",
                        OpusReportParams.buildFromOpus(opusInfo));
            }
        } else if (pageType == 2) {
            EventLogger.logEvent("dk_focus_list_video_commment_success", targetId);
        }
        // When called from sendComment, the targetId parameter and this.targetId hold the same
        // value.
        EventBus.getDefault().post(
                new CommentCountEvent(this.targetId, 1));
        if (atList != null && !atList.isEmpty()) {
            EventLogger.logEvent("dk_video_comment_noti_success", targetId, "",
                    OpusReportParams.buildFromOpus(opusInfo));
        }
        PlayerApi.getInstance().onCommentSent(this.targetId, comment, 1, 0L, null);
    }

    private void clearInput() {
        // Guards against a null editor before the text is reset.
        if (editText != null) {
            editText.setText("");
        }
    }


    /**
     * Relies on replyComment being non-null, which holds because only bindComment sets mode 2,
     * after its own null check. Unlike sendComment, it does no network check before sending.
     */
    private void sendReply() {
        String content = editText.getText().toString();
        try {
            content = StringUtils2
                    .substringByByteLength(content, "GBK", 140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.showToast(getContext(), "请输入回复内容", 0);
            return;
        }
        final List atList = editText.getAtList();
        // The sent text appends the quoted original to the typed text: typing "yes" in reply to
        // Ann's "hello" gives "yes//@Ann:hello" followed by the @ suffix; the report uses only
        // "yes".
        final String sendContent = content + "//@" + replyComment.user_name + ":"
                + replyComment.content + editText.buildAtSuffix(content);
        final String finalContent = content;
        PlayerApi.getInstance().queryFollowList(replyComment.special_child_id, sendContent,
                String.valueOf(replyComment.pid), replyComment.id,
                new HttpProtocol.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        clearInput();
                        // As in sendComment, the input is cleared before the body check, and the
                        // report runs only when handleResponse returns true.
                        if (PlayerApi.getInstance().handleResponse(response, "回复成功")) {
                            reportCommentSuccess(targetId, finalContent, replyComment.user_id,
                                    atList);
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer code, String message) {

                    }
                });
        dismiss();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the window goes away, on every path that reaches this
        // dismiss, including both send paths.
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Hands a chosen user list to the editor, whose getAtList and buildAtSuffix feed the send
     * paths.
     */
    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers) {
        editText.setAtUsers(atUsers);
    }

    public void hideKeyboard() {
        // Uses editText as the view for hiding the soft keyboard.
        DeviceUtils.hideSoftInput(getContext(), editText);
    }

}
