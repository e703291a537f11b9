/*
 * Holds one lyric sentence as up to three language blocks, wraps and measures their rows, and
 * paints them on a Canvas with time-driven per-piece highlighting. The constructor builds the
 * blocks through setLines, and setLayout must then run so measure can wrap each block with
 * wrapWords and fill row and piece widths with measureWords, since every draw method reads those
 * widths and timings. At draw time the caller picks drawLyric, drawLyricWithSlide or
 * drawWithRenderer. Each one walks the Origin block plus only the block matching displayLanguage,
 * stacks rows lineHeight plus wordGap apart, and reports each row to the view through onWordDrawn.
 * The slide fields carry horizontal scroll state between frames for rows wider than the view.
 */
package com.zaltatro.framework.lyric3.line;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import com.zaltatro.framework.lyric.debug.LyricLog;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric.split.WordSplitter;
import com.zaltatro.framework.lyric2.render.util.PaintMetrics;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.drawer.CellDrawer;
import com.zaltatro.framework.lyric3.splitter.CellSplitter;
import com.zaltatro.framework.lyric3.util.DrawerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Paint given to the constructor is used both for measuring and for drawing, and every draw
 * call changes its color, alpha or fake-bold flag.
 */
public class LyricLine {

    /**
     * Nothing is measured here, so setLayout has to be called before the first draw. The same
     * delays and durations arrays are passed to each block's WordTiming.
     */
    public LyricLine(String[] origin, String[] translation,
                     String[] transliteration, long duration, long startTime, long scrollTime, long[] delays, long[] durations, Paint paint, Language language) {
        this.displayLanguage = language;
        this.paint = paint;
        setLines(origin, translation, transliteration, startTime, delays, durations);
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = startTime + duration;
        this.scrollTime = scrollTime;

        // drawText and drawTextWithEffect paint only while drawState is 0; alpha 0xff is fully
        // opaque.
        drawState = 0;
        alpha = 0xff;

        // Slot 0 holds the per-frame slide step for Origin and slot 1 the step for whichever
        // secondary language is displayed; both stay 0 until measure fills them.
        slideOffsets = new float[2];
        drawerMode = DrawerMode.NORMAL;
        bold = false;
    }

    /**
     * Origin is always added first, so index 0 in the draw loops and in getCurrentLineY is the
     * Origin block; a null translation or transliteration just leaves that block out. Existing
     * blocks are discarded, so measure must run again before drawing.
     */
    public void setLines(String[] origin, String[] translation,
                         String[] transliteration, long startTime, long[] delays, long[] durations) {
        languageBlocks.clear();
        languageBlocks.add(new LanguageBlock(Language.Origin, origin, new WordTiming(startTime, delays, durations)));

        if (translation != null) {
            languageBlocks.add(new LanguageBlock(Language.Translation, translation, new WordTiming(startTime, delays, durations)));
        }
        if (transliteration != null) {
            languageBlocks.add(new LanguageBlock(Language.Transliteration, transliteration, new WordTiming(startTime, delays, durations)));
        }
    }

    /**
     * Stores the geometry and at once re-wraps and re-measures every block, so call it again
     * whenever the view size or the gaps change.
     */
    public void setLayout(float offsetTop, float offsetBottom,
                          float wordGap, float wrapWidth, float viewWidth, float viewRight) {
        this.offsetTop = offsetTop;
        this.offsetBottom = offsetBottom;
        this.wordGap = wordGap;
        this.wrapWidth = wrapWidth;
        this.viewRight = viewRight;
        this.viewWidth = viewWidth;
        measure();
    }

    /**
     * 测量
     */
    public void measure() {
        // Row height and baseline come from PaintMetrics values of the current paint, so a change
        // of text size needs another measure.
        float top = PaintMetrics.getTop(paint);
        float den = PaintMetrics.getDescent(paint);
        float lea = PaintMetrics.getLeading(paint);
        float bot = PaintMetrics.getBottom(paint);

        float leading = top + lea;
        this.lineHeight = leading;

        this.baseline = leading - (den - bot);

        this.ascent = PaintMetrics.getAscent(paint);

        // wordCount counts rendered rows: those of Origin plus those of the one secondary block
        // selected by displayLanguage, because drawing skips the other secondary block.
        wordCount = 0;
        for (int index = 0; index < languageBlocks.size(); index++) {
            LanguageBlock lb = languageBlocks.get(index);
            wrapWords(lb, paint);
            measureWords(lb);

            // Only the first row's width feeds the slide step; toScrollDistance returns 0 for it
            // unless that row is at least viewWidth wide.
            if (lb.language == Language.Origin) {
                wordCount += lb.lineCount;
                float[] widths = lb.timing.getWidths();
                float v1 = widths.length > 0 ? lb.timing.getWidths()[0] : 0;
                slideOffsets[0] = (toScrollDistance(v1, this.viewWidth, duration));
            }

            // Transliteration and translation share slot 1 because at most one of them is drawn.
            if (displayLanguage == Language.Transliteration && lb.language == Language.Transliteration) {
                wordCount += lb.lineCount;
                float[] widths = lb.timing.getWidths();
                float v1 = widths.length > 0 ? lb.timing.getWidths()[0] : 0;
                slideOffsets[1] = (toScrollDistance(v1, this.viewWidth, duration));
            }
            if (displayLanguage == Language.Translation && lb.language == Language.Translation) {
                wordCount += lb.lineCount;
                float[] widths = lb.timing.getWidths();
                float v1 = widths.length > 0 ? lb.timing.getWidths()[0] : 0;
                slideOffsets[1] = (toScrollDistance(v1, this.viewWidth, duration));
            }


        }
        // textWidth holds the stacked row height. For example, 3 rows of lineHeight 40 with
        // wordGap 8 give 40*3 + 2*8 = 136, and offsets of 10 above and below make textHeight 156.
        this.textWidth = this.lineHeight * this.wordCount + (this.wordCount - 1)
                * this.wordGap;
        this.textHeight = this.textWidth + this.offsetTop + this.offsetBottom;
    }

