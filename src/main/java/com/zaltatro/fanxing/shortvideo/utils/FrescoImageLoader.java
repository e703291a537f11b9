/*
 * Wraps the Fresco pipeline to load local drawable resources and network URLs into
 * SimpleDraweeView, and to fetch a bitmap for a plain ImageView. Resource loads build a res-scheme
 * Uri from the id; the two listener variants also prefetch the same request into the bitmap cache
 * before attaching a controller built from it. For URL loads, loadUrlAdaptive picks decode
 * dimensions from the view's layout params, and applyImage then sets the placeholder, optional
 * circle rounding and a controller that replaces the view's old one. loadBitmapIntoView decodes an
 * image and, on the main thread, resizes the ImageView's height to the image's aspect ratio.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.coolchild.R;

/**
 * Fresco图片加载工具类 - 提供图片请求、URI构建、显示等通用功能
 * 
 * 通用方法：
 * - setResourceImage: 直接设置资源ID图片
 * - loadResource: 加载资源ID图片（带监听器和解码配置）
 * - loadUrl / loadUrlAdaptive: 加载网络URL图片（按布局尺寸解码）
 * - loadBitmapIntoView: 加载Bitmap到ImageView（适用于非Fresco视图）
 * 
 */
public class FrescoImageLoader {

    /**
     * 直接设置资源ID图片到SimpleDraweeView
     * 
     * @param simpleDraweeView SimpleDraweeView实例
     * @param resId 资源ID
     */
    public static void setResourceImage(SimpleDraweeView simpleDraweeView, int resId) {
        // A null view is ignored; of the methods here, only this one checks for null, and the
        // others call into the view directly.
        if (simpleDraweeView == null) {
            return;
        }
        
        // The resource id becomes the path of a res-scheme Uri, which setImageURI loads with no
        // resizing and no listener.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();
        simpleDraweeView.setImageURI(uri);
    }

    /**
     * 按指定解码尺寸加载资源ID图片到SimpleDraweeView（带监听器）
     *
     * @param simpleDraweeView SimpleDraweeView实例
     * @param resId 资源ID
     * @param listener 控制器监听器
     * @param width 解码宽度
     * @param height 解码高度
     */
    public static void loadResourceSized(SimpleDraweeView simpleDraweeView, int resId,
                                    ControllerListener listener, int width, int height) {
        // Uses the same Uri shape as setResourceImage, decoded down to width x height through
        // ResizeOptions, and starts the prefetch into the bitmap cache before the controller is
        // attached. The view must be non-null because its current controller is read for reuse.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();

        // 配置图片解码选项
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .setDecodePreviewFrame(false)
                .build();

        // 构建图片请求
        ImageRequest imageRequest = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(uri))
                .setResizeOptions(new ResizeOptions(width, height))
                .setImageDecodeOptions(decodeOptions)
                .build();

        // 预加载图片请求
        Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
        // 构建控制器
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setImageRequest(imageRequest)
                .setOldController(simpleDraweeView.getController());

        builder.setControllerListener(listener);

