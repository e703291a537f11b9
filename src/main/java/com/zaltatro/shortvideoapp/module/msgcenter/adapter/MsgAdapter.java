package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;

public class MsgAdapter extends LoadMoreAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r9, parent, false);
        return new MsgViewHolder(view);
    }

    static class MsgViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity> {
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView unreadView;

        @Override
        public void bindData(SVMsgEntity data) {
            bindMsg(data);
        }

        public MsgViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.b3m);
            titleView = itemView.findViewById(R.id.b3o);
            contentView = itemView.findViewById(R.id.b2t);
            timeView = itemView.findViewById(R.id.b2u);
            unreadView = itemView.findViewById(R.id.awr);
        }

        public void bindMsg(SVMsgEntity entity) {
            iconView.setImageResource(getMsgIconRes(entity.getMsgTagId()));
            titleView.setText(SVMsgEntity.getMsgTagStr(entity.getMsgTagId()));
            contentView.setText(entity.getMsgContent());
            if (entity.getMsgTime() <= 0) {
                timeView.setText("");
            } else {
                String time = TimeUtils.formatTime(entity.getMsgTime() * 1000L);
                timeView.setText(time);
            }
            String unReadText = "";
            if (entity.getUnReadCount() > 99) {
                unreadView.getLayoutParams().width = DeviceUtils.dpToPx(unreadView.getContext(), 22.0F);
                unReadText = "99+";
            } else if (entity.getUnReadCount() <= 99 && entity.getUnReadCount() >= 10) {
                unReadText += entity.getUnReadCount();
                unreadView.getLayoutParams().width = DeviceUtils.dpToPx(unreadView.getContext(), 18.0F);
            } else if (entity.getUnReadCount() < 10 && entity.getUnReadCount() > 0) {
                unReadText += entity.getUnReadCount();
                unreadView.getLayoutParams().width = DeviceUtils.dpToPx(unreadView.getContext(), 12.0F);
            }

            if (!TextUtils.isEmpty(unReadText)) {
                unreadView.setText(unReadText);
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }

        private int getMsgIconRes(int tagid) {
            int res = R.drawable.ho;
            switch (tagid) {
                case 0:
                    res = R.drawable.aet;
                    break;
                case 1:
                    res = R.drawable.aem;
                    break;
                case 2:
                    res = R.drawable.ae7;
                    break;
                case 4:
                    res = R.drawable.ael;
                    break;
                case 5:
                    res = R.drawable.yb;
                    break;
                case 7:
                    res = R.drawable.t_;
                    break;
            }

            return res;
        }
    }
}