    /**
     * 更新尺寸
     */
    public void updateSize() {
        // Recounts rows from the lineCount left by the last wrap, without re-wrapping or
        // re-measuring. It suits a displayLanguage change but relies on lineHeight and wordGap
        // from an earlier measure.
        wordCount = 0;
        for (int index = 0; index < languageBlocks.size(); index++) {
            LanguageBlock lb = languageBlocks.get(index);
            if (lb.language == Language.Origin) {
                wordCount += lb.lineCount;
            }
            if (displayLanguage == Language.Transliteration && lb.language == Language.Transliteration) {
                wordCount += lb.lineCount;
            }
            if (displayLanguage == Language.Translation && lb.language == Language.Translation) {
                wordCount += lb.lineCount;
            }
        }
        this.textWidth = this.lineHeight * this.wordCount + (this.wordCount - 1)
                * this.wordGap;
        this.textHeight = this.textWidth + this.offsetTop + this.offsetBottom;
    }

    /**
     * 设置歌词高度
     */
    public void setHeight(float height) {
        textHeight = height;
        // The space beyond the rows is split evenly: rows of 136 in a height of 160 give 12 above
        // and 12 below. A height smaller than the rows makes both offsets negative.
        float r = (this.textHeight - this.textWidth) / 2;
        offsetBottom = offsetTop = r;
    }

    /**
     * 设置歌词偏移值
     */
    public void setOffset(float topY, float bottomY) {
        // topY is the base that getCurrentLineY adds its row offset to.
        this.topY = topY;
        this.bottomY = bottomY;
    }


    /**
     * Returns when a piece's highlight window ends. That is the start of the next piece in the
     * same row; for the row's last piece it is its start plus its duration, except on the block's
     * final row, where the window stays open with Integer.MAX_VALUE.
     */
    private long getWordTime(int wordIndex,
                             LanguageBlock lg, int length, int sindex) {
        long wordTime = sindex == length - 1 ? wordIndex == lg.timing.getLineStarts().length - 1 ? Integer.MAX_VALUE
                : (lg.timing.getWordStarts()[wordIndex][sindex] + lg.timing.getWordDurations()[wordIndex][sindex])
                : lg.timing.getWordStarts()[wordIndex][sindex + 1];
        return wordTime;
    }

