/*
 * Builds the search-result rows for audio entries on top of LoadMoreAdapter. onCreateViewHolder
 * hands off to createHolder, which inflates one row layout into an AudioHolder. The holder's
 * constructor restyles that layout once, and bindAudio fills it for each item. The keyword stored
 * by setKeyword is shared by every holder and is read at bind time to highlight the title and
 * author, so it must be set before binding for rows to reflect it. Cover images are reloaded only
 * when the URL differs from the one recorded in the image view's tag.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioSearchAdapter extends LoadMoreAdapter implements KeywordSettable {
    private Context context;
    /**
     * Read by every holder during bindAudio; it is null until setKeyword is called.
     */
    private String keyword;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public AudioSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The view type argument is ignored, so every row uses the same layout and holder.
     */
    public BaseRecyclerAdapter.BaseViewHolder<AudioEntity> createHolder(ViewGroup viewGroup, int i) {
        return new AudioHolder(this.inflater.inflate(R.layout.nc, viewGroup, false));
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class AudioHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public View badgeView;
        public TextView authorView;
        public ImageView coverImage;
        public TextView countView;
        public View rowView;
        public TextView titleView;

        @Override
        public void bindData(Object data) {
            bindAudio((AudioEntity) data);
        }

        /**
         * Restyles the row once per holder rather than once per bind: the count view loses its
         * background and gets a fixed color, 12dp text and visibility, while the badge view and
         * the view with id anx are hidden.
         */
        public AudioHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(R.id.anw);
            this.titleView = (TextView) view.findViewById(R.id.ao0);
            this.authorView = (TextView) view.findViewById(R.id.ao2);
            TextView textView = (TextView) view.findViewById(R.id.mu);
            this.countView = textView;
            textView.setBackground(null);
            this.countView.setTextColor(AudioSearchAdapter.this.context.getResources().getColor(R.color.gd));
            this.countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            this.countView.setVisibility(View.VISIBLE);
            this.rowView = view.findViewById(R.id.anz);
            View badgeView = view.findViewById(R.id.ao3);
            this.badgeView = badgeView;
            badgeView.setVisibility(View.GONE);
            view.findViewById(R.id.anx).setVisibility(View.GONE);
            // The row gets 10dp of padding on each side, and the rule added next places it to the
            // left of the count view.
            this.rowView.setPadding(DeviceUtils.dpToPx(AudioSearchAdapter.this.context, 10.0f), 0, DeviceUtils.dpToPx(AudioSearchAdapter.this.context, 10.0f), 0);
            ((RelativeLayout.LayoutParams) this.rowView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.mu);
        }

        public void bindAudio(AudioEntity audioEntity) {
            // audio type 3 is shown with the song's name, uploader and image
            boolean isSong = audioEntity.audio_type == 3;
            int color = AudioSearchAdapter.this.context.getResources().getColor(R.color.sa);
            // Audio type 3 takes song_name, nick_name and img; any other type takes audio_name,
            // author_name and cover.
            String title = isSong ? audioEntity.song_name : audioEntity.audio_name;
            this.titleView.setText(StringUtils2.highlight(title, AudioSearchAdapter.this.keyword, color));
            StringBuilder sb = new StringBuilder();
            // A null name is appended as the text "null", because StringBuilder does that.
            sb.append(isSong ? audioEntity.nick_name : audioEntity.author_name);
            sb.append(" ");
            String coverUrl = isSong ? audioEntity.img : audioEntity.cover;
            this.authorView.setText(StringUtils2.highlight(sb.toString(), AudioSearchAdapter.this.keyword, color));
            // The formatted count is followed by the suffix "个视频".
            this.countView.setText(NumberFormatter.formatCount(audioEntity.videos) + "个视频");
            // The tag is cast to String, so anything else stored there would throw a
            // ClassCastException.
            String tag = (String) this.coverImage.getTag();
            // the tag holds the url of the image already loaded into the view
            if (TextUtils.isEmpty(tag) || !tag.equals(coverUrl)) {
                AppManager.getImageLoader().displayImage(coverUrl, this.coverImage, R.drawable.zk, new ImageLoadCallback() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        super.onLoadingComplete(imageUri, view, bitmap);
                        // A loaded bitmap records its URI so later binds of the same URL skip
                        // loading; a null bitmap clears the tag so the next bind retries.
                        if (bitmap != null) {
                            view.setTag(imageUri);
                        } else {
                            view.setTag(null);
                        }
                    }
                });
            }
        }
    }
}
