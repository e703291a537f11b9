package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.modul.listplaygif.GifFrescoPlayer;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayTask;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.ClickableTextSpan;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVAtedUserEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentListAdapter;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class AtMeMsgAdapter extends LoadMoreAdapter {
    private boolean footerShown = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    public void setFooterShown(boolean footerShown) {
        if (this.footerShown == footerShown) return;
        this.footerShown = footerShown;
        if (footerShown) {
            notifyItemInserted(getItems().size());
        } else {
            notifyItemRemoved(getItems().size());
        }
    }

    @Override
    public int getLoadMoreCount() {
        return isFooterShown() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size() > 0 ? items.size() + getLoadMoreCount() : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterShown() && position == getItemCount() - 1 && position > 0) {
            return 1;
        }
        return 2;
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c9, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c8, parent, false);
        return new AtMeViewHolder(view);
    }

    /**
     * Collects gif play tasks for the video covers of the holders between startIndex and endIndex.
     */
    public List<GifPlayTask> getVisibleGifItems(RecyclerView recyclerView, int startIndex, int endIndex) {
        List<GifPlayTask> list = new ArrayList<>();
        for (int index = startIndex; index <= endIndex; index++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
            if (viewHolder != null && viewHolder instanceof AtMeViewHolder) {
                AtMeViewHolder holder = (AtMeViewHolder) viewHolder;
                GifPlayTask task = new GifPlayTask();
                task.setGifPlayable(holder.coverHolder);
                task.setPosition(index);
                list.add(task);
            }
        }
        return list;
    }

    static class AtMeViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity> {
        SVFrescoImageView avatarView;
        SVFrescoImageView videoCoverView;
        TextView nickView;
        TextView contentView;
        TextView timeView;
        GifFrescoPlayer coverHolder;

        AtMeActionListener listener;

        @Override
        public void bindData(SVMsgAtmeEntity data) {
            bindAtMe(data);
        }

        public AtMeViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.b2p);
            videoCoverView = itemView.findViewById(R.id.b8c);
            nickView = itemView.findViewById(R.id.b3l);
            contentView = itemView.findViewById(R.id.b2t);
            timeView = itemView.findViewById(R.id.b2u);
            coverHolder = new GifFrescoPlayer(videoCoverView);

            contentView.setMovementMethod(CommentListAdapter.CommentLinkMovementMethod.getInstance());
            contentView.setClickable(false);
            contentView.setLongClickable(false);
        }

        public void bindAtMe(final SVMsgAtmeEntity entity) {
            nickView.setText(entity.nick_name);
            timeView.setText(TimeUtils.formatTime(entity.time * 1000L));
            if (entity.type == 1) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.clearSpans();
                spannableStringBuilder.clear();
                spannableStringBuilder.append(entity.content);

                if (entity.at_target_user_list != null && !entity.at_target_user_list.isEmpty()) {
                    for (SVAtedUserEntity u:entity.at_target_user_list) {
                        if (u != null && u.kugouId > 0 && !TextUtils.isEmpty(u.nick_name)) {
                            spannableStringBuilder.append(" ");
                            ClickableTextSpan s = new ClickableTextSpan(atCallback, "@" + u.nick_name, u.kugouId);
                            s.setLinkColor(Color.parseColor("#FFAA00"));
                            spannableStringBuilder.append(s.toSpannable());
                        }
                    }
                }
                contentView.setText(spannableStringBuilder);
            } else if (entity.type == 2) {
                contentView.setText(buildAtSpannable(entity));
            }

            AvatarLoader.loadAvatarWithFallback(avatarView, entity.img,
                    R.drawable.zk, R.drawable.zk, "85x85");
            coverHolder.load(CloudImageHelper.resizeImageUrl(entity.video_cover, "373x497"));
            BaseRecyclerAdapter.OnItemClickListener clickListener = getClickListener();
            if (clickListener instanceof AtMeActionListener) {
                listener = (AtMeActionListener) clickListener;
            }

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(getAdapterPosition());
                    }
                }
            });
            nickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(getAdapterPosition());
                    }
                }
            });
        }

        ClickableTextSpan.OnSpanClickListener atCallback = new ClickableTextSpan.OnSpanClickListener() {

            @Override
            public void onSpanClick(String text, long userId) {
                BaseRecyclerAdapter.OnItemClickListener clickListener = getClickListener();
                if (clickListener instanceof AtMeActionListener) {
                    ((AtMeActionListener) clickListener).onAtClick(text, userId);
                }
            }
        };

        private SpannableString buildAtSpannable(SVMsgAtmeEntity info) {
            if (info == null || TextUtils.isEmpty(info.content)) {
                return null;
            }

            StringBuilder builder = new StringBuilder(info.content);
            List<Integer> pos = new ArrayList<>();
            //统计@xxx的位置
            int nIndex = 0;
            do {
                nIndex = builder.indexOf("@", nIndex);
                if (nIndex != -1) {
                    pos.add(nIndex);
                    nIndex++;
                }
            } while (nIndex > 0 && nIndex <= info.content.length() - 1);

            //解析@
            SpannableString spanStr = new SpannableString(info.content);
            if (!TextUtils.isEmpty(info.content) && info.at_target_user_list != null && !info.at_target_user_list.isEmpty()) {
                for (int index = 0; index < info.at_target_user_list.size(); index++) {
                    SVAtedUserEntity ated = info.at_target_user_list.get(index);
                    if (ated.index > 0 && ated.index <= pos.size() && !TextUtils.isEmpty(ated.nick_name)) {
                        int startPos = pos.get(ated.index - 1);
                        int endPos = startPos + ated.nick_name.length() + 1;
                        if (startPos <= spanStr.length() - 1 && endPos <= spanStr.length()) {
                            ClickableTextSpan span = new ClickableTextSpan(atCallback, ated.nick_name, ated.kugouId);
                            span.setLinkColor(Color.parseColor("#FFAA00"));
                            spanStr.setSpan(span, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }

            return spanStr;
        }
    }

    static class FooterViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity> {
        TextView footerText;

        @Override
        public void bindData(SVMsgAtmeEntity data) {
            bindEntity(data);
        }

        public FooterViewHolder(View itemView) {
            super(itemView);

            footerText = itemView.findViewById(R.id.b3_);
        }

        public void bindEntity(SVMsgAtmeEntity data) {
        }
    }

    public interface AtMeActionListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onUserClick(int position);

        void onAtClick(String t, long uid);
    }
}