    /**
     * 绘制
     */
    public void drawLyric(Canvas canvas, float left, float maxWidth, float top,
                          long time, BaseLyricView view, boolean wordEffect) {

        // Rows are laid out from top plus offsetTop, and each drawn row moves this cursor down by
        // lineHeight plus wordGap.
        float offsetTop = top + this.offsetTop;
        for (int index = 0; index < languageBlocks.size(); index++) {
            LanguageBlock lg = languageBlocks.get(index);
            // A secondary block is drawn only when it matches displayLanguage, which keeps the
            // drawn rows in step with wordCount.
            if (lg.language == Language.Translation && !(displayLanguage == Language.Translation)) {
                continue;
            }
            if (lg.language == Language.Transliteration && !(displayLanguage == Language.Transliteration)) {
                continue;
            }
            for (int wordIndex = 0; wordIndex < lg.lineCount; wordIndex++) {
                // Stops this block's rows once the view judges the cursor to be below the screen;
                // later blocks are still visited and run the same test.
                if (view.isBelowScreen(offsetTop, this)) {
                    break;
                }
                String word = lg.getLineTexts()[wordIndex];

                float offsetLeft = left;
                // Gravity sets x from the row width stored by measureWords: CENTER with viewWidth
                // 400 and a row 300 wide gives left + 50. Any gravity other than CENTER, LEFT or
                // RIGHT draws at x 0.
                if (view.getGravity() == Gravity.CENTER) {
                    offsetLeft = (float) ((viewWidth - lg.timing.getWidths()[wordIndex]) / 2.0) + left;
                } else if (view.getGravity() == Gravity.LEFT) {
                    offsetLeft = left;
                } else if (view.getGravity() == Gravity.RIGHT) {
                    offsetLeft = (float) (viewWidth - lg.timing.getWidths()[wordIndex]) + left;
                } else {
                    offsetLeft = 0;
                }
                if (wordEffect) {
                    long[] starts = lg.timing.getWordStarts()[wordIndex];
                    long[] delays = lg.timing.getWordDurations()[wordIndex];
                    long start = lg.timing.getLineStarts()[wordIndex];
                    // Piece starts are relative to the row start, so deltaTime is the time elapsed
                    // inside this row.
                    long deltaTime = time - start;
                    int length = starts.length;
                    float[] widths = lg.timing.getCharWidths()[wordIndex];

                    // Only Origin and Transliteration get per-piece highlighting, and only while
                    // the view asks for it; canRender further gates the gradient pass.
                    boolean needRender = (lg.language == Language.Origin || lg.language == Language.Transliteration)
                            && view.isNeedRender();
                    boolean canRender = needRender ? view.canRender() : false;
                    int currentIndex = -1;

                    boolean isBegin = false;

                    boolean lineReachEndTime = false;
                    // Any row but the last counts as playing from its own start until the next row
                    // starts, and as finished after that. The last row counts as playing once time
                    // passes its start and never counts as finished.
                    if (wordIndex < lg.timing.getWordStarts().length - 1) {
                        if (time >= start && time < lg.timing.getLineStarts()[wordIndex + 1]) {
                            isBegin = true;
                        }
                        if (time >= lg.timing.getLineStarts()[wordIndex + 1]) {
                            lineReachEndTime = true;
                        }
                    } else {
                        if (time > start) {// 行的结束时间
                            isBegin = true;
                        }
                    }

                    // While the first block is playing and scrollTime is 1 to 100 ahead of time,
                    // the view is asked to move to the next line. This is skipped while the user
                    // is touching or while isPlayCellBig is false, and the check repeats on each
                    // draw inside that window.
                    if (index == 0 && isBegin) {
                        if (scrollTime - time > 0 && scrollTime - time <= 100) {
                            boolean touching = view.isTouching();
                            if (!touching && view.isPlayCellBig()) {
                                view.setPlayCell(lineIndex + 1, true, false, "scrollOffset");
                            }
                        }
                    }

                    float highlightedWidth = 0f;// 逐字渲染时已高亮的宽度
                    // Finds the first piece whose getWordTime window contains deltaTime and takes
                    // the partial width of that piece. Elapsed time is capped at the piece's
                    // duration, so time in a gap after the piece gives its full width.
                    for (int position = 0; position < length; position++) {
                        if (needRender && isBegin) {
                            long wordStart = starts[position];
                            long wordTime = getWordTime(wordIndex, lg, length, position);

                            if (deltaTime >= wordStart && deltaTime < wordTime) {
                                float effectWidth = widths[position];
                                float temp = deltaTime - wordStart;
                                if (temp > delays[position]) {
                                    temp = delays[position];
                                }
                                // Example: a piece 30 wide with duration 400 and 200 elapsed gives
                                // 200/400*30 = 15.
                                float secondfindwitdh = (temp / delays[position]) * effectWidth;
                                currentIndex = position;
                                highlightedWidth = secondfindwitdh;
                                break;
                            }
                        }
                    }

                    if (wordIndex < 0 && wordIndex >= lg.getWordLists().length) {
                        LyricLog.trace();
                    }

                    // Adds the widths of all earlier pieces: with widths 20, 30 and 40 and piece 1
                    // at 15, the total is 20 + 15 = 35. When no piece matched, currentIndex stays
                    // -1 and the width stays 0.
                    for (int postion = 0; postion < currentIndex; postion++) {
                        highlightedWidth += widths[postion];
                    }

                    // A playing row gets a gradient up to offsetLeft plus the highlighted width,
                    // and a finished row gets a gradient over its full width. Everything else is
                    // drawn in a flat color: activeColor when highlighting applies to this block,
                    // otherwise inactiveColor.
                    if (isBegin) {
                        if (canRender) {
                            drawTextWithEffect(canvas, word, offsetLeft, offsetTop, highlightedWidth + offsetLeft, view.isFadeMode());
                        } else {
                            drawText(canvas, word, offsetLeft, offsetTop, needRender ? activeColor : inactiveColor, view.isFadeMode());
                        }
                    } else if (lineReachEndTime && canRender) {
                        drawTextWithEffect(canvas, word, offsetLeft, offsetTop, offsetLeft + lg.timing.getWidths()[wordIndex], view.isFadeMode());
                    } else {
                        drawText(canvas, word, offsetLeft, offsetTop, needRender ? activeColor : inactiveColor, view.isFadeMode());
                    }
                } else {

                    // Without per-piece effects, when the view shows played color, lines whose
                    // lineIndex is before the view's current index use passedColor; everything
                    // else uses activeColor.
                    drawText(canvas, word, offsetLeft, offsetTop, view.isShowPlayedColor() && lineIndex < view.getCurrentIndex() ? passedColor : activeColor, view.isFadeMode());
                }
                // The y passed on is the baseline, matching the y minus ascent used when drawing
                // the text.
                view.onWordDrawn(canvas, this, index, wordIndex, offsetLeft, offsetTop - ascent);

                offsetTop += lineHeight + wordGap;
            }
        }
    }

