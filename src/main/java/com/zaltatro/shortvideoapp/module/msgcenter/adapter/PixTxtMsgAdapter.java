package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.modul.listplaygif.GifFrescoPlayer;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayTask;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class PixTxtMsgAdapter extends LoadMoreAdapter {
    private boolean footerShown = false;
    private int sourceType;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PixTxtMsgAdapter(int type) {
        sourceType = type;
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
            return 4;
        }
        SVMsgPixTxtEntity entity = (SVMsgPixTxtEntity) getItem(position);
        if (entity != null) {
            return entity.getMsgTypeId();
        }
        return -1;
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r8, parent, false);
            return new ImageDetailViewHolder(view, sourceType);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_, parent, false);
            return new ImageNoticeViewHolder(view, sourceType);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ic, parent, false);
            return new ImageTextViewHolder(view, sourceType);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ia, parent, false);
            return new TextViewHolder(view, sourceType);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c9, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib, parent, false);
            return new RichViewHolder(view, sourceType);
        }
        return (BaseRecyclerAdapter.BaseViewHolder) super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Collects gif play tasks for the image holders between startIndex and endIndex.
     */
    public List<GifPlayTask> getVisibleGifItems(RecyclerView recyclerView, int startIndex, int endIndex) {
        List<GifPlayTask> list = new ArrayList<>();
        for (int index = startIndex; index <= endIndex; index++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
            if (viewHolder != null && viewHolder instanceof ImageTextViewHolder) {
                ImageTextViewHolder holder = (ImageTextViewHolder) viewHolder;
                GifPlayTask task = new GifPlayTask();
                task.setGifPlayable(holder.imageHolder);
                task.setPosition(index);
                list.add(task);
            }
        }
        return list;
    }

    static class PlainViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> {
        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            bindPixTxt(data);
        }

        public PlainViewHolder(View itemView) {
            super(itemView);
        }

        public void bindPixTxt(SVMsgPixTxtEntity entity) {
        }
    }

    static class EmptyViewHolder extends PlainViewHolder {
        TextView placeholderText;

        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            bindPixTxt(data);
        }

        public EmptyViewHolder(View itemView) {
            super(itemView);

            placeholderText = itemView.findViewById(R.id.b3_);
        }

        @Override
        public void bindPixTxt(SVMsgPixTxtEntity entity) {
        }
    }

    public static class ImageDetailViewHolder extends PlainViewHolder {
        private int sourceType;
        TextView timeView;
        SVFrescoImageView imageView;
        TextView titleView;
        TextView contentView;

        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            bindPixTxt(data);
        }

        public ImageDetailViewHolder(View itemView, int sourceType) {
            super(itemView);
            this.sourceType = sourceType;
            timeView = itemView.findViewById(R.id.b2u);
            imageView = itemView.findViewById(R.id.b2p);
            titleView = itemView.findViewById(R.id.b3l);
            contentView = itemView.findViewById(R.id.b2t);
        }

        @Override
        public void bindPixTxt(final SVMsgPixTxtEntity entity) {
            timeView.setText(TimeUtils.formatTime(entity.create_time * 1000L));
            titleView.setText(entity.title);
            contentView.setText(entity.content);
            DraweeImageHelper.with(imageView).url(entity.img)
                    .roundingParams(RoundingParams.fromCornersRadius((float) DeviceUtils.dpToPx(imageView.getContext(), 4.0F)))
                    .defaultImage(R.drawable.hv).load();
        }
    }

    public static class ImageNoticeViewHolder extends PlainViewHolder {
        private int sourceType;
        TextView timeView;
        SVFrescoImageView imageView;
        TextView titleView;
        TextView contentView;

        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            bindPixTxt(data);
        }

        public ImageNoticeViewHolder(View itemView, int sourceType) {
            super(itemView);
            this.sourceType = sourceType;
            timeView = itemView.findViewById(R.id.b2u);
            imageView = itemView.findViewById(R.id.b2p);
            titleView = itemView.findViewById(R.id.b3l);
            contentView = itemView.findViewById(R.id.b2t);
        }

        @Override
        public void bindPixTxt(final SVMsgPixTxtEntity entity) {
            timeView.setText(TimeUtils.formatTime(entity.create_time * 1000L));
            titleView.setText(entity.title);
            contentView.setText(entity.content);
            DraweeImageHelper.with(imageView).url(entity.img)
                    .roundingParams(RoundingParams.fromCornersRadius((float) DeviceUtils.dpToPx(imageView.getContext(), 4.0F)))
                    .defaultImage(R.drawable.hv).load();
        }
    }

    public static class ImageTextViewHolder extends PlainViewHolder {
        private int sourceType;
        TextView timeView;
        SVFrescoImageView imageView;
        TextView contentView;
        GifFrescoPlayer imageHolder;

        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            bindPixTxt(data);
        }

        public ImageTextViewHolder(View itemView, int sourceType) {
            super(itemView);
            this.sourceType = sourceType;
            timeView = itemView.findViewById(R.id.b2u);
            imageView = itemView.findViewById(R.id.b2p);
            contentView = itemView.findViewById(R.id.b3l);
            imageHolder = new GifFrescoPlayer(imageView);
        }

        @Override
        public void bindPixTxt(final SVMsgPixTxtEntity entity) {
            timeView.setText(TimeUtils.formatTime(entity.create_time * 1000L));
            contentView.setText(entity.content);
            imageHolder.load(CloudImageHelper.resizeImageUrl(entity.img, "373x497"));
        }
    }

    public static class TextViewHolder extends PlainViewHolder {
        private int sourceType;
        TextView timeView;
        TextView titleView;
        TextView contentView;

        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            bindPixTxt(data);
        }

        public TextViewHolder(View itemView, int sourceType) {
            super(itemView);
            this.sourceType = sourceType;
            timeView = itemView.findViewById(R.id.b2u);
            titleView = itemView.findViewById(R.id.b3l);
            contentView = itemView.findViewById(R.id.b2t);
        }

        @Override
        public void bindPixTxt(final SVMsgPixTxtEntity entity) {
            timeView.setText(TimeUtils.formatTime(entity.create_time * 1000L));
            titleView.setText(entity.title);
            if (entity.action_type == 119 || entity.action_type == 120) {
                SpannableString word = new SpannableString(entity.content + " " + "申诉>");
                ForegroundColorSpan span = new ForegroundColorSpan(contentView.getContext().getResources().getColor(R.color.g_));
                word.setSpan(span, word.length() - 3, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(word);
            } else {
                contentView.setText(entity.content);
            }
        }
    }

    public static class RichViewHolder extends PlainViewHolder {
        private int sourceType;
        TextView timeView;
        SVFrescoImageView imageView;
        TextView titleView;
        TextView contentView;

        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            bindPixTxt(data);
        }

        public RichViewHolder(View itemView, int sourceType) {
            super(itemView);
            this.sourceType = sourceType;
            timeView = itemView.findViewById(R.id.b2u);
            imageView = itemView.findViewById(R.id.b2p);
            titleView = itemView.findViewById(R.id.b3l);
            contentView = itemView.findViewById(R.id.b2t);
        }

        @Override
        public void bindPixTxt(final SVMsgPixTxtEntity entity) {
            timeView.setText(TimeUtils.formatTime(entity.create_time * 1000L));
            titleView.setText(entity.title);
            if (entity.action_type == 119 || entity.action_type == 120) {
                SpannableString word = new SpannableString(entity.content + " " + "申诉>");
                ForegroundColorSpan span = new ForegroundColorSpan(contentView.getContext().getResources().getColor(R.color.g_));
                word.setSpan(span, word.length() - 3, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(word);
            } else {
                contentView.setText(entity.content);
            }
            if (TextUtils.isEmpty(entity.img)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpusInfo opus = new OpusInfo();
                        opus.setId(entity.extra.videoId);
                        ArrayList<OpusInfo> infos = new ArrayList<>();
                        infos.add(opus);

                        Bundle bundle = new Bundle();
                        bundle.putInt("key.from", 127);
                        bundle.putInt("key.position", 0);
                        bundle.putInt("key.page.index", 0);
                        PageNavigator.openPlayer(imageView.getContext(), bundle, infos);
                    }
                });

                DraweeImageHelper.with(imageView).url(entity.img)
                        .roundingParams(RoundingParams.fromCornersRadius((float) DeviceUtils.dpToPx(imageView.getContext(), 4.0F)))
                        .defaultImage(R.drawable.hv).load();
            }
        }
    }
}
