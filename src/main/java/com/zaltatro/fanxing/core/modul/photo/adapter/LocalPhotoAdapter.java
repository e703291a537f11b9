/*
 * Shows local photos in a three-column RecyclerView grid whose first cell is a camera entry, so
 * adapter position p maps to items.get(p - 1). The cell size is computed once from the screen
 * width. Tapping the camera cell calls onAddClick. Tapping a photo reports it at once in
 * single-select mode, or toggles its path in selectedPaths in multi-select mode. onBindViewHolder
 * reads selectedPaths back, so each cell's selected state is restored after recycling.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.IImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalPhotoAdapter extends RecyclerView.Adapter<LocalPhotoAdapter.PhotoViewHolder> {
    private List<LocalPhoto> items;
    /**
     * Keyed by path rather than position, so a selection survives view recycling and stays
     * attached to the same file.
     */
    private final Set<String> selectedPaths = new HashSet<String>();
    private boolean multiSelect;
    private boolean showCamera;
    private OnItemEventListener listener;
    private Activity activity;
    private int screenWidth;
    private int padding;
    private int itemSize;

    public LocalPhotoAdapter(Activity activity, boolean multiSelect, boolean showCamera) {
        this.multiSelect = multiSelect;
        this.showCamera = showCamera;
        this.activity = activity;
        screenWidth = DeviceUtils.getScreenWidth(activity);
        padding = (int) activity.getResources().getDimension(R.dimen.h7);
        // Only two paddings are subtracted because only the middle column carries side margins.
        // Example: a 1080 px screen with a 10 px padding gives (1080 - 20) / 3 = 353 px; integer
        // division drops the remainder.
        itemSize = (screenWidth - padding * 2) / 3;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.lp, parent, false);

        // Margins depend on viewType, and RecyclerView reuses holders only within the same type,
        // so a cell keeps the margins of its column.
        applyLayoutParams(view, viewType);

        final PhotoViewHolder holder = new PhotoViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position 0 is the camera entry
                if (holder.position == 0) {
                    if (listener != null)
                        listener.onAddClick();
                } else {
                    // Single select passes the path, the file size and the larger side; for
                    // example, 3000x4000 gives 4000.
                    if (!multiSelect) {
                        if (listener != null && holder.photo != null) {
                            listener.onPhotoSelected(holder.photo.path, holder.photo.size, Math.max(holder.photo.width, holder.photo.height));
                        }

                    } else {
                        // In multi-select mode the selection toggles and is kept in the adapter;
                        // the listener is not told.
                        if (v.isSelected()) {
                            v.setSelected(false);
                            // photo is null only for the camera cell, which never reaches this
                            // branch.
                            if (holder.photo != null) selectedPaths.remove(holder.photo.path);
                        } else {
                            v.setSelected(true);
                            if (holder.photo != null) selectedPaths.add(holder.photo.path);
                        }
                    }
                }
            }
        });

        return holder;
    }

    private void applyLayoutParams(View view, int viewType) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        // Type 2 is the middle column (position % 3 == 1); giving it both side margins leaves one
        // padding gap between the columns.
        if (viewType == 2) {
            lp.leftMargin = padding;
            lp.rightMargin = padding;
        }
        lp.bottomMargin = padding;

        view.setLayoutParams(lp);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
       if (getItemViewType(position) == 0) {
            holder.bind(position, null);
            holder.thumb.setVisibility(View.INVISIBLE);
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.cameraIcon.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.hk);
            // The camera cell is never shown as selected.
            holder.itemView.setSelected(false);

        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // Photo positions run from 1 to items.size(); any other position returns without
            // binding.
            if (position <= 0 || position > items.size()) {
                return;
            }

            LocalPhoto photo = items.get(position - 1);
            holder.bind(position, photo);
            holder.itemView.setSelected(selectedPaths.contains(photo.path));

            IImageLoader imageLoader = AppManager.getImageLoader();
            imageLoader.loadResizedImage("file://" + photo.path, holder.thumb, itemSize, itemSize, 0, null);
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the camera cell, so a null or empty list still shows the camera entry.
        return (items == null ? 0 : items.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Types follow columns: 0 is the camera, then position % 3 of 0, 1 or 2 maps to 1, 2 or 3.
        // For example, position 4 gives 1, which maps to type 2, the middle column.
        int viewType = position % 3;

        if (position == 0) {
            return 0;
        } else {
            if (viewType == 0) {
                return 1;
            } else if (viewType == 1) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        super.onViewRecycled(holder);
        // The camera cell is skipped; photo cells drop their thumbnail and selected icon, so the
        // old picture is not shown while the next one loads.
        if (holder.position > 0) {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.thumb.setImageResource(0);
        }
    }

    protected static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private int position;
        private ImageView thumb;
        private ImageView cameraIcon;
        private ImageView selectedIcon;
        private LocalPhoto photo;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.aij);
            cameraIcon = (ImageView) itemView.findViewById(R.id.aik);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ail);
        }

        public void bind(int position, LocalPhoto photo) {
            // The click handler reads this position and photo rather than asking the RecyclerView.
            this.position = position;
            this.photo = photo;
        }
    }

    public void setListener(OnItemEventListener listener) {
        this.listener = listener;
    }

    public interface OnItemEventListener {
        void onPhotoSelected(String path, long size, int maxSide);
        void onAddClick();
    }

    public void setItems(List<LocalPhoto> list) {
        // Null or empty input leaves the current items and display unchanged, so setItems cannot
        // clear the grid.
        if (list != null && !list.isEmpty()) {
            if (items == null) {
                items = new ArrayList<LocalPhoto>();
            } else {
                items.clear();
            }

            items.addAll(list);

            notifyDataSetChanged();
        }
    }

    public static class LocalPhoto {
        public String path;
        public int width;
        public int height;
        public long id;
        public long size;
    }
}
