/*
 * Draws a bitmap as a circle: a shader matrix scales and centers the bitmap to cover the bounds,
 * center-crop style, and the circle is the largest one that fits inside the bounds.
 */
package com.zaltatro.shortvideo.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把位图居中裁成圆形显示的Drawable。
 */
public class RoundBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private final Matrix matrix = new Matrix();
    private final int density;

    public RoundBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        // With null resources the intrinsic size is the bitmap's raw pixel size, not scaled for
        // screen density.
        this.density = res != null ? res.getDisplayMetrics().densityDpi : Bitmap.DENSITY_NONE;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The larger ratio makes the bitmap cover both sides, so the CLAMP edges never show. For
        // example, a 200x100 bitmap in 100x100 bounds gives scale max(0.5, 1) = 1, and the
        // translate below shifts x by (100 - 200) / 2 = -50, which shows the bitmap's middle
        // square.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so bounds that are not square give a centered
        // circle, not an ellipse.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getScaledWidth(density);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getScaledHeight(density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
