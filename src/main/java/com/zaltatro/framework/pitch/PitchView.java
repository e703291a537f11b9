/*
 * Draws a karaoke-style pitch track: reference pitch bars and sung-pitch bars scroll horizontally
 * past a fixed vertical hit line, with a cursor arrow on that line and star effects flying off
 * when the singer holds a note. Measuring sets up the row height, hit line position and visible
 * time spans. Each frame in dispatchDraw then draws the reference bars, records or extends hits,
 * draws the cursor and advances the effects, and reschedules itself every 10 ms while running. Bar
 * times are relative to startTimeStamp and are turned into x positions through pixelsPerSecond.
 */
package com.zaltatro.framework.pitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.liveroom.entity.HitPitchEntity;
import com.zaltatro.fanxing.core.modul.liveroom.entity.StandardPitchEntity;
import com.zaltatro.fanxing.core.modul.liveroom.view.effect.PitchEffect;
import com.zaltatro.fanxing.core.modul.liveroom.view.effect.StarEffect;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PitchView extends ViewGroup {

    /**
     * Subtracted from every drawing time to get the song progress in milliseconds that pitch start
     * times are compared against.
     */
    private long startTimeStamp = -1;// 时间起点
    private String hostName;

    private int pitchCount = 25;// 默认25行
    private int pitchOffset=2;

    private int pixelsPerSecond; // 多少像素代表1秒
    private float effectOffsetX; // 特效参数
    private float effectOffsetY; // 特效参数
    /**
     * Allowed gap in ms between the end of an existing hit bar and now for that bar to be extended
     * instead of starting a new one.
     */
    private int hitWindow; // 跟随前后的时间窗(ms)
    private long earlyWindow = 130; // 超前的时间窗(ms)
    private float lineRatio;
    private long leftTimeSpan; // 左边显示的时间段
    private long rightTimeSpan; // 右边显示的时间段
    /**
     * Accumulated hit time in ms that must build up on one hit bar before another burst of star
     * effects is spawned.
     */
    private long hitContinueThreshold = 350; // 持续命中的魔法效果间隔
    private long frozenDrawTime;
    private int strokeWidth;
    private float hitLineX; // 打击线X，是一条竖直X
    private float fixedWidth;
    private float widthRatio;
    private float cursorY;
    private float pitchBaseY;
    private int timelineEndY = -1;
    private float cursorOffsetY; // 箭头Y的补偿，和箭头的bmp高度有关
    private float cursorOffsetX; // 箭头X的补偿
    private float rowHeight; // 每行的高度
    /**
     * -1 marks "not set by setStarEffectEndX/Y"; onMeasure then fills in a dp-based default.
     */
    private int starEndX = -1;
    private int starEndY = -1;
    private boolean startScoreNotified = true;
    private int scrollSpeed; // 滚动速度(像素)
    private long scrollStartTime; // 滚动开始时间
    private long scrollDuration; // 滚动时间

    private int lineColor; // 竖线颜色
    private int normalColor; // 普通音符颜色
    private int highlightColor; // 追到的音符颜色
    private int baseColor; // 画布颜色

    private Context context;
    private Bitmap cursorBitmap;// 游标
    private List<Bitmap> starBitmaps; // 星星动画
    private List<Long> effectDurations; // 特效持续时间
    private List<Integer> effectAngles; // 特效角度
    private List<PitchEffect> effects;

    private boolean frozen; // 是否冻结界面
    private boolean running; // 是否在绘制
    private boolean redrawWhenFrozen;

    private Paint paint;
    private Random random;
    private List<HitPitchEntity> hitPitches;
    private List<StandardPitchEntity> standardPitches;
    private EventHandler eventHandler;

    public PitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styleable indices 0 to 4 map to the hit line fixed width, width ratio and the line, normal
     * and highlight colours. The application context is kept for later dp conversions.
     */
    public PitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context.getApplicationContext();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zaltatro.shortvideoapp.R.styleable.fx_PitchView, defStyle, 0);
        fixedWidth = typedArray.getDimension(0, DisplayUtil.dip2px(this.context, 52));
        widthRatio = typedArray.getFloat(1, 0.25F);
        lineColor = typedArray.getColor(2, Color.parseColor("#4cffffff"));
        normalColor = typedArray.getColor(3, Color.parseColor("#ffffff"));
        highlightColor = typedArray.getColor(4, Color.parseColor("#F8E71C"));
        typedArray.recycle();
        baseColor = Color.parseColor("#000000");
        initView();
    }

    /**
     * The three effect lists are parallel: index i picks the bitmap, duration in ms and angle of
     * one effect kind, so they must stay the same length (createEffect draws the index from 0 to
     * 2).
     */
    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        standardPitches = new ArrayList<>();
        hitPitches = new ArrayList<>();
        effects = new ArrayList<>();
        starBitmaps = new ArrayList<>();
        effectDurations = new ArrayList<>();
        effectAngles = new ArrayList<>();
        random = new Random();

        pixelsPerSecond = DisplayUtil.dip2px(context, 80);
        effectOffsetX = DisplayUtil.dip2px(context, 8);
        effectOffsetY = DisplayUtil.dip2px(context, 9);
        strokeWidth = DisplayUtil.dip2px(context, 1);

        hitWindow = 50;
        lineRatio = 0.7f;

        cursorBitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.coolchild.R.drawable.fx_pitch_cursor);
        Bitmap star1 = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.coolchild.R.drawable.fx_pitch_star_gold);
        Bitmap star2 = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.coolchild.R.drawable.fx_pitch_star_white);
        Bitmap star3 = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.coolchild.R.drawable.fx_pitch_musical);
        starBitmaps.add(star1);
        starBitmaps.add(star2);
        starBitmaps.add(star3);

        effectDurations.add(1500l);
        effectDurations.add(1300l);
        effectDurations.add(1700l);

        effectAngles.add(-90);
        effectAngles.add(-60);
        effectAngles.add(-45);
    }

    public void setStarEffectEndX(int x) {
        starEndX = x;
    }

    public void setStarEffectEndY(int y) {
        starEndY = y;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * 根据当前时间点，找出对应的音高
     * 
     * @param curTimeStamp
     *            当前点的时间戳
     */
    private StandardPitchEntity findPitchAtTime(long curTimeStamp) {
        long progressTime = curTimeStamp - startTimeStamp;
        return findStandardPitch(progressTime);
    }

    /**
     * 根据当前时间点，在standardPitches中寻找第一个包含该时间点的音高
     * 
     * @param progressTime
     *            当前点相对起点的时间戳
     */
    private StandardPitchEntity findStandardPitch(long progressTime) {
        // Both ends are inclusive, and on overlapping pitches the earlier list entry wins. Null
        // entries are skipped, so an empty or all-null list yields null.
        for (StandardPitchEntity pitchUnit : standardPitches) {
            if (pitchUnit == null) {
                continue;
            }

            long startTime = pitchUnit.getStartTime();
            long endTime = startTime + pitchUnit.getDuration();
            if (progressTime >= startTime) {
                if (progressTime <= endTime) {
                    return pitchUnit;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        int realWidth = widthSize - paddingLeft - paddingRight;
        int realHeight = heightSize - paddingTop - paddingBottom;

        // 根据高度和pitchCount得出行高
        if (heightSize > 0) {
            rowHeight = realHeight * 1.0f / pitchCount * 1.0f;
        }

        if (cursorBitmap != null) {
            cursorOffsetY = (rowHeight - cursorBitmap.getHeight()) / 2;
            cursorOffsetX = DisplayUtil.dip2px(context, 2);
            // The cursor rests at the row of pitch 10, which pitchToRow maps to row 3. With a 500
            // px height and 20 px rows that is y = 500 - 60 = 440.
            cursorY = pitchBaseY = getPitchY(heightSize, 10);
        }

        // The fixed width applies only if it is non-zero and narrower than the view. Otherwise the
        // hit line sits at widthRatio of the padded width.
        if (fixedWidth != 0 && fixedWidth < widthSize) {
            hitLineX = fixedWidth + paddingLeft;
        } else {
            hitLineX = realWidth * widthRatio + paddingLeft;
        }

        // Converts pixels to milliseconds on each side of the hit line. Example: with 160 px per
        // second, 160 px to the left is 1000 ms, and 560 px to the right is 3500 ms.
        leftTimeSpan = (long) ((hitLineX - paddingLeft) * 1.0F / (pixelsPerSecond * 1.0f) * 1000);
        rightTimeSpan = (long) ((realWidth - (hitLineX - paddingLeft)) * 1.0F / (pixelsPerSecond * 1.0f) * 1000);

        if (-1 == starEndX) {
            starEndX = DisplayUtil.dip2px(context, 20);
        }
        if (-1 == starEndY) {
            starEndY = DisplayUtil.dip2px(context, 5) + paddingTop;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Children are not positioned; all content is drawn directly onto the canvas.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private long getDrawingTimeCompat() {
        long drawingTime = getDrawingTime();
        // getDrawingTime is 0 outside a draw pass, so uptime is used instead. Both use the uptime
        // clock, so times stay comparable.
        if (drawingTime == 0L) {
            drawingTime = SystemClock.uptimeMillis();
        }
        return drawingTime;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The order matters: reference bars first, hit bars over them, then the line and cursor,
        // with effects on top. A frozen view replays frozenDrawTime only when redrawWhenFrozen is
        // set.
        if (running && (!frozen || redrawWhenFrozen)) {
            long drawTime = frozen ? frozenDrawTime : getDrawingTimeCompat();
            drawStandardPitches(canvas, drawTime);
            updateHitState(canvas, drawTime);
            drawCursor(canvas, drawTime);
            drawEffects(canvas, drawTime);
            // Keeps the animation going about every 10 ms. It stops once running is false or the
            // view freezes without redrawWhenFrozen.
            postInvalidateDelayed(10);
        }
    }

    private void drawEffects(Canvas canvas, long drawingTime) {
        for (Iterator<PitchEffect> iterator = effects.iterator(); iterator.hasNext();) {
            PitchEffect effect = iterator.next();
            if (effect != null) {
                effect.draw(canvas, drawingTime);
                // An effect is drawn one last time on the frame it finishes and is then removed.
                // Null entries are left in place.
                if (effect.isFinished()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 绘制左右两边的标准线
     */
    private void drawStandardPitches(Canvas canvas, long drawingTime) {
        paint.setColor(normalColor);
        paint.setStrokeWidth(0);
        drawStandardPitchList(canvas, paint, drawingTime);
    }

    /**
     * 该函数会判定是否有点是否追到线
     */
    private void updateHitState(Canvas canvas, long drawingTime) {
        long displayTime = drawingTime - startTimeStamp;
        StandardPitchEntity curPitch = findPitchAtTime(drawingTime);

        // A hit counts when the reference pitch sounding now lies within one row of the cursor. An
        // existing hit bar is extended, and effects fire whenever its continuous time reaches the
        // threshold. Otherwise a new hit bar starts and effects fire at once.
        if (curPitch != null && isPitchAtCursor(curPitch)) {
            HitPitchEntity hitPitchEntity = findHitPitch(drawingTime, curPitch.getPitch());
            if (hitPitchEntity != null) {
                if (hitPitchEntity.getHitContinueTime() >= hitContinueThreshold) {
                    hitPitchEntity.setHitContinueTime(0l);
                    FxLogger.log("Pitch_Draw", "draw hit start pitchValue = " + curPitch.getPitch());
                    spawnEffects(drawingTime);
                }
            } else { // 添加追到的音
                // Backdates the new bar by up to hitWindow, but never before the note began.
                // Example: at 2000 ms on a note starting at 1980 ms, the start clamps to 1980,
                // giving a duration of 20.
                long startTime = displayTime - hitWindow;
                if (startTime < curPitch.getStartTime()) {
                    startTime = curPitch.getStartTime();
                }
                long duration = displayTime - startTime;
                HitPitchEntity entity = new HitPitchEntity(displayTime, duration, curPitch.getPitch());
                hitPitches.add(entity);
                spawnEffects(drawingTime);
            }
        }

        paint.setColor(highlightColor);
        paint.setStrokeWidth(0);
        drawHitPitches(canvas, paint, drawingTime);
    }

    private void spawnEffects(long drawingTime) {
        // Spawns one or two effects per trigger.
        int effectCount = random.nextInt(2) + 1;
        for (int i = 0; i < effectCount; i++) {
            PitchEffect effect = createEffect(drawingTime);
            effects.add(effect);
        }
    }

    private PitchEffect createEffect(long drawingTime) {
        int effectIndex = random.nextInt(3);
        long duration = effectDurations.get(effectIndex);
        int angle = effectAngles.get(effectIndex);
        Bitmap effectBitmap = starBitmaps.get(effectIndex);

        float halfWit = effectBitmap.getWidth() / 2.0F;
        float halfHeight = effectBitmap.getHeight() / 2.0F;
        float startX = hitLineX - halfWit;
        float startY = cursorY - halfHeight;
        float endX = starEndX - halfWit;
        float endY = starEndY - halfHeight;
        // The curve's control point sits 35% of the way from the end point back to the start, at
        // the end point's height, then shifts right by 1 to 3 effect offsets and up by 1 to 3.
        // Example: startX 200 and endX 40 give a base of 96.
        float controlX = (startX - endX) * 0.35f + endX;
        float controlY = endY;
        
        controlX += (random.nextInt(3) + 1) * effectOffsetX;
        controlY -= (random.nextInt(3) + 1) * effectOffsetY;

        StarEffect effect = new StarEffect(startX, startY, endX, endY, paint);
        effect.setStartTime(drawingTime);
        effect.setControlPoint(controlX, controlY);
        effect.setDuration(duration);
        effect.setAngle(angle);
        effect.setBitmap(effectBitmap);
        return effect;
    }

    /**
     * 判断音高所在行（上下各扩展一行）是否覆盖游标位置
     */
    private boolean isPitchAtCursor(StandardPitchEntity pitchEntity) {
        // Accepts a cursor y within [pitchY - rowHeight, pitchY + 2 * rowHeight), which is the
        // pitch's own row plus one row above and one below. Example: pitchY 440 with 20 px rows
        // accepts 420 to 479.
        int pitchY = getPitchY(this.getHeight(), pitchEntity.getPitch());
        int minPitchY = (int) (pitchY + rowHeight);
        int maxPitchY = (int) (pitchY - rowHeight);
        int linePitchY = (int) (minPitchY + rowHeight);
        return cursorY >= maxPitchY && cursorY < linePitchY;
    }

    private HitPitchEntity findHitPitch(long drawTime, int curPitch) {
        long displayTime = drawTime - startTimeStamp;
        for (HitPitchEntity hitPitchEntity : hitPitches) {
            long startTime = hitPitchEntity.getStartTime();
            long duration = hitPitchEntity.getDuration();
            long endTime = startTime + duration;
            // A positive delta means the bar ended that many ms ago. It must be under hitWindow to
            // continue. The delta is added to the continue time, so a steady hit grows it by about
            // one frame gap per frame until updateHitState resets it.
            long deltaTime = displayTime - endTime;
            if (deltaTime < hitWindow) {
                if (hitPitchEntity.getPitch() == curPitch) {
                    // 如果连续追到，则更新新追到的时间
                    long newDuration = displayTime - startTime;
                    hitPitchEntity.setDuration(newDuration);
                    hitPitchEntity.setHitContinueTime(hitPitchEntity.getHitContinueTime() + deltaTime);
                    return hitPitchEntity;
                }
            }
        }
        return null;
    }

    /**
     * 绘制追音游标
     */
    private void drawCursor(Canvas canvas, long drawTime) {
        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawLine(hitLineX, getPaddingTop(), hitLineX, timelineEndY > 0 ? timelineEndY : getHeight(), paint);
        paint.setAlpha(255);

        // Slides the cursor linearly from pitchBaseY to pitchBaseY + scrollSpeed over
        // scrollDuration. Example: speed 40 and 200 ms give a 20 px offset at 100 ms. With no
        // duration the full offset applies at once.
        if (scrollDuration > 0 && (drawTime - scrollStartTime) <= scrollDuration) {
            float ratio = (drawTime - scrollStartTime) * 1.0F / scrollDuration * 1.0F;
            cursorY = pitchBaseY + scrollSpeed * ratio;
        } else {
            cursorY = pitchBaseY + scrollSpeed;
        }
        float top = cursorY + cursorOffsetY;

        canvas.save();
        // Places the arrow's right edge at the hit line, clamped to x = 0, then nudges it 2 dp to
        // the right.
        float x = (float) Math.max(0, hitLineX - cursorBitmap.getWidth()) + cursorOffsetX;
        canvas.drawBitmap(cursorBitmap, x, top, paint);
        canvas.restore();
    }

    private boolean drawHitPitches(Canvas canvas, Paint paint, long drawingTime) {
        boolean hasDraw = false;
        float startShowTime;
        float endShowTime;
        long displayTime = drawingTime - startTimeStamp;
        startShowTime = (float) (displayTime - leftTimeSpan);
        endShowTime = (float) (rightTimeSpan + displayTime);

        for (Iterator<HitPitchEntity> iterator = hitPitches.iterator(); iterator.hasNext();) {
            HitPitchEntity pitch = iterator.next();
            long startTime = pitch.getStartTime();
            long endTime = startTime + pitch.getDuration();
            // Hit bars that have scrolled fully past the left edge are dropped for good, which
            // keeps the list bounded.
            if (endTime < startShowTime) {
                iterator.remove();
                continue;
            }
            if ((startTime >= startShowTime && startTime < endShowTime) || (endTime >= startShowTime && endTime < endShowTime)
                    || (startTime <= startShowTime && endTime >= endShowTime)) {
                // The half-row offsets above and below make sung bars two rows tall, centred on
                // the reference row.
                drawPitchBar(canvas, paint, pitch, displayTime, startShowTime, endShowTime, rowHeight/2, rowHeight/2);
                hasDraw = true;
            }
        }

        return hasDraw;
    }

    private boolean drawStandardPitchList(Canvas canvas, Paint paint, long drawingTime) {
        boolean hasDraw = false;
        float startShowTime;
        float endShowTime;
        long displayTime = drawingTime - startTimeStamp;
        startShowTime = (float) (displayTime - leftTimeSpan);
        endShowTime = (float) (rightTimeSpan + displayTime);

        for (int i = 0; i < standardPitches.size(); i++) {
            StandardPitchEntity pitch = standardPitches.get(i);
            long startTime = pitch.getStartTime();
            long endTime = startTime + pitch.getDuration();

            // A bar is visible if its start or end falls inside the window, or if it spans the
            // whole window.
            if ((startTime >= startShowTime && startTime < endShowTime) || (endTime >= startShowTime && endTime < endShowTime)
                    || (startTime <= startShowTime && endTime >= endShowTime)) {
                drawPitchBar(canvas, paint, pitch, displayTime, startShowTime, endShowTime, 0, 0);
                hasDraw = true;
                // onStartScore fires once, on the first frame where the progress time falls inside
                // a visible reference pitch. It fires again only after
                // setHasNotifyStartScore(false).
                if (!startScoreNotified && displayTime >= startTime && displayTime <= endTime) {
                    if (eventHandler != null) {
                        eventHandler.onStartScore();
                    }
                    startScoreNotified = true;
                }
            }

            // The early exit relies on standardPitches being sorted by ascending start time. Later
            // entries would otherwise be skipped.
            if (startTime > endShowTime) {
                break;
            }
        }

        return hasDraw;
    }

    public void setHasNotifyStartScore(boolean notifyStartScore) {
        startScoreNotified = notifyStartScore;
    }

    private void drawPitchBar(Canvas canvas, Paint paint, StandardPitchEntity pitch, long curTime, float startShowTime, float endShowTime, float offsetTop, float offsetBttom) {
        float left;
        float top;
        float bottom;
        float rigth;
        long startTime = pitch.getStartTime();
        if (startTime <= startShowTime) {
            left= this.getPaddingLeft();
        } else {
            // Time ahead of now maps to pixels right of the hit line. Example: 500 ms ahead at 160
            // px per second is hitLineX + 80. Times outside the window clamp to the padded edges.
            left= (hitLineX + (startTime - curTime) / 1000.0f * pixelsPerSecond);
        }
        // The returned y is the top of the pitch's row, and the bar extends one rowHeight downward
        // from it.
        top = getPitchY(this.getHeight(), pitch.getPitch());

        long endTime = startTime + pitch.getDuration();
        if (endTime >= endShowTime) {
            rigth = getWidth() - this.getPaddingRight();
        } else {
            rigth = (hitLineX + (endTime - curTime) / 1000.0f * pixelsPerSecond);
        }
        bottom = top + rowHeight;
        canvas.drawRect(left, top - offsetTop, rigth, bottom + offsetBttom, paint);
    }

    private int getPitchY(int height, int pitch) {
        int drawPitch = pitchToRow(pitch);
        // Row 0 is the bottom padding edge, and higher rows go up by rowHeight each.
        return (int) (height - drawPitch * rowHeight - this.getPaddingBottom());
    }

    private int pitchToRow(int pitchValue) {
        // Groups pitches into bands of 4 above pitch 10, shifted up by pitchOffset. Example: pitch
        // 10 maps to row 3 and pitch 30 to row 8. Division truncates toward zero, so pitches 7 to
        // 13 all map to row 3.
        return (pitchValue - 10) / 4 + 1 + pitchOffset;
    }

    public interface EventHandler {
        public void onStartScore();
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * A positive value ends the hit line at that y. Otherwise the line runs to the full view
     * height.
     */
    public void setTimeLineHeight(int drawTimeLineEndY) {
        this.timelineEndY = drawTimeLineEndY;
    }
}
