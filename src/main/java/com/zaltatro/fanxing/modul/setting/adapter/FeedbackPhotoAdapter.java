/*
 * Shows a fixed row of four square photo slots for feedback attachments, with each slot showing a
 * photo, an add tile or nothing. The constructor works out the slot size from the screen width,
 * and each new holder applies it once. setPhotos copies the given photos into the adapter's own
 * list and rebinds every slot. bind then chooses the slot's state from its position and that
 * photo's data. Clicks and deletes go to the listener from setListener, which onBindViewHolder
 * hands to each holder on every bind.
 */
package com.zaltatro.fanxing.modul.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPhotoAdapter extends RecyclerView.Adapter<FeedbackPhotoAdapter.PhotoViewHolder> {
    /**
     * The adapter's own copy: setPhotos clears it and copies the caller's items in, so later
     * changes to the caller's list are not seen until setPhotos is called again.
     */
    private List<FeedbackPhotoInfo> photos = new ArrayList<>();
    private int itemSize;
    private OnPhotoActionListener listener;

    public interface OnPhotoActionListener {
        void onPhotoDelete(FeedbackPhotoInfo feedbackPhotoInfo, int i);

        void onPhotoClick(FeedbackPhotoInfo feedbackPhotoInfo, int i);
    }

    public FeedbackPhotoAdapter(Context context) {
        // Subtracts three 8dp spacings and two 15dp edges from the display width, then divides by
        // four slots; e.g. 1080px wide at 3x density gives (1080 - 72 - 90) / 4 = 229.5, cast down
        // to 229px.
        itemSize = (int) ((DeviceUtils.getDisplayWidth(context) - DeviceUtils.dpToPx(context, 8.0f) * 3 - DeviceUtils.dpToPx(context, 15.0f) * 2) / 4.0f);
    }

    public void setListener(OnPhotoActionListener onPhotoActionListener) {
        this.listener = onPhotoActionListener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ji, parent, false));
        // itemSize never changes after construction, so sizing each holder once at creation is
        // enough even when holders are reused.
        holder.setItemSize(itemSize);
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        FeedbackPhotoInfo photoInfo = null;
        // getItemCount is always 4 whatever the photo count, so positions past the end of the list
        // bind a null info and are drawn as empty slots.
        if (position >= 0 && position < photos.size()) {
            photoInfo = photos.get(position);
        }
        // The listener is copied into the holder on every bind, so a listener set after binding
        // reaches existing holders only once they are rebound.
        holder.setListener(listener);
        holder.bind(photoInfo, position);
    }

    public void setPhotos(List<FeedbackPhotoInfo> data) {
        photos.clear();
        if (data != null) {
            photos.addAll(data);
        }
        // Every slot's state depends on photos.size() (the add tile sits at that index), so all
        // slots are rebound, not just the changed ones.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // fixed number of photo slots
        return 4;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private SVFrescoImageView deleteButton;
        private SVFrescoImageView image;
        private OnPhotoActionListener listener;
        private View retryIcon;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.a_s);
            image = (SVFrescoImageView) itemView.findViewById(R.id.a_t);
            deleteButton = (SVFrescoImageView) itemView.findViewById(R.id.a_v);
            retryIcon = itemView.findViewById(R.id.a_u);
        }

        public void setItemSize(int size) {
            // Changes the existing layout params in place; the new size shows on the container's
            // next layout pass.
            container.getLayoutParams().height = size;
            container.getLayoutParams().width = size;
            deleteButton.setImageResource(R.drawable.ae4);
        }

        public OnPhotoActionListener getListener() {
            return listener;
        }

        public void setListener(OnPhotoActionListener feedbackAdapterListener) {
            this.listener = feedbackAdapterListener;
        }

        /**
         * Sets the click handlers, then shows one of three states: a photo, the add tile, or an
         * invisible placeholder.
         */
        public void bind(final FeedbackPhotoInfo info, int position) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the click do nothing.
                    if (getListener() != null) {
                        // Uses getAdapterPosition() at click time rather than the bound position,
                        // since the slot may have moved since binding.
                        getListener().onPhotoClick(info, getAdapterPosition());
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().onPhotoDelete(info, getAdapterPosition());
                    }
                }
            });
            // Only the last slot, index 3, loses its right margin.
            if (position == getItemCount() - 1) {
                ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).rightMargin = 0;
            }
            // A slot counts as empty when it has no info, or has neither a local URI nor a usable
            // bitmap (null or already recycled).
            if (info == null || (info.getLocalUri() == null && (info.getBitmap() == null || info.getBitmap().isRecycled()))) {
                // Only the first empty slot right after the photos shows the add tile; e.g. with 2
                // photos slot 2 is the add tile and slot 3 is hidden, and with 4 photos no add
                // tile appears.
                if (position == photos.size()) {
                    container.setVisibility(View.VISIBLE);
                    container.setBackgroundResource(R.drawable.adx);
                    image.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.GONE);
                    return;
                }
                // INVISIBLE rather than GONE keeps the slot's space, so the row's spacing stays
                // the same.
                container.setVisibility(View.INVISIBLE);
                return;
            }
            container.setVisibility(View.VISIBLE);
            container.setBackgroundResource(R.color.e2);
            image.setVisibility(View.VISIBLE);
            // A recycled bitmap can't be drawn, so the photo is loaded from its local URI instead,
            // with a fallback image if loading fails.
            if (info.getBitmap() == null || info.getBitmap().isRecycled()) {
                DraweeImageHelper.with(image).parseUri(info.getLocalUri()).ratio(200, 200).failedImageId(R.drawable.hv).display();
            } else {
                image.setImageBitmap(info.getBitmap());
            }
            deleteButton.setVisibility(View.VISIBLE);
            // Upload status 0 shows the retry icon and also writes the retry flag into the shared
            // info object, so other code reading isRetry sees it; the default status of -1 counts
            // as no retry.
            if (info.getUploadStatus() == 0) {
                info.setRetry(true);
                retryIcon.setVisibility(View.VISIBLE);
            } else {
                info.setRetry(false);
                retryIcon.setVisibility(View.GONE);
            }
        }
    }
}
