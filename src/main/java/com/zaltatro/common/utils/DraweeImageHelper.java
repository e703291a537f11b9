package com.zaltatro.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Loads an image into a drawee view: with(view), then the source, placeholder, failure image,
 * rounding, resize and post-processing, then load()/show()/display()/apply() to start it.
 */
public class DraweeImageHelper {

    public static RequestBuilder with(SimpleDraweeView view) {
        return new RequestBuilder(view);
    }

    private final SimpleDraweeView view;
    private Uri uri;
    private int placeholderId;
    private int failureId;
    private RoundingParams roundingParams;
    private int width;
    private int height;
    private Postprocessor postprocessor;

    DraweeImageHelper(SimpleDraweeView view) {
        this.view = view;
    }

    public RequestBuilder url(String url) {
        this.uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        return (RequestBuilder) this;
    }

    public RequestBuilder setUrl(String url) {
        return url(url);
    }

    public RequestBuilder load(String url) {
        return url(url);
    }

    public RequestBuilder load(Uri uri) {
        this.uri = uri;
        return (RequestBuilder) this;
    }

    public RequestBuilder parseUri(Uri uri) {
        return load(uri);
    }

    public RequestBuilder placeholder(int resId) {
        this.placeholderId = resId;
        return (RequestBuilder) this;
    }

    public RequestBuilder setPlaceholder(int resId) {
        return placeholder(resId);
    }

    public RequestBuilder defaultImage(int resId) {
        return placeholder(resId);
    }

    public RequestBuilder failedImageId(int resId) {
        this.failureId = resId;
        return (RequestBuilder) this;
    }

    public RequestBuilder setRoundingParams(RoundingParams params) {
        return roundingParams(params);
    }

    public RequestBuilder roundingParams(RoundingParams params) {
        this.roundingParams = params;
        return (RequestBuilder) this;
    }

    public RequestBuilder rounding(RoundingParams params) {
        return roundingParams(params);
    }

    /**
     * Decodes the image at most this size.
     */
    public RequestBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return (RequestBuilder) this;
    }

    public RequestBuilder resize(int width, int height) {
        return size(width, height);
    }

    public RequestBuilder setResize(int width, int height) {
        return size(width, height);
    }

    /**
     * Shows the image at the aspect ratio width:height.
     */
    public RequestBuilder ratio(int width, int height) {
        if (height > 0) {
            view.setAspectRatio((float) width / height);
        }
        return (RequestBuilder) this;
    }

    public RequestBuilder postprocess(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return (RequestBuilder) this;
    }

    public void load() {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (placeholderId != 0) {
            hierarchy.setPlaceholderImage(placeholderId);
        }
        if (failureId != 0) {
            hierarchy.setFailureImage(failureId);
        }
        if (roundingParams != null) {
            hierarchy.setRoundingParams(roundingParams);
        }
        if (uri == null) {
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        if (postprocessor != null) {
            request.setPostprocessor(postprocessor);
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request.build())
                .setAutoPlayAnimations(true)
                .build());
    }

    public void show() {
        load();
    }

    public void display() {
        load();
    }

    public void apply() {
        load();
    }

    /**
     * The type every chained call returns.
     */
    public static class RequestBuilder extends DraweeImageHelper {
        RequestBuilder(SimpleDraweeView view) {
            super(view);
        }
    }
}
