/*
 * Shows a video's comments as list rows. getView inflates or reuses a row and passes the SVComment
 * to a CommentViewHolder, which fills in the avatar, name, badge, time, like count, quoted reply,
 * and the comment text with clickable @-mention spans. getView then sets the row-tap, avatar-tap
 * and long-press listeners. A row tap passes a throttle and a login check before it reaches
 * OnCommentSelectListener. A long press opens a MenuPopupWindow whose type depends on whether the
 * viewer wrote the comment or owns the video. The like view asks PlayerApi for the new like state
 * and updates the shared SVComment.Like object and the row when the reply arrives.
 */
package com.zaltatro.shortvideoapp.module.player.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuItemClickListener;
import com.zaltatro.fanxing.shortvideo.player.widget.MenuPopupWindow;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.fanxing.shortvideo.utils.RelativeTimeFormatter;
import com.zaltatro.shortvideoapp.common.ClickableTextSpan;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.helper.OpusReportParams;
import com.zaltatro.shortvideoapp.module.player.net.PlayerApi;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseListAdapter<SVComment> {
    /**
     * Taken from the parent passed to the first getView call and reused after that. The holder and
     * every listener read it, so it stays null until a row has been built.
     */
    private Context context;
    /**
     * Read only when logging a like. When it is null, the event carries just the opus id.
     */
    private PlaylistStore playlistStore;

    /**
     * Called on a row tap only after the throttle and the login check pass. If it is null, a tap
     * does nothing past those checks.
     */
    private OnCommentSelectListener listener;

    public static interface OnCommentSelectListener {
        public void onCommentSelected(SVComment comment);
    }

    public void setOnCommentSelectListener(OnCommentSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The video whose comments are listed. Its author id decides whether the viewer gets the owner
     * menu, and it feeds the like event. When it is null, nobody counts as the owner.
     */
    private OpusInfo opus;

    /**
     * Handed to each MenuPopupWindow that createPopup builds, so menu choices go to whoever set
     * this field.
     */
    protected MenuItemClickListener menuListener;

    /**
     * Rows are reused through the view tag: a newly inflated row stores its holder as the tag, and
     * a recycled row reads it back. All three listeners are replaced on every call so that they
     * capture the comment now at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SVComment comment;
        final CommentViewHolder holder;
        if (context == null) {
            context = parent.getContext();
        }
        if (convertView == null) {
            // Inflated without a parent, so the ListView does not supply the root's layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.p8, null);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        final int index = position;
        comment = items.get(index);
        // For a null entry, binding and listener setup are skipped, so a recycled row keeps its
        // previous content and listeners.
        if (comment == null) {
            return convertView;
        }

        holder.bind(comment);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when the throttle refuses, so a quick double tap selects the
                // comment once.
                if (!ActionThrottle.tryAcquire1s()) {
                    return;
                }

                // A guest is sent to the login page instead of selecting the comment.
                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(context);
                    return;
                }
                if (listener != null) {
                    listener.onCommentSelected(comment);
                }
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of zero or below opens nothing.
                if (comment.user_id > 0) {
                    PageNavigator.openMineHome(context, comment.user_id);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(context);
                    // Returns true here too, so the long press is consumed.
                    return true;
                }
                // Type 0 means no menu. Owning the video gives 2, and writing the comment gives 1.
                // Because the author check comes last, a video owner who long-presses their own
                // comment gets type 1.
                int type = 0;
                if (isOpusOwner()) {
                    type = 2;
                }

                if (isOwnComment(comment)) {
                    type = 1;
                }
                if (type > 0) {
                    showPopup(v, position, comment, type);
                }
                return true;
            }
        });
        return convertView;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Shows the popup centred horizontally in the row's parent, at the row's screen y minus
     * offsetY. offsetY starts as the row height; when the reply block is visible it shrinks by
     * that block's measured height plus its top and bottom margins. Example: a 300 px row at
     * screen y 800 with a 100 px reply block and 10 px margins gives offsetY 180 and a popup y of
     * 620.
     */
    protected void showPopup(View v, int position, SVComment comment, int dialogType) {
        MenuPopupWindow popup = createPopup(v, position, comment, dialogType);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int offsetY = v.getHeight();
        View replyUserLayout = v.findViewById(R.id.awe);
        if (replyUserLayout.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) replyUserLayout.getLayoutParams();
            offsetY -= replyUserLayout.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        popup.setItemBackground(true);
        popup.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - offsetY);
    }

    /**
     * Records the anchor row and the list position on the popup. Being protected, it lets a
     * subclass supply a different popup.
     */
    protected MenuPopupWindow createPopup(View v, int position, SVComment comment, int dialogType) {
        MenuPopupWindow popup = new MenuPopupWindow(context, menuListener, dialogType);
        popup.setAnchorView(v);
        popup.setPosition(position);
        return popup;
    }

    /**
     * Compares the comment's author id with the session user id. It does not check login, so the
     * long-press handler checks login before calling it.
     */
    protected boolean isOwnComment(SVComment comment) {
        if (comment == null) {
            return false;
        }

        long userId = comment.user_id;
        return LoginSession.getUserId() == userId;

    }

    /**
     * True only when an opus is known, a user is logged in, and that user's id matches the opus
     * author id.
     */
    protected boolean isOpusOwner() {
        return opus != null && LoginSession.isLoggedIn() && LoginSession.getUserId() == opus.getKugou_id();
    }

    /**
     * Inner class, so bind and the click handlers can use the adapter's context, opus and
     * playlistStore. The comment field holds the item last bound, and both onClick and the like
     * callback act on it.
     */
    public class CommentViewHolder implements View.OnClickListener {

        public SVComment comment;
        public SVFrescoImageView avatarView;
        TextView nameView;
        TextView timeView;
        View verifiedView;
        TextView likeCountView;
        ImageView likeIcon;
        TextView contentView;
        View replyLayout;
        TextView replyUserView;
        View replyUserTag;
        View replyDivider;
        TextView replyContentView;

        /**
         * Looks up every child once. The badge and the reply user's name sit inside nested
         * containers, so they are searched within those containers.
         */
        public CommentViewHolder(View itemView) {
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.aw7);
            nameView = (TextView) itemView.findViewById(R.id.ao0);
            timeView = (TextView) itemView.findViewById(R.id.awa);
            verifiedView = itemView.findViewById(R.id.aw9).findViewById(R.id.ao1);
            likeCountView = (TextView) itemView.findViewById(R.id.awb);
            likeIcon = (ImageView) itemView.findViewById(R.id.awc);
            contentView = (TextView) itemView.findViewById(R.id.awd);
            replyLayout = itemView.findViewById(R.id.awe);
            View replyUserLayout = itemView.findViewById(R.id.awf);
            // This id is also the one nameView uses, so it has to be found inside replyUserLayout;
            // a lookup from itemView would return the main name view.
            replyUserView = (TextView) replyUserLayout.findViewById(R.id.ao0);
            replyUserTag = replyUserLayout.findViewById(R.id.awg);
            replyDivider = replyUserLayout.findViewById(R.id.awh);
            replyContentView = (TextView) itemView.findViewById(R.id.awi);
            bindClickListeners(itemView);
        }

        public void bindClickListeners(View itemView) {
            // getView later sets its own listener on the avatar view, and that listener replaces
            // the one set here.
            itemView.findViewById(R.id.aw7).setOnClickListener(this);
            itemView.findViewById(R.id.aw_).setOnClickListener(this);
        }

        /**
         * Must run after getView has set the adapter's context, because colours are read from it.
         */
        public void bind(SVComment comment) {
            this.comment = comment;
            AvatarLoader.loadAvatarWithFallback(avatarView, comment.user_pic, R.drawable.zk,
                    R.drawable.zk, "85x85");
            nameView.setText(comment.user_name);
            // Only a status of exactly 1 shows the badge.
            if (comment.star_v_status == 1) {
                verifiedView.setVisibility(View.VISIBLE);
            } else {
                verifiedView.setVisibility(View.GONE);
            }
            timeView.setText(RelativeTimeFormatter.getInstance().format(comment.addtime));

            SVComment.Like commentLike = comment.like;
            // When like is null, the icon, count and colour keep whatever a previous comment left
            // in this recycled row.
            if (commentLike != null) {
                // A negative count is clamped to 0 in the shared Like object itself, so later
                // binds and toggles start from 0.
                if (commentLike.count < 0) {
                    commentLike.count = 0;
                }
                likeCountView.setText(NumberFormatter.formatCountWan(commentLike.count));
                if (commentLike.haslike) {
                    likeIcon.setImageResource(R.drawable.afn);
                    likeCountView.setTextColor(context.getResources().getColor(R.color.gf));
                } else {
                    likeIcon.setImageResource(R.drawable.afm);
                    likeCountView.setTextColor(context.getResources().getColor(R.color.gd));
                }
            }
            // The quoted reply shows only when both the replied-to user and the replied text are
            // non-blank after trimming. The main text then takes a different colour.
            if (comment.puser != null && !TextUtils.isEmpty(comment.puser.trim())
                    && comment.pcontent != null && !TextUtils.isEmpty(comment.pcontent.trim())) {
                replyLayout.setVisibility(View.VISIBLE);
                replyUserView.setText(comment.puser);
                replyContentView.setText(comment.pcontent);
                contentView.setTextColor(context.getResources().getColor(R.color.u4));
            } else {
                replyLayout.setVisibility(View.GONE);
                contentView.setTextColor(context.getResources().getColor(R.color.gc));
            }
            // Setting a movement method makes a TextView clickable and long-clickable. Both are
            // switched off again so that taps outside a mention reach the row's click and
            // long-press listeners.
            contentView.setMovementMethod(CommentLinkMovementMethod.getInstance());
            contentView.setClickable(false);
            contentView.setLongClickable(false);
            // A null result from buildContentSpans leaves the text view empty.
            SpannableString contentSpan = buildContentSpans(comment);
            contentView.setText(contentSpan);
        }

        private SpannableString buildContentSpans(SVComment comment) {
            if (comment == null || TextUtils.isEmpty(comment.content)) {
                return null;
            }
            StringBuilder sb = new StringBuilder(comment.content);

            List<Integer> choiceStartAt = new ArrayList<Integer>();
            int pos = 0;
            // The search stops after an '@' that is the last character, since nothing can follow
            // it.
            while ((pos = sb.indexOf("@", pos)) != -1) {
                choiceStartAt.add(pos);
                pos++;
                if (pos > comment.content.length() - 1) {
                    break;
                }
            }

            final SpannableString spannableString = new SpannableString(comment.content);

            if (!TextUtils.isEmpty(comment.content)) {
                final List<AtUserEntity> atUserList = comment.mAtUserList;
                if (atUserList != null && !atUserList.isEmpty()) {
                    for (int i = 0; i < atUserList.size(); i++) {
                        final AtUserEntity atUser = atUserList.get(i);
                        // Entries whose index is 0, negative or beyond the '@' count, or without a
                        // nickname, are skipped. So is any span that would run past the text end.
                        if (atUser.index > 0 && atUser.index <= choiceStartAt.size() && !TextUtils.isEmpty(atUser.nick_name)) {
                            int nameSt = choiceStartAt.get(atUser.index - 1); /// index从1开始算
                            int nameEnd = nameSt + atUser.nick_name.length() + 1;
                            // The text under the span is not compared with the nickname; only the
                            // range bounds are checked.
                            if (nameSt <= spannableString.length() - 1
                                    && nameEnd <= spannableString.length()) {
                                ClickableTextSpan atTxtSpan = new ClickableTextSpan(new ClickableTextSpan.OnSpanClickListener() {
                                    @Override
                                    public void onSpanClick(String selectedString, long userId) {
                                        // Opens the entry's kugou_id and ignores the values passed
                                        // to onSpanClick.
                                        PageNavigator.openMineHome(context, atUser.kugou_id);
                                    }
                                }, atUser.nick_name, atUser.kugou_id);
                                atTxtSpan.setLinkColor(context.getResources().getColor(R.color.gf));
                                // Text inserted at either edge is not drawn into the span.
                                spannableString.setSpan(atTxtSpan, nameSt, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            return spannableString;
        }

        /**
         * Handles taps on the views registered in bindClickListeners. A like tap passes the
         * throttle, sends a guest to login, and otherwise starts the toggle and logs the praise
         * event straight away, before any server reply.
         */
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.aw7) {
                if (ActionThrottle.tryAcquire2s()) {
                    if (comment != null) {
                        final int userId = comment.user_id;
                    }
                }
            } else if (id == R.id.aw_) {
                if (!ActionThrottle.tryAcquire1s()) {
                    return;
                }

                if (!LoginSession.isLoggedIn()) {
                    PageNavigator.openLogin(context);
                } else {
                    // The like state and icon change only in the server callback, so nothing moves
                    // until a reply arrives.
                    toggleLike(v);
                    if (playlistStore != null) {
                        // With a playlist, the event carries the current opus id, the playlist
                        // position as text and report parameters built from opus. Without one, it
                        // carries only the opus id, or null when opus is unset.
                        EventLogger.logEvent("dk_video_play_comment_praise", playlistStore.getCurrentOpusId(),
                                "" + playlistStore.getPosition(), OpusReportParams.buildFromOpus(opus));
                    } else {
                        EventLogger.logEvent("dk_video_play_comment_praise", opus == null ? null : opus.id);
                    }
                }
            }
        }

        /**
         * The parameter shadows the likeIcon field, which is why the field is reached through
         * CommentViewHolder.this. The reply's islike gives the server's state. A value of 1 while
         * not liked raises the count, to at least 1; a value of 0 while liked lowers it, to no
         * less than 0. Any other combination only rewrites the count text. Failure and
         * network-error replies leave the row untouched.
         */
        private void toggleLike(View likeIcon) {
            PlayerApi.getInstance().queryPraiseList(comment.special_child_id, comment.id, new HttpProtocol.ResponseCallback() {

                @Override
                public void onSuccess(String content) {
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // optInt returns 0 for a missing key. So a reply without err_code counts
                        // as success, and one without islike counts as not liked.
                        final int err_code = jsonObject.optInt("err_code");
                        final int islike = jsonObject.optInt("islike");
                        if (err_code == 0 && comment.like != null) {
                            if (islike == 1 && !comment.like.haslike) {
                                comment.like.count++;
                                // Covers a count that was negative before the increment: -1
                                // becomes 0 and is then raised to 1.
                                if (comment.like.count < 1) {
                                    comment.like.count = 1;
                                }
                                comment.like.haslike = true;
                                CommentViewHolder.this.likeIcon.setImageResource(R.drawable.afn);
                                likeCountView.setTextColor(context.getResources().getColor(R.color.gf));
                            }
                            if (islike == 0 && comment.like.haslike) {
                                comment.like.count--;
                                if (comment.like.count < 0) {
                                    comment.like.count = 0;
                                }
                                comment.like.haslike = false;
                                CommentViewHolder.this.likeIcon.setImageResource(R.drawable.afm);
                                likeCountView.setTextColor(context.getResources().getColor(R.color.gd));
                            }
                            likeCountView.setText(NumberFormatter.formatCountWan(comment.like.count));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(Integer errCode, String content) {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }
    }

    /**
     * Shared by every row through a single instance that getInstance creates lazily, with no
     * locking.
     */
    public static class CommentLinkMovementMethod extends BaseMovementMethod {
        private static CommentLinkMovementMethod sInstance;


        public static CommentLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new CommentLinkMovementMethod();

            return sInstance;
        }

        /**
         * Only down and up events are examined. The touch point is turned into text coordinates by
         * removing the padding and adding the scroll, and then into the character offset under it.
         * If a ClickableSpan covers that offset, a down selects the span's range and an up fires
         * it, and both return true. Otherwise the selection is cleared and false is returned,
         * which is also the result for every other action.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // A touch right of a line's end maps to the nearest offset on that line, so it can
                // still hit a span that ends the line.
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length > 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // When spans overlap at the offset, only the first one returned is fired.
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }

            return false;
        }

        /**
         * Blocks free text selection; only a pressed span's range is ever selected.
         */
        @Override
        public boolean canSelectArbitrarily() {
            return false;
        }

        /**
         * Clears any leftover selection when a text view takes this method.
         */
        @Override
        public void initialize(TextView widget, Spannable text) {
            Selection.removeSelection(text);
        }
    }
}
