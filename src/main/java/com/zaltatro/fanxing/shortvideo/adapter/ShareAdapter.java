/*
 * Shows share targets as icons in a recycler list and forwards taps to a VideoSharePanel. The
 * constructor creates the panel, fills the data from the panel's task list for a fixed set of
 * codes, and registers a click listener that passes the tapped ShareModule back to the panel.
 * setUploadParams gives the panel the video details and then prepares the share text. release
 * destroys the panel.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.shortvideo.VideoSharePanel;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.core.share.ShareModule;

public class ShareAdapter extends LoadMoreAdapter {

    private VideoSharePanel sharePanel;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public class ShareViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private ImageView icon;

        @Override
        public void bindData(Object data) {
            bindIcon((ShareModule) data);
        }

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.aaz);
        }
        public void bindIcon(ShareModule module) {
            // The module's code is used directly as the drawable resource id.
            icon.setImageResource(module.getCode());
        }
    }

    public ShareAdapter(Activity activity) {
        sharePanel = new VideoSharePanel(activity);

        // The listed codes select which share tasks become rows.
        setData(sharePanel.showDialog().getTasks(3, 4, 1, 2, 5, 10));

        // Field initializers run before this constructor body, so clickListener is already
        // non-null here.
        setItemClickListener(clickListener);
    }

    private BaseRecyclerAdapter.OnItemClickListener clickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ShareModule module = (ShareModule) getItem(position);
            // A missing item or panel ends the tap without any action.
            if (module == null || sharePanel == null) {
                return;
            }
            sharePanel.handleShareModule(module);
        }
    };

    public ShareViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jx, parent, false));
    }

    public void setUploadParams(String source, String tag, String subTag, String kgId, String vid, String coverImageUrl) {
        sharePanel.setSource(source);
        // The panel's tag is taken from subTag; tag itself becomes the share description below.
        sharePanel.setTag(subTag);
        if (!TextUtils.isEmpty(kgId)) {
            // Example: tag "dance" with kgId "42" becomes "dance#42#". An empty or null kgId
            // leaves the tag unchanged.
            tag += "#" + kgId + "#";
        }
        sharePanel.setShareDescription(tag);
        sharePanel.setVideoId(vid);
        // The cover URL is built by appending coverImageUrl to a fixed image-host prefix.
        sharePanel.setCoverUrl("http://img.media.example/" + coverImageUrl);
        // Runs last, after the source, tag, description, video id and cover are set.
        sharePanel.prepareShareText();
    }

    public void release() {
        if (sharePanel != null) {
            sharePanel.onDestroy();
        }
    }
}
