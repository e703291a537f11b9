/*
 * Turns a timed lyric into animated per-word quads for OpenGL drawing. getLyricAnalysisRowInfo
 * splits parsed lyric data into timed rows; getLyricPositionRowInfo measures each word and renders
 * the joined row to one bitmap; getCoordInfoList maps each word's pixel span to vertex and texture
 * rectangles, which getRowInfoList wraps into screen rows for adjustCenterRowInfoList to center
 * and calcTakeEffectTimeRowInfoList to time. These row methods edit the CoordInfo objects they
 * receive in place, so each stage sees the earlier stages' changes. At draw time getCurveTypeArray
 * picks curve segments by line length and curveDeal offsets a copy of one word's coordinates by
 * progress.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.loader.LyricFileLoader;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;


public class DynamicLyricTools {

    public static String TAG = DynamicLyricTools.class.getSimpleName();

    /**
     * Divisor of the word width in getCoordInfoList: with lineTime 1, a 90-pixel word gets a
     * timeRatio of 1.
     */
    public static final int FIRST_WORD_WIDTH = 90;

    /**
     * Line-length thresholds for getCurveTypeArray: above 2000 ms gives three curve segments, from
     * 1000 up to but excluding 2000 gives two, and anything else gets null.
     */
    public static final int EFFECT_REF_SMALL_TIME = 1000;//毫秒
    public static final int EFFECT_REF_BIG_TIME = 2000;//毫秒

    public static final long ENTER_TIME = 500;//毫秒
    public static final long OUT_TIME = 500;//毫秒
    public static final long SUM_INTERVAL_TIME = 500;//毫秒

    public static final long MAX_ROW_WORD_COUNT = 12;

    public static final long TOP_DIFF = 70;
    public static final long LEFT_DIFF = 16;
    public static final long RIGHT_DIFF = 16;

    /**
     * 函数功能：得到一行歌词内部，每个区块的坐标信息
     *
     * @param surfaceWidth  [I]输入参数，得到surface的宽度
     * @param surfaceHeight [I]输入参数，得到surface的高度
     * @param totalWidth    [I]输入参数，歌词图片的总宽度
     * @param totalHeight   [I]输入参数，歌词图片的总高度
     * @param inputList     [I]输入参数，每句歌词的内部歌词区块的信息
     * @param lineTime      [I]输入参数，歌词的总共毫秒数
     */
    public static List<CoordInfo> getCoordInfoList(float surfaceWidth, float surfaceHeight, float totalWidth, float totalHeight, List<LyricPositionRowInfo.LyricPositionRowInfoInternal> inputList, float lineTime) {
        //参数检测
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || totalWidth < 0 || totalHeight < 0 || inputList == null || inputList.size() <= 0) {
            MediaEffectLog.e(TAG, "getCoordInfoList param error!");
            // Callers get null, not an empty list, for rejected input.
            return null;
        }

        //速度，屏幕坐标系是 -1， 1
        float speed = 1 / lineTime;
        // speed is 1 / lineTime, and sendDistance sums each word's timeRatio so the next quad
        // starts where the previous one ends; a lineTime of 0 makes speed infinite.
        float sendDistance = 0;

        //output
        List<CoordInfo> coordInfoList = new ArrayList<CoordInfo>();

        //1.处理坐标
        for (int i = 0; i < inputList.size(); i++) {
            LyricPositionRowInfo.LyricPositionRowInfoInternal info = inputList.get(i);
            CoordInfo coordInfo = new CoordInfo();

            float wordWidth = info.right - info.left;
            //当前歌词 界面时间占整句歌词时间的比例
            float timeRatio = wordWidth * speed / FIRST_WORD_WIDTH;

            // timeRatio is wordWidth / (90 * lineTime): with lineTime 2 and words 90 and 180
            // pixels wide, the ratios are 0.5 and 1 and sendDistance runs 0.5 then 1.5.
            sendDistance += timeRatio;

            //标准化设备坐标系
            float[] coord = new float[8];
            // Starts from the full-screen quad as x,y pairs in the order bottom-left,
            // bottom-right, top-left, top-right; the reads below depend on this order.
            coord[0] = -1;
            coord[1] = -1;
            coord[2] = 1;
            coord[3] = -1;
            coord[4] = -1;
            coord[5] = 1;
            coord[6] = 1;
            coord[7] = 1;

            //得到图片的显示坐标
            OpenGlUtils.GetSameRatioVertexCoord(surfaceWidth, surfaceHeight, wordWidth, totalHeight, coord);
            // The quad is scaled by twice timeRatio and given x = 2 * (sendDistance - timeRatio) -
            // 1, the word's starting share mapped from [0,1] to [-1,1], which is -1 and 0 for the
            // two example words.
            OpenGlUtils.ScaleVertexCoord(coord, timeRatio * 2);
            OpenGlUtils.MoveToVertexCoord(coord, (sendDistance - timeRatio) * 2 - 1, 1);

            // Left, right, top and down are read from the bottom-left, bottom-right and top-left
            // corners, which assumes the quad is axis-aligned.
            coordInfo.mVertexCoordLeft = coord[0];
            coordInfo.mVertexCoordRight = coord[2];

            coordInfo.mVertexCoordTop = coord[5];
            coordInfo.mVertexCoordDown = coord[1];

            // Texture x is the word's pixel span as a fraction of the whole row bitmap, e.g. left
            // 90 and right 270 in a 360-wide bitmap give 0.25 to 0.75; y always covers the full
            // bitmap height.
            coordInfo.mTextureCoordLeft = info.left / totalWidth;
            coordInfo.mTextureCoordRight = info.right / totalWidth;

            coordInfo.mTextureCoordTop = 1;
            coordInfo.mTextureCoordDown = 0;

            coordInfoList.add(coordInfo);
        }

        return coordInfoList;
    }

    /**
     * 函数功能：得到一行歌词内部，每个区块的坐标信息
     *
     * @param inputList [I]输入参数，经过previous处理的坐标
     * @param topMargin    [I]输入参数，top边界占比{0-100}
     * @param downMargin   [I]输入参数，down边界占比{0-100}
     * @param rowInterval  [I]输入参数，行间距 {0-100}
     */
    public static List<RowInfo> getRowInfoList(List<CoordInfo> inputList, float topMargin, float downMargin, float rowInterval) {
        //参数检测
        if (inputList == null || inputList.size() <= 0 || topMargin < 0 || downMargin < 0 || rowInterval < 0) {
            MediaEffectLog.e(TAG, "getRowInfoList param error!");
            return null;
        }

        List<RowInfo> rowInfoList = new ArrayList<RowInfo>();


        //处理坐标标准化
        topMargin = topMargin * 0.01f;
        // Percentages become fractions in a [0,1] space with y up; below, topMargin serves as each
        // row's left x and downMargin as the gap kept free on the right.
        downMargin = downMargin * 0.01f;
        rowInterval = rowInterval * 0.01f;

        //下边坐标从最下开始
        float curLineStartCoordTop = 1 - rowInterval;
        // The first row's top sits rowInterval below the top edge, e.g. 5 gives 0.95, and its
        // cursor starts at the left margin.
        float curLineStartCoordLeft = topMargin;

        // Row height comes from the first word only: with input from getCoordInfoList the texture
        // top is 1, so a vertex bottom of -0.2 gives 1.2, and each row then drops textHeight / 2 =
        // 0.6 in [0,1] space.
        float textHeight = inputList.get(0).mTextureCoordTop - inputList.get(0).mVertexCoordDown;

        int listSize = inputList.size();

        int rowIndex = 0;

        // Row 0 exists before any word is placed, so it stays empty when the first word alone
        // crosses the right limit and wraps.
        RowInfo rowInfo = new RowInfo();
        rowInfo.mCoordInfoList = new ArrayList<CoordInfo>();
        rowInfo.mRowIndex = rowIndex;
        rowInfoList.add(rowInfo);

        //1.处理坐标
        for (int i = 0; i < listSize; i++) {
            CoordInfo coordInfo = inputList.get(i);
            float vertexLeft = coordInfo.mVertexCoordLeft;
            float vertexRight = coordInfo.mVertexCoordRight;
            float vertexTop = coordInfo.mVertexCoordTop;
            float vertexDown = coordInfo.mVertexCoordDown;

            // Halving turns the NDC width into a width in [0,1] space.
            float vertexWidth = (vertexRight - vertexLeft) / 2;

            float nextLineStartCoordLeft = curLineStartCoordLeft + vertexWidth;
            float nextLineStartCoordTop = curLineStartCoordTop - textHeight / 2;

            // A word that would cross 1 - downMargin starts a new row at the left margin one row
            // height lower; a word wider than the whole row still goes alone on its row and
            // overflows. With margins 10 and 10 the row runs 0.1 to 0.9, so after two words of 0.3
            // a third one, which would end at 1.0, wraps.
            if (nextLineStartCoordLeft > 1 - downMargin) {
                //重新开始一行
                nextLineStartCoordLeft = topMargin + vertexWidth;
                curLineStartCoordLeft = topMargin;
                curLineStartCoordTop = nextLineStartCoordTop;
                nextLineStartCoordTop = curLineStartCoordTop - textHeight / 2;

                rowIndex++;

                //初始化下一个列
                rowInfo = new RowInfo();
                rowInfo.mCoordInfoList = new ArrayList<CoordInfo>();
                rowInfo.mRowIndex = rowIndex;
                rowInfoList.add(rowInfo);
            }

            //处理相同坐标系
            coordInfo.mVertexCoordLeft = curLineStartCoordLeft * 2 - 1;
            // Converts back to NDC with x * 2 - 1, e.g. 0.1 to 0.4 becomes -0.8 to -0.2.
            coordInfo.mVertexCoordRight = nextLineStartCoordLeft * 2 - 1;
            coordInfo.mVertexCoordTop = curLineStartCoordTop * 2 - 1;
            coordInfo.mVertexCoordDown = nextLineStartCoordTop * 2 - 1;

            curLineStartCoordLeft = nextLineStartCoordLeft;

            // The input objects themselves go into the rows, so inputList and the returned rows
            // hold the same rewritten CoordInfo instances.
            rowInfo.mCoordInfoList.add(coordInfo);
        }

        // The last word sits in the lowest row, so its bottom is the lowest point of the whole
        // layout.
        float lastCoordDown = inputList.get(listSize - 1).mVertexCoordDown;

        if (lastCoordDown < -1) {
            // Never negative here, because lastCoordDown is below -1.
            float dcrease = -1 - lastCoordDown;

            //debug 过滤出现负值
            float newCoordDown = inputList.get(0).mVertexCoordTop + dcrease;

            // Everything moves up only if the first word's top stays within 1 after the shift: a
            // bottom at -1.3 gives 0.3, and a first top of 0.6 becomes 0.9, so every word rises by
            // 0.3; otherwise nothing moves.
            if (newCoordDown <= 1) {
                for (int i = 0; i < listSize; i++) {
                    CoordInfo coordInfo = inputList.get(i);
                    coordInfo.mVertexCoordTop = coordInfo.mVertexCoordTop + dcrease;
                    coordInfo.mVertexCoordDown = coordInfo.mVertexCoordDown + dcrease;
                }
            }
        }

        return rowInfoList;
    }

    /**
     * 函数功能：调整rowInfoList居中
     *
     * @param inputList [I]输入参数，行信息列表
     */
    public static void adjustCenterRowInfoList(List<RowInfo> inputList) {
        //参数检测
        if (inputList == null || inputList.size() <= 0) {
            MediaEffectLog.e(TAG, "adjustCenterRowInfoList param error!");
            return;
        }

        for (int i = 0; i < inputList.size(); i++) {
            RowInfo rowInfo = inputList.get(i);
            // Null or empty rows are skipped, such as an empty row 0 left by getRowInfoList.
            if (rowInfo != null && rowInfo.mCoordInfoList != null && rowInfo.mCoordInfoList.size() > 0) {
                int rowSize = rowInfo.mCoordInfoList.size();
                List<CoordInfo> curRowList = rowInfo.mCoordInfoList;

                // firstIndex is the row's left gap and lastIndex its right gap in [0,1] space,
                // taken from the first word's left and the last word's right.
                float firstIndex = (1 + curRowList.get(0).mVertexCoordLeft) / 2;
                float lastIndex = 1 - ((1 + curRowList.get(rowSize - 1).mVertexCoordRight) / 2);

                float centerIndex = (firstIndex + lastIndex) / 2;

                //移动坐标
                for (int j = 0; j < rowSize; j++) {
                    CoordInfo coordInfo = curRowList.get(j);
                    // Both edges move by the same amount, lastIndex - firstIndex in NDC, which
                    // evens out the gaps: a row spanning 0.1 to 0.7 has gaps 0.1 and 0.3 and
                    // centerIndex 0.2, so it shifts by 0.2 in NDC to span 0.2 to 0.8.
                    coordInfo.mVertexCoordLeft = coordInfo.mVertexCoordLeft + (centerIndex - firstIndex) * 2;
                    coordInfo.mVertexCoordRight = coordInfo.mVertexCoordRight + (lastIndex - centerIndex) * 2;
                }
            }
        }
    }

    /**
     * 函数功能：rowInfoList生效时间
     *
     * @param inputList  [I]输入参数，行信息列表
     * @param startTime  [I]输入参数，歌角开始时间
     * @param endTime    [I]输入参数，歌词结束时间
     * @param diffTime   [I]输入参数，歌词结束时间差
     * @param actionName [I]输入参数，生效效果名称
     */
    public static void calcTakeEffectTimeRowInfoList(List<RowInfo> inputList, long startTime, long endTime, long diffTime, int actionName) {
        //参数检测
        if (inputList == null || inputList.size() <= 0 || startTime < 0 || endTime < 0 || startTime >= endTime || diffTime < 0) {
            // Rejected input leaves every time unchanged; endTime must be strictly after
            // startTime.
            MediaEffectLog.e(TAG, "calcTakeEffectTimeRowInfoList param error!");
            return;
        }

        // Effect numbers other than 0 to 3 leave every word's times unchanged.
        switch (actionName) {
            case 1:
                //获得最大行
                int rowMaxCount = 0;

                // The word count of the fullest row sets the step, so word j gets the same delay
                // in every row.
                for (int i = 0; i < inputList.size(); i++) {
                    if (inputList.get(i).mCoordInfoList != null && inputList.get(i).mCoordInfoList.size() > rowMaxCount) {
                        rowMaxCount = inputList.get(i).mCoordInfoList.size();
                    }
                }

                for (int i = 0; i < inputList.size(); i++) {
                    RowInfo rowInfo = inputList.get(i);
                    if (rowInfo != null && rowInfo.mCoordInfoList != null && rowInfo.mCoordInfoList.size() > 0) {
                        int rowSize = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> curRowList = rowInfo.mCoordInfoList;

                        for (int j = 0; j < rowSize; j++) {
                            CoordInfo coordInfo = curRowList.get(j);
                            // Both ends shift by j steps of diffTime / rowMaxCount in long
                            // division, e.g. diffTime 500 and 3 words give 166 ms: +0, +166, +332.
                            // rowMaxCount is 0 only when no row has words, and then this loop
                            // never runs.
                            coordInfo.mStartTime = startTime + (diffTime / rowMaxCount) * j;//当前词的开始时间
                            coordInfo.mEndTime = endTime + (diffTime / rowMaxCount) * j;
                        }
                    }
                }
                break;
            // Effects 0 and 3 give every word the whole line's window with no stagger.
            case 0:
                for (int i = 0; i < inputList.size(); i++) {
                    RowInfo rowInfo = inputList.get(i);
                    if (rowInfo != null && rowInfo.mCoordInfoList != null && rowInfo.mCoordInfoList.size() > 0) {
                        int rowSize = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> curRowList = rowInfo.mCoordInfoList;

                        for (int j = 0; j < rowSize; j++) {
                            CoordInfo coordInfo = curRowList.get(j);
                            coordInfo.mStartTime = startTime;
                            coordInfo.mEndTime = endTime;
                        }
                    }
                }
                break;
            case 2:
                int tempCount = 0;
                for (int i = 0; i < inputList.size(); i++) {
                    if (inputList.get(i).mCoordInfoList != null && inputList.get(i).mCoordInfoList.size() > tempCount) {
                        tempCount = inputList.get(i).mCoordInfoList.size();
                    }
                }

                for (int i = 0; i < inputList.size(); i++) {
                    RowInfo rowInfo = inputList.get(i);
                    if (rowInfo != null && rowInfo.mCoordInfoList != null && rowInfo.mCoordInfoList.size() > 0) {
                        int rowSize = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> curRowList = rowInfo.mCoordInfoList;

                        int indexStart = 0;
                        int indexEnd = rowSize - 1;

                        //从两端向中间，对称位置的词使用相同时间
                        int j = 0;
                        // Words are paired from both ends toward the middle and pair j is delayed
                        // by j steps: with 5 words, a fullest row of 5 and diffTime 500, words 0
                        // and 4 get +0, words 1 and 3 get +100 and the middle word gets +200.
                        while (indexStart <= indexEnd) {
                            CoordInfo coordInfoStart = curRowList.get(indexStart);
                            CoordInfo coordInfoEnd = curRowList.get(indexEnd);
                            coordInfoStart.mStartTime = startTime + (diffTime / tempCount) * j;//当前词的开始时间
                            coordInfoStart.mEndTime = endTime + (diffTime / tempCount) * j;

                            coordInfoEnd.mStartTime = startTime + (diffTime / tempCount) * j;//当前词的开始时间
                            coordInfoEnd.mEndTime = endTime + (diffTime / tempCount) * j;
                            indexStart++;
                            indexEnd--;
                            j++;
                        }

                    }
                }

                break;
            case 3:
                for (int i = 0; i < inputList.size(); i++) {
                    RowInfo rowInfo = inputList.get(i);
                    if (rowInfo != null && rowInfo.mCoordInfoList != null && rowInfo.mCoordInfoList.size() > 0) {
                        int rowSize = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> curRowList = rowInfo.mCoordInfoList;

                        for (int j = 0; j < rowSize; j++) {
                            CoordInfo coordInfo = curRowList.get(j);
                            coordInfo.mStartTime = startTime;
                            coordInfo.mEndTime = endTime;
                        }
                    }
                }
                break;
        }
    }

    /**
     * 函数功能：得到字符串的像素大小
     *
     * @param str  [I]输入参数，字符串
     * @param context [I]输入参数，上下文件
     * @param location [O]输出，像素位置
     */
    public static void getStringLocation(String str, Context context, float[] location) {
        //只有字符串
        TextView tv = new TextView(context);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        tv.setText(str);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        tv.measure(w, h);

        // The width comes from the TextView's bold paint and goes to location[0], so location
        // needs at least one element.
        location[0] = tv.getPaint().measureText(str);
    }

    /**
     * 函数功能：得到字符串的像素大小
     *
     * @param str  [I]输入参数，字符串
     * @param context [I]输入参数，上下文件
     * @return bitmap
     */
    public static Bitmap convertString2Bitmap(String str, Context context) {
        //只有字符串
        TextView tv = new TextView(context);
        Paint p = tv.getPaint();
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        tv.setText(str);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        tv.measure(w, h);

        // The view is laid out at its unconstrained natural size before the drawing cache is
        // built, giving bold black text sized to the string.
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.setDrawingCacheEnabled(true);
        tv.buildDrawingCache();

        // The result is the TextView's drawing cache bitmap and may be null.
        return tv.getDrawingCache();
    }

    /**
     * 函数功能：得到字符串的像素大小
     *
     * @param str  [I]输入参数，字符串
     */
    public static void getStringLocation(String str, float[] location) {
        // Uses the same 40-pixel, left-aligned, anti-aliased Paint settings as
        // convertString2Bitmap(String), so word widths are measured at the scale of the row bitmap
        // that method draws.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 1, 设置画笔。 抗锯齿
        paint.setColor(Color.WHITE);// 2， 画笔颜色。
        paint.setStrokeWidth(8); // 3， 画笔宽度
        paint.setTextSize(40); // 4， 字体大小
        paint.setTextAlign(Paint.Align.LEFT);// 5， 文字左对齐

        Rect bounds = new Rect();

        float measuredTextWidth = paint.measureText(str); // 得到文案的显示宽度。给下面的创建bitmap使用。

        location[0] = measuredTextWidth;
    }

    /**
     * 函数功能：得到字符串的像素大小
     *
     * @param str  [I]输入参数，字符串
     */
    public static Bitmap convertString2Bitmap(String str) {
        try {

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);    // 1, 设置画笔。 抗锯齿
            p.setColor(Color.WHITE);// 2， 画笔颜色。
            p.setStrokeWidth(8); // 3， 画笔宽度
            p.setTextSize(40); // 4， 字体大小
            p.setTextAlign(Paint.Align.LEFT);// 5， 文字左对齐

            Rect bounds = new Rect();
            p.getTextBounds(str, 0, str.length(), bounds);

            float measuredTextWidth = p.measureText(str); // 得到文案的显示宽度。给下面的创建bitmap使用。
            // Width is the advance width, but height is the ink bounds of this particular text,
            // not the font's line height.
            float measuredTextHeight = bounds.height();

            Paint.FontMetrics fontMetrics = p.getFontMetrics();

            // 去掉下面的距离。
            float left = 0 ;
            // Baseline y that centers the font's line box, from its top to bottom metrics, on the
            // bitmap's middle at measuredTextHeight / 2.
            float top = measuredTextHeight/2 + ((fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom);

            // Bitmap.createBitmap throws for a width or height of 0, e.g. an empty string, and the
            // catch turns that into a null return.
            Bitmap tempBitmap = Bitmap.createBitmap((int)measuredTextWidth, (int)measuredTextHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);

            canvas.drawText(str, left, top, p);

            return tempBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 函数功能：得到歌词解析
     *
     * @param lyric  [I]输入参数，歌词
     */
    public static List<DynamicLyricParamNode> getLyricAnalysisRowInfo(String lyric) {
        if (lyric == null) {
            // Null input gives null rather than a list.
            return null;
        }

        // A lyric the loader cannot parse leaves lyricData unset, and no rows are returned then.
        LyricLoadResult loadResult = new LyricFileLoader().load(lyric);
        if (loadResult.lyricData == null) {
            return new ArrayList<DynamicLyricParamNode>();
        }
        String[][] data = loadResult.lyricData.getWords();
        long[] rowStartTimes = loadResult.lyricData.getRowStartTimes();
        long[] rowDurations = loadResult.lyricData.getRowDurations();

        List<DynamicLyricParamNode> nodeList = new ArrayList<DynamicLyricParamNode>();

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                DynamicLyricParamNode node = new DynamicLyricParamNode();
                node.row = data[i];
                // Each row ends where the next one starts, and only the last row uses its own
                // duration: starts 0, 3000, 5200 with a last duration of 1800 give windows 0-3000,
                // 3000-5200 and 5200-7000.
                if (data.length - 1 == i) {//最后一句
                    node.startTime = rowStartTimes[i];
                    node.endTime = rowStartTimes[i] + rowDurations[i];
                } else {
                    node.startTime = rowStartTimes[i];
                    node.endTime = rowStartTimes[i + 1];
                }

                //过滤
                if (node.endTime > node.startTime) {
                    // Rows whose successor starts at the same time or earlier are dropped, as is a
                    // last row with zero or negative duration.
                    nodeList.add(node);
                }
            }
        }

        return nodeList;
    }

    /**
     * 函数功能：得到一句歌词中每个字的位置信息
     *
     * @param node  [I]输入参数，歌词
     */
    public static LyricPositionRowInfo getLyricPositionRowInfo(DynamicLyricParamNode node) {

        // startTime may be 0 but endTime must be positive and the row needs at least one word;
        // endTime is not compared with startTime.
        if (node == null || node.startTime < 0 || node.endTime <= 0 || node.row == null || node.row.length <= 0) {
            MediaEffectLog.e(TAG, "getLyricPositionRowInfo param error!");
            return null;
        }

        //输出内容
        LyricPositionRowInfo postionRowInfo = new LyricPositionRowInfo();

        postionRowInfo.mLyricPositionRowInfoInternalList = new ArrayList<LyricPositionRowInfo.LyricPositionRowInfoInternal>();

        //每一句歌词的内容
        float widthSum = 0;
        float lastWidthSum = 0;

        float[] location = new float[1];

        String sum = new String();

        for (int i = 0; i < node.row.length; i++) {
            LyricPositionRowInfo.LyricPositionRowInfoInternal internal = new LyricPositionRowInfo.LyricPositionRowInfoInternal();
            sum += node.row[i];

            getStringLocation(node.row[i], location);

            widthSum += location[0];

            // Edges are the running width total cut to int, so neighbouring words share an edge
            // with no gap: widths 30.6 and 41.2 give spans 0-30 and 30-71.
            internal.left = (int) lastWidthSum;
            internal.right = (int) widthSum;

            postionRowInfo.mLyricPositionRowInfoInternalList.add(internal);

            lastWidthSum = widthSum;
        }

        // The bitmap is drawn from the joined row and is null if drawing fails, for example when
        // every word is an empty string.
        postionRowInfo.mBitmap = convertString2Bitmap(sum);

        return postionRowInfo;
    }

    /**
     * 函数功能：得到动画曲线类型列表
     *
     * @param lineDurationTime 歌词毫秒数
     * @param actionName       动画效果
     */
    public static List<CurveType> getCurveTypeArray(float lineDurationTime, int actionName) {
        switch (actionName) {
            case 2: {

                // Segments are curve number and coefficient pairs in the order curveDeal sums
                // them: over 2000 ms, curve 3 with coefficient 1, a -1 hold with coefficient 0,
                // then curve 4 with coefficient -1.
                if (lineDurationTime > EFFECT_REF_BIG_TIME) {
                    List<CurveType> list = new ArrayList<CurveType>();

                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = 1.0f;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0.0f;

                    CurveType curveType3 = new CurveType();
                    curveType3.curveType = 4;
                    curveType3.coefficient = -1.0f;

                    list.add(curveType1);
                    list.add(curveType2);
                    list.add(curveType3);
                    return list;
                } else if (lineDurationTime >= EFFECT_REF_SMALL_TIME && lineDurationTime < EFFECT_REF_BIG_TIME) {
                    // From 1000 up to but excluding 2000 ms the final curve 4 segment is dropped;
                    // exactly 2000 ms and anything under 1000 ms fall through to null, as do
                    // effect numbers other than 1 and 2.
                    List<CurveType> list = new ArrayList<CurveType>();

                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = 1.0f;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0.0f;

                    list.add(curveType1);
                    list.add(curveType2);
                    return list;
                }

                break;
            }
            case 1: {
                // Same segments as effect 2, except that the first curve's coefficient is -1
                // instead of 1.
                if (lineDurationTime > EFFECT_REF_BIG_TIME) {
                    List<CurveType> list = new ArrayList<CurveType>();

                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = -1.0f;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0.0f;

                    CurveType curveType3 = new CurveType();
                    curveType3.curveType = 4;
                    curveType3.coefficient = -1.0f;

                    list.add(curveType1);
                    list.add(curveType2);
                    list.add(curveType3);
                    return list;
                } else if (lineDurationTime >= EFFECT_REF_SMALL_TIME && lineDurationTime < EFFECT_REF_BIG_TIME) {
                    List<CurveType> list = new ArrayList<CurveType>();

                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = -1.0f;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0.0f;

                    list.add(curveType1);
                    list.add(curveType2);
                    return list;
                }
                break;
            }
            default:
                break;
        }

        return null;
    }

    /**
     * 函数功能：将字符数组转化为字符串
     *
     * @param list 字符串数组
     */
    public static String rowToString(String[] list) {
        // A null or empty array gives an empty string; a null element is appended as the text
        // null.
        String sum = "";
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                sum += list[i];
            }
        }

        return sum;
    }

    /**
     * 函数功能：根据动画进度计算坐标偏移
     *
     * @param coordInfo 坐标
     * @param posIndex 当前在列表中的位置
     * @param size     list 总个数
     */
    public static CoordInfo curveDeal(CoordInfo coordInfo, int posIndex, int size, List<CurveType> curveTypeList, float percent, int curveAction, int actionName) {

        float diffHeight = 0;

        // Works on a copy, so the stored coordinates keep their layout and each frame starts from
        // them.
        CoordInfo coord = new CoordInfo();

        coord.copyValueFrom(coordInfo);

        switch (actionName) {
            case 2:
                // Effect 2 turns progress into a spread amount: curve 3 gives 1 minus its curve
                // value, the -1 hold gives 0, curve 4 gives its curve value, and any other
                // curveAction uses percent as given.
                if (3 == curveAction) {
                    percent = 1 - OpenGlUtils.GetCurve(3, percent);
                } else if (-1 == curveAction) {
                    percent = 0;
                } else if (4 == curveAction) {
                    percent = OpenGlUtils.GetCurve(4, percent);
                }

                int sum  = size / 2;
                int diff = Math.abs(sum - posIndex);

                int direction = 0;
                // Words left of size / 2 move left and the rest right, and the middle word of an
                // odd row stays fixed: size 5 gives words 0 to 4 factors -2, -1, 0, +1, +2, and
                // size 4 gives -2, -1, 0, +1, so in an even row the word at size / 2 does not
                // move.
                if (size % 2 == 0 ) {
                    //偶数
                    if (posIndex >= sum) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                } else {
                    //奇数
                    if (posIndex >= sum) {
                        if (posIndex == sum) {
                            direction = 0;
                        } else {
                            direction = 1;
                        }
                    } else {
                        direction = -1;
                    }
                }

                // Both x edges shift by 0.1 NDC per step from the middle, scaled by the spread
                // amount, so words slide apart without changing width.
                diffHeight = 0.1f * percent * direction * diff;

                coord.mVertexCoordLeft += diffHeight;
                coord.mVertexCoordRight += diffHeight;

                break;
            case 1:
                if (curveTypeList != null) {
                    float sumHeight = 0;

                    for (int i = 0; i < curveTypeList.size(); i++) {
                        CurveType curveType = curveTypeList.get(i);

                        // Segments before the one matching curveAction add their end value, curve
                        // at progress 1 times coefficient times 0.075, so motion continues from
                        // where the earlier segments ended; the matching segment adds its value at
                        // percent. With no list or no match the offset stays 0.
                        if (curveAction == curveType.curveType) {
                            diffHeight = sumHeight + curveType.coefficient * OpenGlUtils.GetCurve(curveAction, percent) * 0.075f;
                            break;
                        } else {
                            sumHeight = sumHeight + curveType.coefficient * OpenGlUtils.GetCurve(curveType.curveType, 1) * 0.075f;
                        }
                    }
                }

                //实际只使用了Y轴坐标处理
                coord.mVertexCoordTop = coord.mVertexCoordTop + diffHeight;
                // The same offset moves both y edges, keeping the word's height.
                coord.mVertexCoordDown = coord.mVertexCoordDown + diffHeight;

                break;
            // Other effects return the unchanged copy.
            default:
                break;
        }

        return coord;
    }
}
