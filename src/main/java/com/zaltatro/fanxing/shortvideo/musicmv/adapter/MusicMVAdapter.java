/*
 * Shows music entries as a three-column grid of square cover cards inside a load-more list. The
 * constructor computes one cover edge length from the display width. createHolder inflates each
 * cell and applies that size. Both onBindViewHolder overloads go through bindHolder, which records
 * the position on the holder and binds the entity at that index of the inherited items list. A
 * click reaches whichever OnItemClickListener is set when it happens, with the bound entity and
 * its position.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVMusicInfoChildItemView;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;

public class MusicMVAdapter extends LoadMoreAdapter {

    /**
     * Read inside each click handler when the click fires, so setting it after items are bound
     * still works; while it is null, clicks do nothing.
     */
    private OnItemClickListener listener;
    /**
     * Cover width and height in pixels, shared by every holder and filled once in the constructor.
     */
    private int[] coverSize = new int[2];
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    // Square covers, three per row separated by 5dp gaps
    public MusicMVAdapter(){
        // Example: a 1080px display at density 3 gives 5dp = 15px, and four gaps take 60px, so
        // (1080 - 60) / 3 = 340px; integer division drops any remainder.
        coverSize[0] = (DeviceUtils.getDisplayWidth(AppManager.getApplication()) - DeviceUtils.dpToPx(AppManager.getApplication(),5)*4)/3;
        coverSize[1] = coverSize[0];
    }


    public void setItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public ItemHolder createHolder(ViewGroup parent, int viewType){
        // The inflated root must be an SVMusicInfoChildItemView, because the ItemHolder
        // constructor casts it.
        ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rl,parent,false));
        // The size is applied only when a holder is created; recycled holders keep it.
        holder.setCoverSize(coverSize);
        return holder;
    }

    public void bindHolder(ItemHolder holder, int position){
        // Stored so the click handler reports the position from this holder's latest bind.
        holder.position = position;
        // The cast expects each item to be an SVMusicMVInfoEntity; a null entry passes through and
        // hides the cell.
        holder.bindEntity((SVMusicMVInfoEntity) items.get(position));
    }


    /**
     * Holder wrapping one SVMusicInfoChildItemView; bindData and bindEntity both end in bindEntity.
     */
    public class ItemHolder extends BaseRecyclerAdapter.BaseViewHolder{

        public int position;

        public SVMusicInfoChildItemView musicItemView;

        @Override
        public void bindData(Object o) {
            bindEntity((SVMusicMVInfoEntity)o);
        }

        public ItemHolder(View itemView) {
            super(itemView);
            musicItemView = (SVMusicInfoChildItemView)itemView;
        }

        public void setCoverSize(int[] coverSize) {
            // Changes the cover's existing layout params in place, so the new size applies when
            // the cover is next laid out.
            ViewGroup.LayoutParams layoutParams = musicItemView.getCoverIv().getLayoutParams();
            layoutParams.width = coverSize[0];
            layoutParams.height = coverSize[1];
        }

        public void bindEntity(final SVMusicMVInfoEntity item){
            // A null entry keeps its grid slot (INVISIBLE, not GONE) and drops any click handler
            // left over from an earlier bind.
            if (item == null) {
                musicItemView.setVisibility(View.INVISIBLE);
                musicItemView.setOnClickListener(null);
                return;
            }

            // Asks CloudImageHelper for a 200x200 form of the cover URL before loading it.
            String cover = CloudImageHelper.resizeImageUrl(item.cover, "200x200");
            // Loads the image with 4dp rounded corners and shows a placeholder drawable until it
            // arrives.
            DraweeImageHelper.with(musicItemView.getCoverIv()).url(cover).roundingParams(RoundingParams.fromCornersRadius(DeviceUtils.dpToPx(musicItemView.getCoverIv().getContext(), 4))).placeholder(R.drawable.hv)
                    .display();
            musicItemView.getNameTv().setText(item.song_name);
            // The video count is formatted by StringUtils2.formatCount and inserted into a string
            // resource.
            musicItemView.getCountTv().setText(musicItemView.getContext().getResources().getString(R.string.acq,StringUtils2.formatCount(item.videos)));
            musicItemView.setVisibility(View.VISIBLE);
            // Each bind creates a new listener that captures this item; position is read from the
            // holder field when the click happens.
            musicItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!= null){
                        listener.onItemClick(v,item,position);
                    }
                }
            });

        }
    }

    /**
     * The item arrives as BaseEntity; receivers cast it back to SVMusicMVInfoEntity.
     */
    public interface OnItemClickListener{
        void onItemClick(View v, BaseEntity item,int position);

    }
}