    /**
     * 绘制歌词
     */
    public void drawLyricWithSlide(Canvas canvas, float left, float rightOffset, float top,
                                   long time, BaseLyricView view, boolean wordEffect) {
        canvas.save();
        // Clips to this line's own box so a row shifted left by sliding paints only inside the
        // line's height and left of viewRight minus rightOffset.
        canvas.clipRect(left, top, this.viewRight - rightOffset, top + this.textHeight);

        float offsetTop = top + this.offsetTop;

        for (int index = 0; index < languageBlocks.size(); index++) {
            LanguageBlock lg = languageBlocks.get(index);
            if (lg.language == Language.Translation && !(displayLanguage == Language.Translation)) {
                continue;
            }
            if (lg.language == Language.Transliteration && !(displayLanguage == Language.Transliteration)) {
                continue;
            }
            for (int wordIndex = 0; wordIndex < lg.lineCount; wordIndex++) {
                if (view.isBelowScreen(offsetTop, this)) {
                    break;
                }
                String word = lg.getLineTexts()[wordIndex];
                float offsetLeft = left;
                if (view.getGravity() == Gravity.CENTER) {
                    // Rows wider than the view are not centred or right-aligned; they stay at left
                    // so sliding starts from their first piece.
                    if (lg.timing.getWidths()[wordIndex] <= viewWidth) {
                        offsetLeft = (float) ((viewWidth - lg.timing.getWidths()[wordIndex]) / 2.0) + left;
                    }
                } else if (view.getGravity() == Gravity.LEFT) {
                    offsetLeft = left;
                } else if (view.getGravity() == Gravity.RIGHT) {
                    if (lg.timing.getWidths()[wordIndex] <= viewWidth) {
                        offsetLeft = (float) (viewWidth - lg.timing.getWidths()[wordIndex]) + left;
                    }
                } else {
                    offsetLeft = 0;
                }
                if (wordEffect) {
                    long[] starts = lg.timing.getWordStarts()[wordIndex];
                    long[] delays = lg.timing.getWordDurations()[wordIndex];
                    long start = lg.timing.getLineStarts()[wordIndex];
                    long deltaTime = time - start;
                    int length = starts.length;
                    float[] widths = lg.timing.getCharWidths()[wordIndex];

                    boolean needRender = (lg.language == Language.Origin || lg.language == Language.Transliteration) && view.isNeedRender();
                    boolean canRender = needRender ? view.canRender() : false;
                    int currentIndex = -1;
                    boolean isBegin = false;

                    boolean lineReachEndTime = false;
                    if (wordIndex < lg.timing.getWordStarts().length - 1) {
                        if (time >= start && time < lg.timing.getLineStarts()[wordIndex + 1]) {
                            isBegin = true;
                        }
                        if (time >= lg.timing.getLineStarts()[wordIndex + 1]) {
                            lineReachEndTime = true;
                        }
                    } else {
                        if (time > start) {// 行的结束时间
                            isBegin = true;
                        }
                    }

                    if (index == 0 && isBegin) {
                        if (scrollTime - time > 0 && scrollTime - time <= 100) {
                            boolean touching = view.isTouching();
                            if (!touching && view.isPlayCellBig()) {
                                view.setPlayCell(lineIndex + 1, true, false, "scrollOffset");
                            }
                        }
                    }

                    float highlightedWidth = 0f;// 逐字渲染时已高亮的宽度
                    for (int position = 0; position < length; position++) {
                        if (needRender && isBegin) {
                            long wordStart = starts[position];
                            long wordTime = getWordTime(wordIndex, lg, length, position);
                            if (deltaTime >= wordStart && deltaTime < wordTime) {
                                float effectWidth = widths[position];
                                float temp = deltaTime - wordStart;
                                if (temp > delays[position]) {
                                    temp = delays[position];
                                }
                                float secondfindwitdh = (temp / delays[position]) * effectWidth;
                                currentIndex = position;
                                highlightedWidth = secondfindwitdh;
                                break;
                            }
                        }
                    }

                    if (wordIndex < 0 && wordIndex >= lg.getWordLists().length) {
                        LyricLog.trace();
                    }

                    for (int postion = 0; postion < currentIndex; postion++) {
                        highlightedWidth += widths[postion];
                    }
                    if (isBegin) {
                        // highlightedWidth becomes an absolute x here. getSlideOffset compares it with the
                        // view width to see how much highlighted text has gone past the visible
                        // area.
                        highlightedWidth += offsetLeft;

                        canvas.save();
                        // Origin reads slide slot 0 and the displayed secondary block reads slot
                        // 1. slideOffset, slideAnchor and slideLimit are a single set shared by
                        // all blocks of this line.
                        int slideIndex = lg.language == Language.Origin ? 0 : 1;
                        float x = getSlideOffset(lg.timing.getWidths()[wordIndex], highlightedWidth, slideOffsets[slideIndex], slideIndex);

                        // The shift applies only between this save and restore, so finished and
                        // idle rows are drawn unshifted.
                        canvas.translate(x, 0);
                        if (canRender) {
                            drawTextWithEffect(canvas, word, offsetLeft, offsetTop, highlightedWidth, view.isFadeMode());
                        } else {
                            drawText(canvas, word, offsetLeft, offsetTop, needRender ? activeColor : inactiveColor, view.isFadeMode());
                        }
                        canvas.restore();
                    } else if (lineReachEndTime && canRender) {
                        drawTextWithEffect(canvas, word, offsetLeft, offsetTop, offsetLeft + lg.timing.getWidths()[wordIndex], view.isFadeMode());
                    } else {
                        drawText(canvas, word, offsetLeft, offsetTop, needRender ? activeColor : inactiveColor, view.isFadeMode());
                    }
                } else {
                    // Without effects no highlight drives the slide, so its state returns to zero
                    // for the next time effects are on.
                    resetSlide();
                    drawText(canvas, word, offsetLeft, offsetTop, view.isShowPlayedColor() && lineIndex < view.getCurrentIndex() ? passedColor : activeColor, view.isFadeMode());
                }
                view.onWordDrawn(canvas, this, index, wordIndex, offsetLeft, offsetTop - ascent);
                offsetTop += lineHeight + wordGap;
            }
        }
        canvas.restore();

    }

    /**
     * Per-frame slide steps, written by measure and doubled in place by getSlideOffset while the
     * highlight nears the right edge.
     */
    private float slideOffsets[];

    /**
     * 计算超出View宽度的歌词行随播放进度的水平平移量
     */
    private float getSlideOffset(float textWidth, float highlightedWidth, float slideText, int slideTextIndex) {
        // Gives the negative x shift for a wide row, or 0 when wrapping is on or the row fits
        // within viewWidth.
        if (wrapEnabled) {
            return 0;
        }
        if (textWidth < viewWidth) {
            return 0;
        }

        // remainWidth is the visible width left to the right of the highlight after the current
        // shift.
        float removeWidth = slideOffset - 0;
        float nextMoveWidth = highlightedWidth - removeWidth;
        float remainWidth = viewWidth - nextMoveWidth;

        float x = 0;
        // While the shift made since slideAnchor is below slideLimit, each call advances
        // slideOffset by one step. All three values start at 0, so the first call after a reset
        // takes the else branch and only sets a limit.
        if ((slideOffset - slideAnchor) < slideLimit) {
            // If less than a quarter of the view is left to the right of the highlight, the step
            // doubles, and the doubled value stays in slideOffsets until measure runs again.
            if (remainWidth < viewWidth / 4) {
                slideOffsets[slideTextIndex] = slideOffsets[slideTextIndex] * 2.0f;
                slideText = slideText * 2f;
            }
            x = slideOffset + slideText;
            slideOffset = x;
        } else {
            // A highlight back within the first third of the view clears the slide.
            if (highlightedWidth < viewWidth / 3) {
                resetSlide();
            }
            // Once the highlight leaves half the view or less to its right, a new run of half the
            // view width is scheduled from the current shift, clamped so the total shift stops at
            // textWidth minus viewWidth. Example: with viewWidth 400, a row 1000 wide and a shift
            // of 500, a limit of 200 would reach 700, so it is cut to 100.
            if (remainWidth <= viewWidth / 2) {
                slideLimit = viewWidth / 2;
                if (slideLimit + slideOffset >= textWidth - viewWidth) {
                    slideLimit = textWidth - viewWidth - slideOffset;
                }
                slideAnchor = slideOffset;
            } else {
                slideLimit = 0;
            }
            x = slideOffset;
        }
        // Negated because the text moves left as the highlight advances right.
        return -x;
    }

