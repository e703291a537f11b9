/*
 * Shows a list of OpusInfo works as a three-column grid of cover tiles for an audio collection,
 * with view counts, label badges and, in MODE_DEFAULT, rank badges on the first three tiles. The
 * constructor works out the tile size once from the screen width. onBindViewHolder then sizes and
 * decorates each recycled tile and loads its cover through a Fresco controller. Data arrives
 * through setData, which replaces the list, or appendData, which adds a page; a tap on a cover
 * passes the whole list and the tile position to the OnAudioClickListener given to setListener.
 * playAnimation is read when a cover finishes loading to decide whether an animated cover starts.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.a;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;

    /**
     * Display modes passed to the constructor; of the two, only MODE_DEFAULT shows rank badges.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_COMPACT = 2;

    private int mode;
    /**
     * Pixel sizes fixed at construction from a 5dp margin and the screen width.
     */
    private int margin;
    private int itemHeight;
    private int itemWidth;

    /**
     * Backing list, never reassigned here, so it stays the ArrayList that the click callback casts
     * it to.
     */
    private List<OpusInfo> opusList = new ArrayList<>();

    private OnAudioClickListener listener;
    /**
     * Read when each cover finishes loading; changing it later does not start or stop covers
     * already shown.
     */
    private boolean playAnimation = true;

    public AudioCollectionAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.margin = DeviceUtils.dpToPx(activity, 5.0f);
        // Three tiles share the width left after two margins, rounded half up. Example: with a
        // 1080px screen and a 15px margin, (1080 - 30) / 3 = 350, so itemWidth is 350.
        this.itemWidth = (int) ((DeviceUtils.getScreenWidth(activity) - margin * 2) / 3f + 0.5f);
        // The height keeps a 316:273 ratio to the width: 350 * 316 / 273 ≈ 405.13, plus 0.5 and
        // truncated, gives 405.
        this.itemHeight = (int) (itemWidth * 316f / 273f + 0.5f);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.m_, parent, false);
        return new OpusViewHolder(itemView);
    }

    /**
     * On a grid layout, installs a span lookup so a header row takes the full span count and each
     * item takes one cell; other layout managers are left as they are.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }


    public void setPlayAnimation(boolean value) {
        playAnimation = value;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewtype = getItemViewType(position);
        if (viewtype == TYPE_HEADER) {
            return;
        }
        if (holder instanceof OpusViewHolder) {
            // A null entry in the list leaves the holder unbound.
            if (opusList.get(position) == null) {
                return;
            }
            OpusViewHolder opusViewHodler = (OpusViewHolder) holder;
            OpusInfo info = opusList.get(position);
            // Stores the list index the holder is bound to.
            opusViewHodler.position = position;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

            layoutParams.height = itemHeight;
            // The column comes from the position, which assumes three columns. Column 0 gets both
            // side margins and columns 1 and 2 only a right margin, so every gap between and
            // beside tiles is one margin wide; each tile also gets a top margin and no bottom
            // margin.
            int column = position % 3;
            if (column == 0) {
                layoutParams.setMargins(margin, margin, margin, 0);
            } else if (column == 1) {
                layoutParams.setMargins(0, margin, margin, 0);
            } else if (column == 2) {
                layoutParams.setMargins(0, margin, margin, 0);
            }
            opusViewHodler.itemView.setLayoutParams(layoutParams);

            // The cover is set to the tile height as well.
            ViewGroup.LayoutParams laycover = opusViewHodler.cover.getLayoutParams();
            laycover.height = itemHeight;

            opusViewHodler.cover.setLayoutParams(laycover);

            //显示封面的标签
            opusViewHodler.labelIcon.setVisibility(View.GONE);
            opusViewHodler.tagIcon.setVisibility(View.GONE);
            // Both badges were hidden just above because holders are reused. Label types 1 and 4
            // share one icon, type 3 uses another, type 5 shows the tag icon instead, and any
            // other value leaves both hidden.
            if (info.getLable_type() == 1) {
                opusViewHodler.labelIcon.setImageResource(R.drawable.tc);
                opusViewHodler.labelIcon.setVisibility(View.VISIBLE);
            } else if (info.getLable_type() == 3) {
                opusViewHodler.labelIcon.setImageResource(R.drawable.af0);
                opusViewHodler.labelIcon.setVisibility(View.VISIBLE);
            } else if (info.getLable_type() == 4) {
                opusViewHodler.labelIcon.setImageResource(R.drawable.tc);
                opusViewHodler.labelIcon.setVisibility(View.VISIBLE);
            } else if (info.getLable_type() == 5) {
	            opusViewHodler.tagIcon.setVisibility(View.VISIBLE);
            } else {
	            opusViewHodler.labelIcon.setVisibility(View.GONE);
                opusViewHodler.tagIcon.setVisibility(View.GONE);
            }

            //前三名标签，只有默认模式才显示
            if (mode == MODE_DEFAULT) {
                // Positions 0, 1 and 2 each get their own rank drawable. Later positions hide the
                // icon, which clears a badge left by a recycled holder.
                if (position == 0) {
                    opusViewHodler.rankIcon.setImageResource(R.drawable.a9e);
                    opusViewHodler.rankIcon.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    opusViewHodler.rankIcon.setImageResource(R.drawable.a9f);
                    opusViewHodler.rankIcon.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    opusViewHodler.rankIcon.setImageResource(R.drawable.a9g);
                    opusViewHodler.rankIcon.setVisibility(View.VISIBLE);
                } else {
                    opusViewHodler.rankIcon.setVisibility(View.GONE);
                }
            } else {
                opusViewHodler.rankIcon.setVisibility(View.GONE);
            }

            opusViewHodler.viewsText.setText(formatViews(info.getViews()));
            opusViewHodler.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Hands over the adapter's live list and the position captured when this
                        // tile was bound.
                        listener.onItemClick((ArrayList<OpusInfo>) opusList, position);
                    }
                }
            });

            String imgUrl = null;
            // A GIF cover is used as given and takes precedence; otherwise the list cover is
            // requested resized to getImageSize(). If neither is set, imgUrl stays null and no new
            // controller is set.
            if (!TextUtils.isEmpty(info.getGif_cover())) {
                imgUrl = info.getGif_cover();
            } else if (!TextUtils.isEmpty(info.getListShowCover())) {
                imgUrl = CloudImageHelper.resizeImageUrl(info.getListShowCover(), getImageSize());
            }

            if (!TextUtils.isEmpty(imgUrl)) {
                // setOldController lets Fresco reuse the view's current controller instead of
                // allocating a fresh one.
                final com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(imgUrl)
                        .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                // An animated cover starts only if playAnimation is on and
                                // ViewUtils.isViewVisible, given the item view and 1.0f, reports
                                // it visible at the moment loading finishes.
                                if (anim != null && playAnimation && ViewUtils.isViewVisible(holder.itemView, 1.0f)) {
                                    anim.start();
                                }
                            }
                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                            }
                        })
                        .setOldController(opusViewHodler.cover.getController())
                        .build();
                opusViewHodler.cover.setController(controller);
            }

        }
    }

    /**
     * Counts above 10000 are shown in units of ten thousand with one decimal and the 万 suffix,
     * using the default locale's decimal separator. For example, 12345 becomes "1.2万", while
     * exactly 10000 stays "10000".
     */
    private static String formatViews(int views) {
        if (views > 10000) {
            return String.format(Locale.getDefault(), "%.1f", (views / 10000.0)) + "\u4E07";
        }
        return views + "";
    }

    @Override
    public int getItemCount() {
        return opusList.size();
    }

    public boolean isEmpty() {
        return opusList == null || opusList.isEmpty();
    }

    /**
     * Holds the views of one tile, looked up once when the holder is created.
     */
    public class OpusViewHolder extends RecyclerView.ViewHolder {
        public int position;//对应到所属于列表中的位置
        public SimpleDraweeView cover;//封面
        public TextView viewsText;
        public ImageView rankIcon;
        public ImageView labelIcon;
	    public ImageView tagIcon;

        public OpusViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ajy);
            viewsText = itemView.findViewById(R.id.ak0);
            rankIcon = itemView.findViewById(R.id.ak1);
            labelIcon = itemView.findViewById(R.id.ajz);
	        tagIcon = itemView.findViewById(R.id.ol);
        }
    }

    public interface OnAudioClickListener {
        void onItemClick(ArrayList<OpusInfo> pics, int position);
    }

    public void setListener(OnAudioClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a page at the end and notifies only the inserted range, starting at the old size; a
     * null page is ignored. For example, 18 items plus a page of 18 inserts positions 18 to 35.
     */
    public void appendData(List<OpusInfo> data) {
        int size = opusList.size();
        if (data != null) {
            opusList.addAll(data);
            notifyItemRangeInserted(size, data.size());
        }
    }

    /**
     * Replaces the whole list and refreshes every row.
     */
    public void setData(List<OpusInfo> data) {
        opusList.clear();
        opusList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy; edits made through it are not announced
     * to the RecyclerView.
     */
    public List<OpusInfo> getData() {
        return opusList;
    }

    /**
     * Size string passed to CloudImageHelper.resizeImageUrl for covers that are not GIFs.
     */
    private String getImageSize() {
        return "373x497";
    }
}
