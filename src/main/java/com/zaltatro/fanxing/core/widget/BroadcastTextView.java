/*
 * A view that draws a rounded red "公告" badge, made of an icon and a label, followed by wrapped
 * announcement text. onMeasure estimates the line count by dividing the total content width by the
 * widest width seen so far. drawLines then fills that many lines one character at a time, with the
 * first line starting after the badge. A positive extraWidth reserves room for arrowIcon, which is
 * drawn after the last line.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class BroadcastTextView extends View {
    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private String text = "";
    private int extraWidth = 0;
    private Context context;
    private Bitmap icon;
    private Bitmap arrowIcon;
    private float labelWidth;//标签宽度
    private float lineHeight;//行高
    private int viewWidth;//视图宽度
    private int contentWidth;//内容宽度
    private int lineCount;//行数
    private int textColor;//文本颜色
    private int paddingStart;
    private int paddingEnd;

    public BroadcastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        paint = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        // labelWidth and lineHeight are computed once from this size in init, so they do not
        // follow later changes to the text size.
        paint.setTextSize(getResources().getDimension(R.dimen.ei));
        // Captured once and reused for the line height, badge text position and line baselines.
        fontMetrics = paint.getFontMetrics();
        textColor = getResources().getColor(R.color.c9);
        //标签和文字的图标
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.a5f);
        //标签宽度
        labelWidth = DeviceUtils.dpToPx(context, 8) + icon.getWidth() + DeviceUtils.dpToPx(context, 5) + paint.measureText("公告") + DeviceUtils.dpToPx(context, 8);
        //行高 = 文字高度 + 边距
        lineHeight = fontMetrics.bottom - fontMetrics.top + DeviceUtils.dpToPx(context, 4);
        // Both paddings are 5dp and enter the width sums in onMeasure.
        paddingStart = DeviceUtils.dpToPx(context, 5);
        paddingEnd = DeviceUtils.dpToPx(context, 5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measureWidth = widthSize;
        int measureHeight = heightSize;
        // viewWidth only ever grows, keeping the largest width offered in any measure pass;
        // drawLines uses it as the full line width.
        viewWidth = Math.max(viewWidth, widthSize);
        if (widthMode != MeasureSpec.EXACTLY) {
            // For a non-exact width, the view uses the single-line width of badge, paddings, text
            // and extraWidth, capped at the available size.
            measureWidth = Math.min((int) (labelWidth + paddingStart + paint.measureText(text) + paddingEnd + extraWidth), widthSize);
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            contentWidth = (int) (labelWidth + paddingStart + paint.measureText(text) + paddingEnd + extraWidth);
            // This is a ceiling division. For example, content 700 with viewWidth 300 gives 2 plus
            // 1 for the remainder, so 3 lines and a height of 3 × lineHeight. When viewWidth is 0,
            // it uses one line.
            int offsetCount = viewWidth > 0 && contentWidth % viewWidth > 0 ? 1 : 0;
            lineCount = viewWidth > 0 ? contentWidth / viewWidth + offsetCount : 1;
            measureHeight = (int) (lineHeight * lineCount);
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is drawn before the text; both methods share one Paint, so each sets its own
        // colour.
        drawBadge(canvas);
        drawLines(canvas);
    }

    //绘制公告标签框
    private void drawBadge(Canvas canvas) {
        paint.setColor(Color.parseColor("#FF6666"));
        // The badge fills labelWidth by lineHeight with 11dp corners, inside the first line.
        final RectF rectF = new RectF(0, 0, labelWidth, lineHeight);
        final float round = DeviceUtils.dpToPx(context, 11);
        canvas.drawRoundRect(rectF, round, round, paint);

        final int iconX = DeviceUtils.dpToPx(context, 8);
        // Centres the icon vertically in the first line.
        final int iconY = (int) (lineHeight / 2.0 - icon.getHeight() / 2.0);
        canvas.drawBitmap(icon, iconX, iconY, paint);

        final int textX = DeviceUtils.dpToPx(context, 5) + iconX + icon.getWidth();
        // Subtracting half of top plus bottom from centerY puts the glyphs' vertical middle on the
        // badge's centre line.
        final float textY = rectF.centerY() - fontMetrics.top / 2 - fontMetrics.bottom / 2;
        paint.setColor(getResources().getColor(R.color.e2));
        canvas.drawText("公告", textX, textY, paint);
    }

    /**
     * 绘制文字
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        paint.setColor(textColor);
        int lastTextIndex = 0;
        // Each line's width is viewWidth minus 2dp; the first line also loses the badge width and
        // a 5dp gap. Characters are measured one by one and taken while the running width fits.
        // lastTextIndex then moves past them, so the next line continues from there.
        for (int line = 0; line < lineCount; line++) {
            // 第一行长度等于 视图宽度 - banner标签宽度 - 文字与标签距离
            int lineWidth = viewWidth;
            if (line == 0) {
                lineWidth = (int) (lineWidth - labelWidth - DeviceUtils.dpToPx(context, 5));
            }
            lineWidth -= DeviceUtils.dpToPx(context, 2);
            float lineStart = line == 0 ? labelWidth + paddingStart : 0;

            int charCount = 0;
            float currTextWidth = 0;
            for (int index = lastTextIndex; index < text.length(); index++) {
                currTextWidth += paint.measureText(text.substring(index, index + 1));
                if (currTextWidth <= lineWidth) {
                    charCount++;
                } else {
                    break;
                }
            }
            final String lineText = text.substring(lastTextIndex, lastTextIndex + charCount);

            // Centres the text in its line slot, then shifts it down by line × lineHeight.
            final float baseline = (lineHeight - fontMetrics.top - fontMetrics.bottom) / 2 + line * lineHeight;
            canvas.drawText(lineText, lineStart, baseline, paint);
            // 绘制展开按钮
            if (line == lineCount - 1 && extraWidth > 0) {
                // The arrow goes after the last line's measured width plus paddingEnd, and is
                // shifted past the badge when that line is the first.
                float arrow_left = currTextWidth + paddingEnd + (line == 0 ? (paddingStart + labelWidth) : 0);
                canvas.drawBitmap(arrowIcon, arrow_left, line * lineHeight + (lineHeight / 2 - arrowIcon.getHeight() / 2) + DeviceUtils.dpToPx(context, 1), paint);
            }
            lastTextIndex += charCount;
        }
    }
    /**
     * Stores the colour that drawLines applies to the text; the view uses it on its next draw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        requestLayout();
    }
}