    /**
     * Clears slide progress; drawLyricWithSlide calls it for rows drawn without effects, and
     * getSlideOffset calls it when the highlight is near the left.
     */
    public void resetSlide() {
        this.slideOffset = 0f;
        this.slideAnchor = 0f;
        this.slideLimit = 0f;
    }

    /**
     * These hold the total shift applied so far, the shift at which the current run began, and the
     * length of that run.
     */
    private float slideOffset;
    private float slideAnchor;
    private float slideLimit;

    /**
     * Uses the same row walk and placement as drawLyric, but leaves the timing and painting of
     * each row to the given CellDrawer, which receives the block, the row index, the paint and
     * this line.
     */
    public void drawWithRenderer(Canvas canvas, float left, float maxWidth,
                                 float top, long time, BaseLyricView view, boolean wordEffect, CellDrawer renderer) {

        float offsetTop = top + this.offsetTop;
        for (int index = 0; index < languageBlocks.size(); index++) {
            LanguageBlock lg = languageBlocks.get(index);
            if (lg.language == Language.Translation && !(displayLanguage == Language.Translation)) {
                continue;
            }
            if (lg.language == Language.Transliteration && !(displayLanguage == Language.Transliteration)) {
                continue;
            }
            for (int wordIndex = 0; wordIndex < lg.lineCount; wordIndex++) {
                if (view.isBelowScreen(offsetTop, this)) {
                    break;
                }
                float offsetLeft = left;
                if (view.getGravity() == Gravity.CENTER) {
                    offsetLeft = (float) ((viewWidth - lg.timing.getWidths()[wordIndex]) / 2.0) + left;
                } else if (view.getGravity() == Gravity.LEFT) {
                    offsetLeft = left;
                } else if (view.getGravity() == Gravity.RIGHT) {
                    offsetLeft = (float) (viewWidth - lg.timing.getWidths()[wordIndex]) + left;
                } else {
                    offsetLeft = 0;
                }
                renderer.draw(canvas, offsetLeft, offsetTop, wordEffect, wordIndex, lg, this.paint, view, this);
                view.onWordDrawn(canvas, this, index, wordIndex, offsetLeft, offsetTop - ascent);
                offsetTop += lineHeight + wordGap;
            }
        }
    }

    private int drawState;
    /**
     * Applied to the paint only when the view is in fade mode.
     */
    public int alpha;

    /**
     * 绘制文字（单色）
     */
    public void drawText(Canvas canvas, String text, float x, float y, int color, boolean needFade) {
        if (drawState != 0) {
            return;
        }
        // setColor also sets the paint's alpha from the color, so the fade alpha has to be applied
        // after it.
        paint.setColor(color);
        if (needFade) {
            paint.setAlpha(alpha);
        }
        canvas.drawText(text, x, y - ascent, paint);
    }

    public boolean bold;

    /**
     * 绘制文字（逐字渐变）
     */
    public void drawTextWithEffect(Canvas canvas, String text, float x, float y, float w, boolean needFade) {
        if (drawState != 0) {
            return;
        }

        // The whole row is painted in activeColor first. The effect drawer then paints over it,
        // taking w as the boundary x and inactiveColor as its second color.
        paint.setColor(activeColor);//先用浓色绘制整行

        if (needFade) {
            paint.setAlpha(alpha);
        }

        canvas.drawText(text, x, y - ascent, paint);
        // Fake bold is turned on only for the effect pass and turned off again, so later plain
        // draws with this paint are not bold.
        if (bold) {
            paint.setFakeBoldText(true);
            effectDrawer.draw(canvas, paint, text, ascent, x, y, w, textHeight, inactiveColor);
            paint.setFakeBoldText(false);
        } else {
            effectDrawer.draw(canvas, paint, text, ascent, x, y, w, textHeight, inactiveColor);
        }
    }

    /**
     * Subtracts prevTime in place from every entry from start onward and returns the same array; a
     * start at or past the end changes nothing. wrapWords uses it to make the begins after a cut
     * relative to the new row's start.
     */
    private long[] shiftDelays(long[] delays, long prevTime, int start) {
        LyricLog.checkArray(delays);
        final int length = delays.length;
        for (int index = start; start < length && index < length; index++) {
            delays[index] = delays[index] - prevTime;
        }
        return delays;
    }

    /**
     * Expects a non-empty array and returns its final entry.
     */
    private long getLastTime(long[] values) {
        LyricLog.checkArray(values);
        return values[values.length - 1];
    }

    /**
     * Compared with view.getCurrentIndex() to choose passedColor; lineIndex + 1 is the line
     * requested when the scroll time is near.
     */
    public int lineIndex;

