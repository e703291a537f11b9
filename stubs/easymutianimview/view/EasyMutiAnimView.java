package easymutianimview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import easymutianimview.anim.AnimConfig;
import easymutianimview.anim.AnimFrame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the unserved easymutianimview library: draws a number of sprites of one image, each
 * moving through the configured key frames. The sprites start one interval apart.
 */
public class EasyMutiAnimView extends View {

    private final List<Sprite> sprites = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EasyMutiAnimView(Context context) {
        super(context);
    }

    public EasyMutiAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyMutiAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        sprites.clear();
        invalidate();
    }

    public void prepare() {
        init();
    }

    public void startAnim(AnimConfig config, long interval) {
        if (config == null || config.frames == null || config.frames.isEmpty()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), config.getImageRes());
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < config.count; i++) {
            sprites.add(new Sprite(config.frames, bitmap, now + i * interval));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        Iterator<Sprite> iterator = sprites.iterator();
        while (iterator.hasNext()) {
            Sprite sprite = iterator.next();
            if (!sprite.draw(canvas, paint, now)) {
                iterator.remove();
            }
        }
        if (!sprites.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    private static class Sprite {
        final List<AnimFrame> frames;
        final Bitmap bitmap;
        final long startTime;

        Sprite(List<AnimFrame> frames, Bitmap bitmap, long startTime) {
            this.frames = new ArrayList<>(frames);
            this.bitmap = bitmap;
            this.startTime = startTime;
        }

        /**
         * Returns false once the sprite has passed its last frame.
         */
        boolean draw(Canvas canvas, Paint paint, long now) {
            long elapsed = now - startTime;
            if (elapsed < 0) {
                return true;
            }
            AnimFrame previous = null;
            for (AnimFrame frame : frames) {
                if (elapsed <= frame.duration) {
                    frame.onFrame();
                    float fraction = frame.duration == 0 ? 1f : elapsed / (float) frame.duration;
                    float fromX = previous == null ? frame.x + frame.offsetX : previous.x + previous.offsetX;
                    float fromY = previous == null ? frame.y + frame.offsetY : previous.y + previous.offsetY;
                    float fromAlpha = previous == null ? 0f : previous.alpha;
                    float x = fromX + (frame.x + frame.offsetX - fromX) * fraction;
                    float y = fromY + (frame.y + frame.offsetY - fromY) * fraction;
                    float alpha = fromAlpha + (frame.alpha - fromAlpha) * fraction;
                    if (bitmap != null) {
                        paint.setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
                        canvas.drawBitmap(bitmap, x, y, paint);
                    }
                    return true;
                }
                elapsed -= frame.duration;
                previous = frame;
            }
            return false;
        }
    }
}
