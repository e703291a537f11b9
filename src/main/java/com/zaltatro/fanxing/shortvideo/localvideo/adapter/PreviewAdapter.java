/*
 * Supplies the views for a horizontal strip of video frames: one image cell per frame, with a
 * blank spacer at each end. Cell widths come from setItemSize, and the last frame cell gets its
 * own width. getView fills each cell by loading its frame from the FrameProvider through
 * AsyncLoader. Each holder records the position it last requested, so a bitmap that arrives after
 * the cell has been rebound is dropped. setItemSize and setCount should run before the list lays
 * out, because until then every count and width is zero.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.async.AsyncLoader;
import com.zaltatro.fanxing.shortvideo.async.ResultCallback;
import com.zaltatro.fanxing.shortvideo.async.Supplier;
import com.zaltatro.fanxing.shortvideo.async.Validator;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class PreviewAdapter extends BaseAdapter {

    private final static String TAG = PreviewAdapter.class.getName();

    /**
     * Used to inflate rows and, when it is an Activity, to stop loading once that Activity is
     * finishing.
     */
    private Context context;

    private FrameProvider frameProvider;

    /**
     * Width in pixels of every frame cell except the last one; also used by getTotalWidth.
     */
    private int itemWidth;

    /**
     * Width of each blank spacer at the two ends of the strip.
     */
    private int edgeWidth;

    /**
     * Cache for getTotalWidth; zero means it has not been computed yet.
     */
    private int totalWidth;

    /**
     * Width of the final frame cell, which may differ from itemWidth.
     */
    private int lastWidth;

    /**
     * Number of frame cells, not counting the two spacers that getCount adds.
     */
    private int itemCount;

    public PreviewAdapter(Context context, FrameProvider frameProvider) {
        this.frameProvider = frameProvider;
        this.context = context;
    }

    public void setItemSize(int width, int edgeWidth, int lastWidth) {
        this.itemWidth = width;
        this.edgeWidth = edgeWidth;
        this.lastWidth = lastWidth;
    }

    /**
     * Computed once from the provider's frame count and then cached, so later setItemSize calls do
     * not change it. For example, 10 frames with itemWidth 60 and lastWidth 30 give 9 * 60 + 30 =
     * 570. Spacers are not included, and a result of zero is recomputed on every call.
     */
    public int getTotalWidth() {
        if (totalWidth == 0) {
            totalWidth = (frameProvider.getFrameCount() - 1) * itemWidth + lastWidth;
        }

        return totalWidth;
    }

    public void setCount(int count) {
        itemCount = count;
    }


    @Override
    public int getCount() {
        // 加两个空位
        return itemCount + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With itemCount 3 the count is 5: positions 0 and 4 are spacers (type 0), 3 is the last frame
     * (type 2), and 1 and 2 are ordinary frames (type 1). With itemCount 0 both positions are
     * spacers.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getCount() - 1) {
            return 0;
        } else if (position == getCount() - 2) {
            return 2;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Spacers are built fresh each time and never reuse convertView; a recycled spacer view has
        // no ViewHolder tag, so it is replaced by a freshly inflated view below.
        if (getItemViewType(position) == 0) {
            // 空白view
            Space edgeView = new Space(parent.getContext());
            // Spacers have a fixed height of 35dp, converted to pixels for the current display.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(edgeWidth, DeviceUtils.dpToPx(parent.getContext(), 35.0F));
            edgeView.setLayoutParams(lp);
            return edgeView;
        }

        ViewHolder holder;
        // A view without a ViewHolder tag cannot be rebound, so a new row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.nn, null, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.aov);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            int width = 0;
            if (getItemViewType(position) == 2) {
                width = lastWidth;
            } else if (getItemViewType(position) == 1) {
                width = itemWidth;
            }
            // A width of zero keeps the width from the inflated layout. The width is set only
            // here, at inflation, so a reused row keeps the width it got then.
            if (width > 0)
                lp.width = width;
            holder.imageView.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadImage(holder, position);
        return convertView;
    }

    /**
     * The position is stored before the asynchronous load starts, so onResult can tell whether
     * this holder still shows the same position.
     */
    private void loadImage(final ViewHolder holder, final int position) {

        holder.position = position;
        if (this.frameProvider == null) {
            return;
        }

        // Loading is skipped once a hosting Activity is finishing; any other Context always passes
        // the check.
        AsyncLoader.loadIfValid(new Validator() {

            @Override
            public boolean isValid() {
                boolean valid = true;
                if (context instanceof Activity) {
                    valid = !((Activity) context).isFinishing();
                }
                return valid;
            }
        }, new Supplier() {
            @Override
            public Object get() {
                return loadBitmap();
            }

            public Bitmap loadBitmap() {
                Bitmap bitmap = null;
                if (frameProvider != null) {
                    // The frame index is the adapter position less one, since position 0 is the
                    // leading spacer slot and not the first item.
                    bitmap = frameProvider.loadFrame(position - 1);
                }
                return bitmap;
            }
        }, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                // The holder has since been rebound to another position, so this bitmap belongs to
                // a different cell.
                if (holder.position != position) {
                    return;
                }
                try {
                    holder.imageView.setImageBitmap(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the view refuses the bitmap, it is recycled to free its memory.
                    if (result != null && !result.isRecycled()) {
                        result.recycle();
                    }
                }
            }

            @Override
            public void onEmpty() {

            }
        });

    }


    /**
     * Caches the row's image view together with the adapter position it was last bound to.
     */
    public static final class ViewHolder {

        public ImageView imageView;

        public int position;
    }

}