    /**
     * 按当前歌词View的宽度把一句歌词拆分成多行
     *
     * @param languageBlock 要拆分的歌词块
     * @param paint         歌词画笔
     */
    private void wrapWords(LanguageBlock languageBlock, Paint paint) {

        // A block without word lists keeps its current lineCount and timing.
        if (languageBlock.getWordLists().length == 0) {

            return;
        }

        // Only row 0 is read, so the block is expected to hold the sentence as one unwrapped row
        // timed from its first line start.
        final int length = languageBlock.getWordLists()[0].length;
        float wrapWidth = this.wrapWidth;
        String[] words = new String[length];
        System.arraycopy(languageBlock.getWordLists()[0], 0, words, 0, length);
        long time = languageBlock.timing.getLineStarts()[0];

        long[] wordBegins = languageBlock.timing.getWordStarts()[0];

        long[] wordDelays = languageBlock.timing.getWordDurations()[0];

        float remainWidth = 0;

        // WordSplitter turns the words and their begins and durations into finer pieces, and the
        // rest of the method works on its output arrays.
        WordSplitter lysplit = new WordSplitter(words, wordBegins, wordDelays);
        lysplit.split();
        words = lysplit.getWords();
        wordDelays = lysplit.getDelays();
        wordBegins = lysplit.getBegins();

        LyricLog.debug("wordsLength: " + words.length + "  delayLength: " + wordDelays.length + "  beginLength: " + wordBegins.length);

        // 测量每个字的宽度
        final int splitLength = words.length;
        float[] widths = new float[splitLength];
        float totalWidth = 0;
        for (int position = 0; position < splitLength; position++) {
            float width = paint.measureText(words[position]);
            widths[position] = width;
            totalWidth += width;
        }

        // 如果本句歌词总宽度没有超过给定的宽度，说明无需换行
        boolean needSplit = totalWidth > wrapWidth;

        // A sentence that fits, or any sentence when wrapping is off, stays as one row holding the
        // split pieces; with wrapping off, a wide row is left to sliding.
        if (!needSplit || !wrapEnabled) {
            languageBlock.getWordLists()[0] = words;
            languageBlock.timing.getWordStarts()[0] = wordBegins;
            languageBlock.timing.getWordDurations()[0] = wordDelays;
            languageBlock.lineCount = 1;
            return;
        }

        // 计算更美观的宽度：将所有字的宽度相加除以需要分成的行数
        int lineCount = (int) Math.ceil((totalWidth / (wrapWidth * 0.9f)));
        // The row count is estimated against 90 percent of wrapWidth, and widths are balanced
        // across it: a total of 1000 with wrapWidth 400 gives ceil(1000/360) = 3 rows and a target
        // surWidth of about 333.
        float surWidth = totalWidth / lineCount;

        // 二维数组存放折分后的歌词
        String[][] pieceLines = new String[lineCount][];
        // 存放折分后每一行的开始时间
        long[] pieceLineBegin = new long[lineCount];
        // 二维数组存放折分后歌词每一个字前面的空出时间
        long[][] pieceWordBegin = new long[lineCount][];
        // 二维数组存放折分后歌词每一个字显示所需的时间
        long[][] pieceWordDelays = new long[lineCount][];

        // 数组下标表示折分后歌词的行数
        int copyIndex = 0;

        // 当前行已累计的宽度
        remainWidth = 0;

        LyricLog.debug("need split to " + lineCount + " line. better line surWidth: " + surWidth);

        /*
         * 将原始行歌词分成多个行，且尽可能保证多行中每行歌词所占宽度大致相当
         */

        int fromIndex = 0;
        int wordLength = words.length;
        // Greedy pass: widths add up until they pass surWidth, and then the row closes, either
        // after the current word or, when the row would also pass wrapWidth, partway into it.
        for (int position = 0; position < wordLength; position++) {
            float wor = paint.measureText(words[position]);
            remainWidth += wor;
            if (remainWidth > surWidth) { // 如果逐渐叠加字的宽度
                // 达到更美观的宽度

                if (remainWidth > wrapWidth) {// 但超过歌词宽度，需要把当前字拆开

                    // The current word pushes the row past wrapWidth, so it is cut at a character
                    // position, and its tail goes back into words for the next row.
                    String string = words[position];
                    LyricLog.warn("expWord: " + string);
                    char[] chars = string.toCharArray();

                    float widthTemp = 0;
                    // widthBegin is the row width before this word. Characters are added until the
                    // row would pass surWidth, and the last character is always allowed.
                    float widthBegin = remainWidth - paint.measureText(words[position]);
                    int charPosition = 0;
                    int charSpace = 0;
                    int charLength = chars.length;
                    while (charPosition < charLength) {

                        char ch = chars[charPosition];
                        if (ch == ' ') {
                            charSpace = charPosition;
                        }
                        float removeWidth = paint.measureText(chars, charPosition, 1);
                        widthTemp += removeWidth;
                        if (widthBegin + widthTemp < surWidth || charPosition == charLength - 1) {
                            // 当前行还放得下，或者已是最后一个字符，继续判断下一个字符
                            charPosition++;
                            continue;
                        }
                        // A space seen earlier in the word becomes the cut point, so the cut falls
                        // between words; a space at index 0 is ignored.
                        if (charSpace != 0) { // 如果有空格位置
                            charPosition = charSpace;// 退回到空格的位置
                        }
                        long timeTemp = wordDelays[position];
                        float devide = (float) charLength; // 要平均分配的份数
                        // The word's duration is split by character count: 10 characters lasting
                        // 1000 and cut at position 4 give tempDelay 1000/10*5 = 500 to the head
                        // and 500 to the tail.
                        long tempDelay = (long) (timeTemp / devide * (charPosition + 1));
                        long freeDelayTime = timeTemp - tempDelay;
                        String tmpWord = new String(chars, 0, charPosition);
                        String freeWord = new String(chars, charPosition, charLength - charPosition);

                        LyricLog.debug("tmpWord: " + tmpWord + "  tmpDelay: " + tempDelay + "  freeWord: " + freeWord
                                + "  freeDelayTime: " + freeDelayTime);
                        // The head row holds the words from fromIndex up to this one, with the cut
                        // head as its last entry.
                        int copylength = position - fromIndex; // 复制的数组的行
                        copylength++;
                        pieceLines[copyIndex] = new String[copylength];
                        pieceWordBegin[copyIndex] = new long[copylength];
                        pieceWordDelays[copyIndex] = new long[copylength];

                        if (copylength > 1) {
                            System.arraycopy(words, fromIndex, pieceLines[copyIndex], 0, copylength - 1);
                            System.arraycopy(wordDelays, fromIndex, pieceWordDelays[copyIndex], 0, copylength - 1);
                            System.arraycopy(wordBegins, fromIndex, pieceWordBegin[copyIndex], 0, copylength - 1);
                        }
                        pieceLines[copyIndex][copylength - 1] = tmpWord;
                        // The head's begin follows right after the previous piece ends, or is 0
                        // when the head is the row's only piece.
                        if (copylength == 1) {
                            pieceWordBegin[copyIndex][copylength - 1] = 0;
                        } else {
                            pieceWordBegin[copyIndex][copylength - 1] = pieceWordBegin[copyIndex][copylength - 2]
                                    + pieceWordDelays[copyIndex][copylength - 2];
                        }

                        pieceLineBegin[copyIndex] = time;
                        pieceWordDelays[copyIndex][copylength - 1] = tempDelay;
                        // The row's length is its last begin plus its last duration, and the next
                        // row starts that much later.
                        long totalDelayTime = (getLastTime(pieceWordBegin[copyIndex]) + getLastTime(pieceWordDelays[copyIndex]));
                        time = time + totalDelayTime;

                        // 剩余的字要重新被分配，并将每个字的延后时间修复
                        words[position] = freeWord;
                        // The tail starts at 0 in the next row; position is stepped back below so
                        // the loop measures the tail as a new word.
                        wordBegins[position] = 0;
                        wordDelays[position] = freeDelayTime;
                        // This changes wordBegins in place. Every word after the cut becomes relative
                        // to the new row start.
                        shiftDelays(wordBegins, totalDelayTime, position + 1);
                        // fromIndex stays on this position because the tail is the first word of
                        // the next row.
                        fromIndex = position;
                        break;
                    }
                    // 当前位置剩余的字重新处理
                    position--;
                } else {

                    // Here the row ends with the current word included, and the next row begins
                    // after it.
                    int copylength = position - fromIndex + 1; // 复制的数组的行
                    LyricLog.debug("copy length: " + copylength);
                    pieceLines[copyIndex] = new String[copylength];
                    pieceWordBegin[copyIndex] = new long[copylength];
                    pieceWordDelays[copyIndex] = new long[copylength];

                    System.arraycopy(words, fromIndex, pieceLines[copyIndex], 0, copylength);
                    System.arraycopy(wordBegins, fromIndex, pieceWordBegin[copyIndex], 0, copylength);
                    System.arraycopy(wordDelays, fromIndex, pieceWordDelays[copyIndex], 0, copylength);

                    pieceLineBegin[copyIndex] = time;

                    // 加一个词语的总时间
                    long delayTime = (getLastTime(pieceWordBegin[copyIndex]) + getLastTime(pieceWordDelays[copyIndex]));
                    // Example: a row with begins 0, 200 and 450 and durations 200, 250 and 300
                    // lasts 750, so the next row starts 750 later and every later begin drops by
                    // 750.
                    time = time + delayTime;
                    fromIndex = position + 1;

                    shiftDelays(wordBegins, delayTime, position + 1);
                }

                copyIndex++;
                // The greedy pass can produce more rows than the estimate, so the arrays grow by
                // one slot whenever they fill.
                if (copyIndex == lineCount) {// 数组已满，扩容一行
                    int newSize = lineCount + 1;

                    String[][] newPieceLines = new String[newSize][];
                    long[] newPieceLineBegin = new long[newSize];
                    long[][] newPieceWordBegin = new long[newSize][];
                    long[][] newPieceWordDelays = new long[newSize][];
                    System.arraycopy(pieceLines, 0, newPieceLines, 0, pieceLines.length);
                    System.arraycopy(pieceLineBegin, 0, newPieceLineBegin, 0, pieceLineBegin.length);
                    System.arraycopy(pieceWordBegin, 0, newPieceWordBegin, 0, pieceWordBegin.length);
                    System.arraycopy(pieceWordDelays, 0, newPieceWordDelays, 0, pieceWordDelays.length);
                    pieceLines = newPieceLines;
                    pieceLineBegin = newPieceLineBegin;
                    pieceWordBegin = newPieceWordBegin;
                    pieceWordDelays = newPieceWordDelays;
                    lineCount = newSize;
                }

                // 新起一行
                remainWidth = 0;
            }

            // At the last word, any words not yet placed form the final row; when the last word
            // itself closed a row, fromIndex equals wordLength and nothing is added.
            if (position == wordLength - 1) {
                int copyLength = wordLength - fromIndex;

                if (copyLength > 0 && copyIndex >= 0) {
                    LyricLog.debug("copy length: " + copyLength + " words length: " + words.length);

                    pieceLineBegin[copyIndex] = time;
                    pieceLines[copyIndex] = new String[copyLength];
                    pieceWordBegin[copyIndex] = new long[copyLength];
                    pieceWordDelays[copyIndex] = new long[copyLength];

                    System.arraycopy(words, fromIndex, pieceLines[copyIndex], 0, copyLength);
                    System.arraycopy(wordBegins, fromIndex, pieceWordBegin[copyIndex], 0, copyLength);
                    System.arraycopy(wordDelays, fromIndex, pieceWordDelays[copyIndex], 0, copyLength);
                }
            }
        }
        // Counts filled rows up to the first empty slot; the number of slots after them is what
        // the PaintMetrics trim helpers receive.
        int lineindex = 0;
        int pieceLineslength = pieceLines.length;
        for (int position = 0; position < pieceLineslength; position++) {
            if (pieceLines[position] != null) {
                lineindex += 1;
            } else {
                break;
            }
        }
        int lineLengthNew = pieceLines.length - lineindex;
        pieceLines = PaintMetrics.trimWords(pieceLines, lineLengthNew);

        pieceLineBegin = PaintMetrics.trimTimes(pieceLineBegin, lineLengthNew);
        pieceWordBegin = PaintMetrics.trimTimes(pieceWordBegin, lineLengthNew);
        pieceWordDelays = PaintMetrics.trimTimes(pieceWordDelays, lineLengthNew);

        // The wrapped rows replace the block's single row, and lineCount follows the trimmed array
        // length.
        languageBlock.setWordLists(pieceLines);
        languageBlock.timing.setLineStarts(pieceLineBegin);
        languageBlock.timing.setWordStarts(pieceWordBegin);
        languageBlock.timing.setWordDurations(pieceWordDelays);
        languageBlock.lineCount = pieceLines.length;

    }

