/*
 * Shows album photos in a three-column RecyclerView grid followed by one 50 dp footer row. Each
 * photo cell is the parent width divided by columns, with margins split so neighbouring cells
 * share the spacing. Tapping a cell's image opens PhotoFullScreenActivity with the whole list.
 * Tapping the delete view, visible only in select mode, sends the position to
 * OnPhotoClickListener. Both taps pass through ActionThrottle and read the position stored on the
 * holder when it was bound. loadImage tags each ImageView with the last URL it finished loading so
 * a repeat load is skipped.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenActivity;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.IImageLoader;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表适配器
 *
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private boolean selectMode = false;
    private OnPhotoClickListener listener;

    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    /**
     * Stays -1 when built without an album and is passed unchanged to the full-screen activity.
     */
    private long albumId = -1L;
    /**
     * 3 dp in pixels; the full amount goes above each cell and half of it on each inner side.
     */
    private int spacing;
    private int columns = 3;

    public PhotoGridAdapter(BaseActivity context, long albumId) {
        this.activity = context;
        this.albumId = albumId;
        inflater = context.getLayoutInflater();
        spacing = DeviceUtils.dpToPx(context, 3.0F);
    }

    public PhotoGridAdapter(BaseActivity context) {
        this(context, -1);
    }

    /**
     * Returns the adapter's own list, so changes made by the caller bypass notifyDataSetChanged.
     */
    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public int getPhotoCount() {
        return photos == null ? 0 : photos.size();
    }

    public void setPhotos(List<PhotoInfo> photos) {
        // Copies into the adapter's own list rather than keeping the caller's reference.
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public void addPhotos(List<PhotoInfo> photos) {
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer and is checked before the column math; with no
        // photos, position 0 is the footer.
        int lastPos = getItemCount() - 1;
        if (position == lastPos) {
            return 4;
        }
        int mod = position % 3;

        if (mod == 0) {
            return 1;
        } else if (mod == 1) {
            return 2;
        } else if (mod == 2) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer row.
        return photos.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            return createFooterViewHolder(parent);
        } else {
            View v = View.inflate(activity, R.layout.ln, null);

            // 计算每个item的宽高和margin
            int tw = parent.getWidth();
            GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
            // Example: a 1080 px parent gives 360 px squares. Width is read at creation, so a
            // parent not yet measured yields zero-size cells.
            int size = tw / columns;
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);

            int fullSpacing = spacing;
            // Example: if spacing is 9 px, horSpacing is 4, so left cells get 0/4, middle cells
            // 4/4, right cells 4/0, and every cell gets 9 px above.
            int horSpacing = fullSpacing / 2;
            int leftSpacing = 0;
            int rightSpacing = 0;

            if (viewType == 1) {
                leftSpacing = 0;
                rightSpacing = horSpacing;

            } else if (viewType == 2) {
                leftSpacing = horSpacing;
                rightSpacing = horSpacing;

            } else if (viewType == 3) {
                leftSpacing = horSpacing;
                rightSpacing = 0;
            }

            llp.topMargin = fullSpacing;
            llp.leftMargin = leftSpacing;
            llp.rightMargin = rightSpacing;
            v.setLayoutParams(llp);

            PhotoViewHolder viewHolder = new PhotoViewHolder(v);
            // The holder is tagged on both clickable views so the shared clickListener can read
            // its position from the tapped view.
            viewHolder.deleteView.setTag(viewHolder);
            viewHolder.imageView.setTag(viewHolder);
            viewHolder.imageView.setOnClickListener(clickListener);
            viewHolder.deleteView.setOnClickListener(clickListener);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind.
        if (holder instanceof PhotoViewHolder) {
            bindPhotoItem((PhotoViewHolder) holder, position);
        }
    }

    private RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        LinearLayout v = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The footer spans the parent's current width.
        params.width = parent.getWidth();
        params.height = DeviceUtils.dpToPx(activity, 50.0F);
        v.setLayoutParams(params);
        return new FooterViewHolder(v);
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early whenever ActionThrottle refuses the tap.
            if (!ActionThrottle.tryAcquire500ms()) return;

            PhotoViewHolder viewHolder = (PhotoViewHolder) v.getTag();
            if (viewHolder == null) return;
            // ahz is the delete view's id, so delete taps go to the listener, and the other tagged
            // view, the image, opens the viewer.
            if (v.getId() == R.id.ahz) {
                if (listener != null)
                    listener.onPhotoClick(viewHolder.position);
            } else {
                // Passes albumId, the tapped position and the whole photo list.
                PhotoFullScreenActivity.start(activity, albumId, viewHolder.position, photos);
            }
        }
    };

    public void bindPhotoItem(PhotoViewHolder holder, int position) {
        // Skips positions past the list; for example, with 5 photos any position of 5 or more
        // returns.
        if (this.photos.size() - 1 < position) {
            return;
        }
        PhotoInfo photo = this.photos.get(position);
        holder.position = position;
        // Prefers the thumbnail and falls back to url when urlThumb is null or empty.
        String url = TextUtils.isEmpty(photo.urlThumb) ? photo.url : photo.urlThumb;
        loadImage(url, holder.imageView);
        // Select mode shows the delete view and a plain colour background; normal mode hides the
        // delete view and uses the drawable background.
        if (selectMode) {
            if (holder.deleteView != null)
                holder.deleteView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.dv);
        } else {
            if (holder.deleteView != null)
                holder.deleteView.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.drawable.ae);
        }
    }

    private void loadImage(final String url, ImageView imageView) {
        // The a89 tag holds the URL whose load last completed on this view.
        String loadedUrl = (String) imageView.getTag(R.id.a89);
        // Loads unless the same non-empty URL already finished here; an empty URL always goes to
        // the loader, which is given the a0d placeholder.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(loadedUrl) || !url.equals(loadedUrl)) {
            IImageLoader imageLoader = AppManager.getImageLoader();
            imageLoader.loadImage(url, imageView, R.drawable.a0d, new ImageLoadCallback() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (view != null) {
                        // Set only on completion, so an unfinished load does not stop a reload on
                        // the next bind.
                        view.setTag(R.id.a89, url);
                    }
                }
            });
        }
    }

    public boolean isFooter(int position) {
        // Same last-position test getItemViewType uses to return type 4.
        if (position == getItemCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View deleteView;
        public int position;

        public PhotoViewHolder(View view) {
            super(view);
            deleteView = view.findViewById(R.id.ahz);
            imageView = (ImageView) view.findViewById(R.id.ahy);
        }
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }
}
