/*
 * Sets up the publish-screen preview. bindViews inflates one of two layouts: a two-column grid of
 * the session's multi-show videos, whose shared item view holds the player and cover, or a single
 * player sized from the session. It then loads the session cover into the cover view. A surface
 * listener links the two views, hiding the cover once frames arrive while the player is playing
 * and showing it again when the surface is destroyed. At the end of binding, the registered
 * PlayerListener receives the player view, so setPlayerListener must be called before bindViews
 * for that callback to fire.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.e;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.impl.SvEditPlayView;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowRecyclerDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.AdjustableVideoView;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class PublishDelegate extends MultiShowRecyclerDelegate {
    private RecordSession session;
    private SvEditPlayView playerView;
    private SVFrescoImageView coverView;

    private PublishAdapter adapter;
    /**
     * Read only at the end of bindViews.
     */
    private PlayerListener listener;


    public PublishDelegate(Activity activity, RecordSession session) {
        super(activity);
        this.session = session;
    }

    @Override
    public void bindViews(View rootView) {
        // A ViewStub replaces itself when inflated, so bindViews works only once per root view.
        if(session.isMultiShowMode()) {
            contentView = ((ViewStub)rootView.findViewById(R.id.ap7)).inflate();
            super.bindViews(contentView);
            recyclerView = contentView.findViewById(R.id.b1r);
            layoutManager = new FixedGridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);

            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.rb, null);
            final int screenWidth = DeviceUtils.getDisplayWidth(AppManager.getApplication());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each cell is half the display width, rounded down by integer division. A 1080-pixel
            // display gives width 540 and height (int)(540 × 1.7777778) = 960; a 1081-pixel
            // display also gives 540.
            params.width = screenWidth / 2;
            // 按 16:9 计算高度
            params.height = (int)(params.width * 1.7777778F);
            itemView.setLayoutParams(params);

            playerView = itemView.findViewById(R.id.b3t);
            coverView = itemView.findViewById(R.id.a2_);


            adapter = new PublishAdapter(getActivity(), itemView);
            adapter.setData(session.getMultiShowVideos());
            recyclerView.setAdapter(adapter);
        }
        else {
            contentView = ((ViewStub)rootView.findViewById(R.id.arw)).inflate();
            super.bindViews(contentView);
            playerView = contentView.findViewById(R.id.a1s);
            coverView = contentView.findViewById(R.id.a2_);
            // Only an AdjustableVideoView is sized. Origin 1 is passed through and a relayout is
            // requested; any other origin uses the session's video width and height instead.
            if(playerView instanceof AdjustableVideoView) {
                if(session.getOrigin() == 1) {
                    ((AdjustableVideoView)playerView).setOrigin(session.getOrigin());
                    playerView.requestLayout();
                }
                else {
                    ((AdjustableVideoView)playerView).setVideoSize(session.getVideoWidth(), session.getVideoHeight());
                }
            }
        }

        if(coverView != null) {
            // The cover is loaded from a local file path wrapped in the file scheme.
            DraweeImageHelper.RequestBuilder builder = DraweeImageHelper.with(coverView).setUrl(ImageDownloader.Scheme.FILE.wrap(session.getVideoCover()));
            int width = session.getVideoWidth();
            int height = session.getVideoHeight();
            // A resize is requested only when both dimensions are positive: 720×1280 is resized,
            // while 0×1280 loads with no resize hint.
            if(width > 0 && height > 0) {
                builder.setResize(width, height);
            }
            builder.load();
        }

        // This listener is registered in both modes, after playerView has been assigned.
        playerView.setExternalSurfaceListener(new EmptySurfaceListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if(FxLogger.DEBUG) {
                    FxLogger.log("SVMultiShowPublishDelegate", "onSurfaceTextureUpdated: " + playerView.isPlaying());
                }
                // This callback runs on every texture update, but the cover is hidden only while
                // the player reports playing. Frames drawn while paused therefore leave the cover
                // up.
                if(coverView != null && playerView.isPlaying()) {
                    coverView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // When the surface is destroyed, the cover comes back, so the cell is not left
                // blank.
                if(coverView != null) {
                    coverView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Fires once per bindViews, and only if a listener was set beforehand.
        if(listener != null) {
            listener.onPlayerReady(playerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.listener = playerListener;
    }

    public interface PlayerListener {
        void onPlayerReady(EditPlayerView playerView);
    }
}