    /**
     * 测量每一行及每个字的宽度
     */
    private void measureWords(LanguageBlock languageBlock) {
        // Fills the row widths used for gravity, slide steps and full-row gradients, and the
        // per-piece widths used for partial highlighting, all measured with the paint's current
        // text size.
        String[][] wordLists = languageBlock.getWordLists();
        int length = wordLists.length;
        float[] lineWidths = new float[length];
        float[][] charWidths = new float[length][];
        for (int line = 0; line < length; line++) {
            float lineWidth = 0;
            int wordLength = wordLists[line].length;
            float[] widths = new float[wordLength];
            for (int position = 0; position < wordLength; position++) {
                float width = paint.measureText(wordLists[line][position]);
                lineWidth += width;
                widths[position] = width;
            }
            lineWidths[line] = lineWidth;
            charWidths[line] = widths;
        }
        languageBlock.timing.setWidths(lineWidths);
        languageBlock.timing.setCharWidths(charWidths);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getScrollTime() {
        return scrollTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getBottomY() {
        return bottomY;
    }

    public float getTopY() {
        return topY;
    }

    /**
     * 根据播放时间计算当前正在播放的拆分行的纵坐标
     */
    public float getCurrentLineY(long time) {
        // Only the Origin block, which is always first, decides which row is playing.
        LanguageBlock origin = languageBlocks.get(0);
        float y = this.offsetTop;
        int current = 0;
        while (true) {
            if (current >= origin.lineCount) {
                current = 0;
                break;
            }
            long[] starts = origin.timing.getWordStarts()[current];
            long start = origin.timing.getLineStarts()[current];
            // length is the number of rows. A row counts as playing under the same rule as in the
            // draw loops, and row 0 is used when none is playing.
            int length = origin.timing.getWordStarts().length;
            boolean playing = true;
            if (current < length - 1 ? time < start || time >= origin.timing.getLineStarts()[current + 1] : time <= start) {
                playing = false;
            }
            if (playing) {
                break;
            }
            current++;
        }
        // Example: offsetTop 10, lineHeight 40, wordGap 8 and row 2 playing give y = 10 + 2*48 =
        // 106, so the result is topY + 102.
        for (int position = 0; position < current; position++) {
            y += lineHeight + wordGap;
        }
        // The result moves up by half a gap so that it sits between two rows.
        return topY + y - wordGap / 2.0F;
    }

    public long getDuration() {
        return duration;
    }

    public float getBaseline() {
        return baseline;
    }

    /**
     * 按行宽与歌词时长计算单次滑动的距离，行宽未超出View宽度时为0
     */
    private float toScrollDistance(float width, float maxWidth, float duration) {
        // Rows narrower than the view do not slide.
        if (width < maxWidth) {
            return 0;
        }
        // Example: a first row 1400 wide with a duration of 5000 gives 1400*1000/14/5000 = 20 per
        // call to getSlideOffset.
        return width * 1000.0F / 14.0F / duration;
    }

    /**
     * Chooses which secondary block is drawn and counted; Origin is drawn whatever this holds.
     */
    public Language displayLanguage;

    private Paint paint;
    /**
     * drawTextWithEffect calls this to paint the gradient over the full-color row, so it must be
     * set before any draw with effects.
     */
    public CellSplitter effectDrawer;
    public DrawerMode drawerMode;

    /**
     * 歌词文字部分占用的总高度(不含上下边距)
     */
    private float textWidth;
    /**
     * 一句歌词占用的总高度(可以按视图的宽度自动换行)
     */
    private float textHeight = 0;
    /**
     * 每一行歌词占用的高度
     */
    private float lineHeight = 0;
    /**
     * 歌词的基线
     */
    private float baseline = 0;
    /**
     * 第一行歌词距歌词View顶部的距离
     */
    private float offsetTop = 0;
    /**
     * 最后一行歌词距歌词View底部的距离
     */
    private float offsetBottom = 0;
    /**
     * 歌词行顶部的纵坐标
     */
    private float topY;
    /**
     * 歌词行底部的纵坐标
     */
    private float bottomY;
    /**
     * 一句歌词拆分成行后，每两行间的间距
     */
    private float wordGap = 0;
    /**
     * 歌词换行的宽度
     */
    private float wrapWidth = 0;
    /**
     * 是否按宽度把歌词拆分成多行，默认值为false
     */
    public boolean wrapEnabled = false;
    /**
     * 歌词View的右端
     */
    private float viewRight;
    /**
     * 歌词View的宽度
     */
    private float viewWidth;
    public int paddingTop;
    public int paddingBottom;
    /**
     * 绘制文字时基线的偏移
     */
    private float ascent;
    /**
     * 歌词淡色
     */
    public int inactiveColor;
    /**
     * 歌词浓色
     */
    public int activeColor;
    /**
     * 已唱过歌词的颜色
     */
    public int passedColor;
    public boolean selected;
    public boolean visible;

    /**
     * 歌词被拆分之后的行数，即原始单个行拆分后，一行大于等于1
     */
    private int wordCount;

    /**
     * Holds Origin first, then the translation and transliteration blocks when they were given.
     */
    private List<LanguageBlock> languageBlocks = new ArrayList<LanguageBlock>(3);

    private long duration;// 本句歌词持续时间
    private long startTime;// 本句歌词的开始时间
    private long endTime;// 本句歌词的结束时间

    /**
     * Compared with the playback time in the draw methods; when it is 1 to 100 ahead, the view is
     * asked for the next line.
     */
    private long scrollTime;

}