        // 设置控制器并应用到视图
        simpleDraweeView.setController(builder.build());
    }
    
    /**
     * 加载资源ID图片到SimpleDraweeView（带监听器和解码配置）
     * 
     * @param simpleDraweeView SimpleDraweeView实例
     * @param resId 资源ID
     * @param listener 控制器监听器
     */
    public static void loadResource(SimpleDraweeView simpleDraweeView, int resId,
                                    ControllerListener listener) {
        // Identical to loadResourceSized except that no ResizeOptions are set, so the resource
        // decodes at its full size; preview-frame decoding is likewise turned off.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();

        // 配置图片解码选项
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .setDecodePreviewFrame(false)
                .build();

        // 构建图片请求
        ImageRequest imageRequest = ImageRequestBuilder.fromRequest(ImageRequest.fromUri(uri))
                .setImageDecodeOptions(decodeOptions)
                .build();

        // 预加载图片请求
        Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
        // 构建控制器
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setImageRequest(imageRequest)
                .setOldController(simpleDraweeView.getController());

        builder.setControllerListener(listener);
        
        // 设置控制器并应用到视图
        simpleDraweeView.setController(builder.build());
    }

    /**
     * 加载网络URL图片（不带边框）
     * 
     * @param view SimpleDraweeView实例
     * @param url 网络图片URL
     * @param placeholderResId 占位图资源ID
     * @param needCircle 是否显示为圆形
     */
    public static void loadUrl(SimpleDraweeView view, String url, int placeholderResId, boolean needCircle) {
        // Delegates with withBorder false, so a circle requested by needCircle has no border, and
        // the decode size still comes from the layout params.
        loadUrlAdaptive(view, url, placeholderResId, needCircle, false);
    }

    /**
     * 加载网络URL图片
     * 布局宽度已指定时按布局宽高解码，否则按400x400解码
     *
     * @param imageView SimpleDraweeView实例，用于获取宽高和设置图片
     * @param imageUrl 网络图片URL
     * @param placeholderResId 占位图资源ID
     * @param oval 是否显示为圆形
     * @param withBorder 圆形时是否加白色边框
     */
    public static void loadUrlAdaptive(SimpleDraweeView imageView, String imageUrl, int placeholderResId, boolean oval, boolean withBorder) {
        // The view needs layout params here: their width and height, in pixels or the negative
        // MATCH_PARENT and WRAP_CONTENT constants, choose the decode size.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = params.width;
        int height = params.height;
        int targetWidth,targetHeight;
        // For example, params of 300 by 200 decode at 300x200. A MATCH_PARENT (-1), WRAP_CONTENT
        // (-2) or zero side sends both sides to the 400x400 default.
        if (width >0 && height > 0){
            targetWidth = width;
            // Both width and height must be positive to be used as the resize options.
            targetHeight = height;
        }else {
            targetWidth = 400;
            targetHeight = 400;
        }
        applyImage(imageView, imageUrl, placeholderResId, oval, withBorder, targetWidth, targetHeight);
    }

    /**
     * 应用网络图片到SimpleDraweeView
     * 内部方法，用于统一处理图片加载逻辑
     */
    private static void applyImage(SimpleDraweeView simpleDraweeView, String imageUrl,
                                   int placeholderResId, boolean oval, boolean withBorder, int targetWidth, int targetHeight) {
        // 按目标尺寸解码
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setResizeOptions(new ResizeOptions(targetWidth, targetHeight))
                .build();
                
        // 构建图片控制器
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imageUrl))
                .setImageRequest(imageRequest)
                .setOldController(simpleDraweeView.getController())
                .setAutoPlayAnimations(true)
                .build();

        // The hierarchy belongs to the view and persists across loads, so the placeholder and
        // rounding set here stay for later loads. The request above decodes at targetWidth x
        // targetHeight, and the controller reuses the view's previous one and plays animated
        // images automatically.
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();

        // 设置占位图，未提供时使用默认图
        if (placeholderResId > 0) {
            // Any positive id replaces the placeholder. Otherwise a fixed drawable is used with
            // the scale type FIT_XY.
            hierarchy.setPlaceholderImage(placeholderResId);
        }else {
            hierarchy.setPlaceholderImage(R.drawable.k0, ScalingUtils.ScaleType.FIT_XY);
        }

        // When oval is false, the hierarchy's rounding params are not touched, so a circle set by
        // an earlier call stays in place.
        if (oval) {
            RoundingParams roundingParams = RoundingParams.asCircle();
            if (withBorder) {
                int borderColor = Color.WHITE;
                // The white border of width 5.0 is applied only when both oval and withBorder are
                // true.
                roundingParams.setBorder(borderColor, 5.0F);
            }
            hierarchy.setRoundingParams(roundingParams);
        }
        
        // 设置控制器并应用到视图
        simpleDraweeView.setController(controller);
    }

    /**
     * 加载Bitmap到ImageView（适用于非Fresco视图如普通ImageView）
     * 加载完成后按图片宽高比调整ImageView高度
     *
     * @param imageView 目标ImageView
     * @param url       图片URL
     */
    public static void loadBitmapIntoView(final ImageView imageView, String url) {
        // Progressive rendering is on and no ResizeOptions are set, so the image decodes at its
        // full size.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();

        // The ImageView is passed as the caller context of the fetch; the returned data source
        // delivers its results to the subscriber below.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, imageView);
        
        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, which
        // need not be the main thread, so every view change goes through imageView.post.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                // A null or recycled bitmap is skipped, leaving the view unchanged.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The posted runnable runs after this callback has returned, so it holds the
                    // result of Bitmap.createBitmap rather than the callback's argument.
                    final Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
                    // 在主线程更新UI（View操作必须在主线程执行）
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmapCopy);

                            // 动态调整高度以保持宽高比
                            if (imageView.getWidth() > 0) {
                                // The height keeps the image's aspect ratio at the view's current
                                // width. A 1080-wide view showing a 720x480 bitmap gets 1080 / 720
                                // * 480 = 720, and the int cast truncates any fraction toward
                                // zero.
                                int scaledHeight = (int) ((float) imageView.getWidth() / (float) bitmapCopy.getWidth() * (float) bitmapCopy.getHeight());

                                Log.e("z","w:"+imageView.getWidth() + "h:" + scaledHeight);
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                layoutParams.height = scaledHeight;
                                imageView.setLayoutParams(layoutParams);
                            } else {
                                // 如果 width 为 0，可能还在布局阶段，延迟获取
                                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // Global layout fires repeatedly, and nothing happens
                                        // until the view has a positive width. The listener then
                                        // removes itself first, so the height is set once, with
                                        // the same formula as above.
                                        if (imageView.getWidth() > 0) {
                                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            int scaledHeight = (int) ((float) imageView.getWidth() / (float) bitmapCopy.getWidth() * (float) bitmapCopy.getHeight());

                                            Log.e("z","w:"+imageView.getWidth() + "h:" + scaledHeight);

                                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                            layoutParams.height = scaledHeight;
                                            imageView.setLayoutParams(layoutParams);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

            }

            // A failed fetch leaves the ImageView as it was and reports nothing to the caller.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> failedSource) {
                // 加载失败时不做处理
            }
        }, CallerThreadExecutor.getInstance());

        ((PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build()).release();
    }

}
