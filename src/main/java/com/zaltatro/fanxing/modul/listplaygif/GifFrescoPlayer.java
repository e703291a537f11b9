/*
 * Plays an animated image in one SVFrescoImageView, using a play-state flag that start and stop
 * set. load builds a Fresco request for the URL and attaches a controller built on the view's
 * previous one. When the final image arrives and is animatable, the listener records the URL as
 * current and starts or stops the animation according to the flag at that moment.
 */
package com.zaltatro.fanxing.modul.listplaygif;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * 用于频繁重复播放gif 的gif 播放工具
 *
 */
public class GifFrescoPlayer implements GifPlayable {

    /**
     * The load listener reads this flag when the image arrives, so a start or stop called before
     * loading finishes decides the animation's first state.
     */
    private boolean playing;

    private SVFrescoImageView imageView;
    private int retryCount = 0;
    private int requestCount = 0;
    private String currentUrl;

    public GifFrescoPlayer(SVFrescoImageView imageView) {
        this.imageView = imageView;
        this.playing = false;
    }


    public SVFrescoImageView getImageView() {
        return this.imageView;
    }


    @Override
    public void start() {
        this.playing = true;
        updatePlayback(true);
    }

    @Override
    public void stop() {
        this.playing = false;
        updatePlayback(false);
    }


    public void load(String url) {
        loadImage(url, getImageView());
    }


    private void loadImage(String imgUrl, SVFrescoImageView target) {
        // Decodes the image resized to 237 by 316 pixels instead of at full size.
        ImageRequest requestImgBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                .setResizeOptions(new ResizeOptions(237, 316)).build();
        PipelineDraweeControllerBuilder draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(requestImgBuilder);

        // Passing the view's current controller as the old one lets Fresco reuse it rather than
        // build a fresh one on every load.
        target.setController(draweeController.setOldController(target.getController()).setControllerListener(new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // A still image yields a null animatable, so currentUrl is updated only for
                // animated results.
                if (animatable != null) {
                    currentUrl = imgUrl;
                    if (playing) {
                        animatable.start();
                    } else {
                        animatable.stop();
                    }
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }
        }).build());
    }

    private void updatePlayback(boolean isPlaying) {
        // Returns early when no view is set or the view has no controller.
        if (getImageView() == null) {
            return;
        }
        DraweeController controller = getImageView().getController();
        if (controller == null) {
            return;
        }
    }
}
