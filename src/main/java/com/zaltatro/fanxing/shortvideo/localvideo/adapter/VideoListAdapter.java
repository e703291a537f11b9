/*
 * Shows local videos in a three-column grid of tiles, each with a duration label and a thumbnail
 * loaded asynchronously by the shared ThumbnailLoader. The column is the position modulo 3, and it
 * doubles as the view type. Margins and height are therefore applied once, when a holder is
 * created, and RecyclerView reuses a holder only within its own column. Rows are bound through
 * bindData, which expects SVLocalVideoInfoEntity items.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.localvideo.thumbnail.ThumbnailLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class VideoListAdapter extends LoadMoreAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Tile height in pixels: one third of the display width after the four spacing gaps are taken
     * out.
     */
    private float itemHeight;

    private float spacing;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VideoListAdapter(Context context) {
        this.context = context;
        float maxWidth = DeviceUtils.getDisplayWidth(context);
        spacing = DeviceUtils.dpToPx(context, 5.0F);
        // The four gaps are the two outer edges plus the two between columns. With a 1080px
        // display and 15px spacing: (1080 - 60) / 3 + 0.5 = 340.5, which the later int cast
        // truncates to 340. The +0.5 makes that truncation round to the nearest pixel.
        itemHeight = (maxWidth - spacing * 4) / 3 + 0.5f;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each attach clears the loader's queue, pool, worker thread and memory cache contents;
        // getInstance() had already run initLoader, and its next call rebuilds the pool and
        // worker.
        ThumbnailLoader.getInstance().release();
    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.o0, parent, false);
        VideoViewHolder holder = new VideoViewHolder(v);
        bindHolder(holder, viewType);
        return holder;
    }

    /**
     * Returns the column index (0 left, 1 middle, 2 right); for example, position 7 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        int remainder = position % 3;

        if (remainder == 0) {
            return 0;
        }else if (remainder == 1) {
            return 1;
        }
        return 2;
    }

    public void bindHolder(VideoViewHolder holder, int viewType) {
        if (holder == null) {
            return;
        }

        if (holder.itemView == null) {
            return;
        }

        // The left column gets left and top margins, the middle column gets left, top and right,
        // and the right column gets top and right. Together they produce the four horizontal gaps
        // counted in the constructor.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        lp.height = (int) itemHeight;

        int s = (int) spacing;
        if (viewType == 1) {
            lp.setMargins(s, s, s, 0);
        } else if (viewType == 0) {
            lp.setMargins(s, s, 0, 0);
        } else if (viewType == 2) {
            lp.setMargins(0, s, s, 0);
        }
        holder.itemView.setLayoutParams(lp);
    }


    public class VideoViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public RoundedImageView thumbnailView;

        public TextView durationView;

        @Override
        public void bindData(Object o) {
            bind((SVLocalVideoInfoEntity) o);
        }

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (RoundedImageView) itemView.findViewById(R.id.aq1);
            durationView = (TextView) itemView.findViewById(R.id.aq2);
        }

        public void bind(SVLocalVideoInfoEntity entity) {
            // Durations over one hour (3,600,000 ms) pass true to formatTime; shorter ones pass
            // false.
            if (entity.videoDuration > 60 * 60 * 1000) {
                durationView.setText(TimeUtils.formatTime(entity.videoDuration,true));
            } else {
                durationView.setText(TimeUtils.formatTime(entity.videoDuration,false));
            }

            // A placeholder color is shown until the thumbnail arrives, which also clears the
            // image left over from a reused holder.
            thumbnailView.setImageResource(R.color.qr);
            // 记录一下这个ImageView的源地址
            thumbnailView.setTag(entity.videoPath);
            // 异步加载缩略图，图片缓存是共享的
            if (!TextUtils.isEmpty(entity.videoPath)) {
                // The thumbnail is requested at itemHeight for both width and height.
                ImageSize config = new ImageSize((int)itemHeight, (int)itemHeight);
                ThumbnailLoader.getInstance().display(entity, this.thumbnailView, config);
            }
        }

    }

}
