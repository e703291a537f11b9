/*
 * Binds system messages into message-centre list rows on top of a load-more adapter, which owns
 * the item list given to the constructor. onCreateViewHolder inflates one row per holder. Each
 * holder looks up its three text views once, and bindData refills them for every item the base
 * adapter hands it.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.CCSysMsgEntity;

import java.util.ArrayList;

/**
 * Rows of the system message list: title, content and send time.
 */
public class SysMsgAdapter extends LoadMoreAdapter<CCSysMsgEntity, SysMsgAdapter.SysMsgHolder> {

    public SysMsgAdapter(ArrayList<CCSysMsgEntity> items) {
        super(items);
    }

    @Override
    public SysMsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView and leaves adding the view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_sys_msg_item, parent, false);
        return new SysMsgHolder(view);
    }

    static class SysMsgHolder extends BaseRecyclerAdapter.BaseViewHolder<CCSysMsgEntity> {
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;

        SysMsgHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.sv_sys_msg_title);
            contentView = (TextView) itemView.findViewById(R.id.sv_sys_msg_content);
            timeView = (TextView) itemView.findViewById(R.id.sv_sys_msg_time);
        }

        @Override
        public void bindData(CCSysMsgEntity data) {
            // A null entry leaves the row showing whatever this recycled holder bound last.
            if (data == null) {
                return;
            }
            titleView.setText(data.title);
            contentView.setText(data.content);
            // Empty or null content collapses the content line with GONE so the row closes up
            // around the title and time; VISIBLE has to be set back explicitly because holders are
            // reused.
            contentView.setVisibility(TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
            // send_time is in seconds and is scaled to milliseconds for formatting, so 90 becomes
            // 90,000; the long literal makes the product a long, so a large value does not
            // overflow int.
            timeView.setText(TimeUtils.formatTime(data.send_time * 1000L));
        }
    }
}
