/*
 * Shows text either collapsed to a line limit, with an ellipsis and a clickable expand hint, or in
 * full with a clickable shrink hint, and flips between the two when the hint is tapped. setText
 * only records the full text and buffer type and posts the rebuild. getNewTextByConfig lays the
 * full text out at the available width to decide whether and where to cut, and setTextInternal
 * passes the result to the parent's setText. initState holds the current mode (0 collapsed, 1
 * expanded), and toggleExpanded flips it before rebuilding.
 */
package com.zaltatro.uilib.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.uilib.UiLibResource.string;
import com.zaltatro.uilib.UiLibResource.styleable;
import com.zaltatro.uilib.widget.textview.span.ToggleClickSpan;

/**
 * 可展开或收起的TextView，超过指定行数时在末尾显示展开/收起提示
 */
public class KGUIExpandableTextView extends KGUISpanTextView {

    /**
     * The untruncated text from the last setText call; every rebuild starts from this, never from
     * the displayed text.
     */
    private CharSequence fullText;

    private TextPaint textPaint;
    /**
     * Starts as the view's own layout on each rebuild, then is replaced by a DynamicLayout of
     * fullText whose line offsets decide the cut.
     */
    private Layout cachedLayout;

    /**
     * One span instance serves both hints; it is attached to whichever hint is currently appended.
     */
    private ToggleClickSpan toggleSpan;
    private String toExpandHint;
    private String toShrinkHint;
    private String ellipsisHint;
    private String gapToExpandHint = " ";
    private String gapToShrinkHint = " ";
    private boolean toExpandHintShow = true;
    private boolean toShrinkHintShow = true;
    private int maxLinesOnShrink = 3;
    /**
     * 0 builds the collapsed form and 1 the expanded form; any other value shows fullText
     * unchanged, and toggling leaves it as is.
     */
    private int initState = 0;
    private boolean enableToggle = true;
    private TextView.BufferType bufferType = TextView.BufferType.NORMAL;

    private int measuredLineCount = -1;
    /**
     * Text width in pixels, kept across rebuilds, so once positive it is reused whenever the view
     * has no layout yet.
     */
    private int layoutWidth = 0;

    public KGUIExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        setupToggle();
    }

    public KGUIExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable.KGUIExpandableTextView);
        if (typedArray == null) {
            return;
        }
        // Only attributes actually present in the XML are visited, so the field initializers stay
        // in effect for the others.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            if (attr == styleable.KGUIExpandableTextView_kgui_MaxLinesOnShrink) {
                maxLinesOnShrink = typedArray.getInteger(attr, 3);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_EllipsisHint) {
                ellipsisHint = typedArray.getString(attr);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_ToExpandHint) {
                toExpandHint = typedArray.getString(attr);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_ToShrinkHint) {
                toShrinkHint = typedArray.getString(attr);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_ToExpandHintShow) {
                toExpandHintShow = typedArray.getBoolean(attr, true);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_ToShrinkHintShow) {
                toShrinkHintShow = typedArray.getBoolean(attr, true);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_EnableToggle) {
                enableToggle = typedArray.getBoolean(attr, true);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_InitState) {
                initState = typedArray.getInteger(attr, 0);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_GapToExpandHint) {
                gapToExpandHint = typedArray.getString(attr);
            } else if (attr == styleable.KGUIExpandableTextView_kgui_GapToShrinkHint) {
                gapToShrinkHint = typedArray.getString(attr);
            }
        }
        typedArray.recycle();
    }

    /**
     * Must run after readAttributes, because it only fills in the ellipsis and hint strings that
     * attributes left empty. A tap on the hint toggles only while enableToggle is true.
     */
    private void setupToggle() {
        // 点击提示文字时切换展开/收起
        toggleSpan = new ToggleClickSpan(normalTextColor, pressedTextColor, normalBackgroundColor, pressedBackgroundColor) {
            @Override
            public void onSpanClick(View widget) {
                if (enableToggle) {
                    toggleExpanded();
                }
            }
        };

        initSpanClick();
        if (TextUtils.isEmpty(ellipsisHint)) {
            ellipsisHint = getResources().getString(string.kgui_ellisize_suffix);
        }
        if (TextUtils.isEmpty(toExpandHint)) {
            toExpandHint = getResources().getString(string.kgui_ellisize_all);
        }
        if (TextUtils.isEmpty(toShrinkHint)) {
            toShrinkHint = getResources().getString(string.kgui_ellisize_ellisize);
        }
    }

    /**
     * Builds the text for the current mode without touching the view. If no width is known yet (no
     * layout, no earlier width, and getWidth() is 0), fullText is returned untouched.
     */
    private CharSequence getNewTextByConfig() {
        if (TextUtils.isEmpty(fullText)) {
            return fullText;
        }

        cachedLayout = getLayout();

        if (cachedLayout != null) {
            layoutWidth = cachedLayout.getWidth();
        }
        if (layoutWidth <= 0) {
            if (getWidth() == 0) {
                return fullText;
            } else {
                layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }

        textPaint = getPaint();
        measuredLineCount = -1;

        switch (initState) {
            case 0:
                // Lays out the full text at the available width with multiplier 1 and no extra
                // spacing, to count lines independently of what is displayed now.
                cachedLayout = new DynamicLayout(
                        fullText, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                measuredLineCount = cachedLayout.getLineCount();

                if (measuredLineCount <= maxLinesOnShrink) {
                    // no need to shrink
                    return fullText;
                } else {
                    // Offsets of the last line that stays visible; the index is maxLinesOnShrink -
                    // 1 because line indexes start at 0.
                    int specialLineEnd = getValidLayout().getLineEnd(maxLinesOnShrink - 1);
                    int specialLineStart = getValidLayout().getLineStart(maxLinesOnShrink - 1);

                    final int expandHintFlag = toExpandHintShow ? 1 : 0; // 显示展开提示时为1，否则为0
                    // First guess at the cut, removing as many characters as the ellipsis, gap and
                    // hint contain: line end 120 with a 3-char ellipsis, 4-char hint and 1-char
                    // gap gives 112. If that lands at or before the line start, the whole line is
                    // kept and the pixel loops below correct it.
                    int endPos = specialLineEnd
                            - lengthOf(ellipsisHint)
                            - expandHintFlag * (lengthOf(toExpandHint) + lengthOf(gapToExpandHint));
                    final int lineTextEnd = endPos > specialLineStart ? endPos : specialLineEnd;

                    int space = getValidLayout().getWidth()
                            - (int) (textPaint.measureText(
                            fullText.subSequence(specialLineStart, lineTextEnd).toString()) + 0.5);

                    float ellipsisHintWidth = textPaint.measureText(
                            nullToEmpty(ellipsisHint) + (toExpandHintShow ? nullToEmpty(toExpandHint) + nullToEmpty(gapToExpandHint) : ""));

                    if (space > ellipsisHintWidth) {
                        int shiftPos = 0;
                        // Enough room left: adds characters one at a time until they plus the hint
                        // no longer fit, or the text ends. With 100 px free, a 40 px hint and 15
                        // px characters, counts 1 to 3 fit (85 px), count 4 reaches 100 px and
                        // stops, and the minus 2 below keeps lineTextEnd + 2, one character fewer
                        // than fit.
                        for (int vshift = 0; space > vshift + ellipsisHintWidth; ) {
                            ++shiftPos;
                            if ((lineTextEnd + shiftPos) > fullText.length()) {
                                break;
                            }
                            vshift = (int) (textPaint.measureText(
                                    fullText.subSequence(lineTextEnd, lineTextEnd + shiftPos).toString()) + 0.5);
                        }

                        endPos = lineTextEnd + (shiftPos - 2);
                    } else {
                        int shiftPos = 0;
                        // Too little room: removes characters from the line end until the freed
                        // width plus the remaining space covers the hint, stopping at the line
                        // start. With 20 px free, a 40 px hint and 15 px characters, removing 1
                        // gives 35 px and removing 2 gives 50 px, so endPos is lineTextEnd - 2.
                        for (int vshift = 0; vshift + space < ellipsisHintWidth; ) {
                            --shiftPos;
                            if ((lineTextEnd + shiftPos) <= specialLineStart) {
                                break;
                            }
                            vshift = (int) (textPaint.measureText(
                                    fullText.subSequence(lineTextEnd + shiftPos, lineTextEnd).toString()) + 0.5);
                        }

                        endPos = lineTextEnd + shiftPos;
                    }

                    // Trailing line breaks are stripped so the ellipsis follows the last visible
                    // character instead of starting a new line.
                    CharSequence subText = trimTrailingNewlines(fullText.subSequence(0, endPos));

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(subText)
                            .append(ellipsisHint);

                    // The span covers only the hint characters at the very end, not the gap, so
                    // only the hint itself is clickable.
                    if (toExpandHintShow) {
                        spannableStringBuilder
                                .append(nullToEmpty(gapToExpandHint) + nullToEmpty(toExpandHint))
                                .setSpan(toggleSpan, spannableStringBuilder.length() - lengthOf(toExpandHint), spannableStringBuilder.length(),
                                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    return spannableStringBuilder;
                }

            case 1:
                // With the shrink hint hidden, the expanded text has no link back and is shown as
                // is.
                if (!toShrinkHintShow) {
                    return fullText;
                }
                cachedLayout = new DynamicLayout(
                        fullText, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

                measuredLineCount = cachedLayout.getLineCount();

                // Text that fits within the collapsed line limit needs no shrink hint either.
                if (measuredLineCount <= maxLinesOnShrink) {
                    // no need to shrink
                    return fullText;
                } else {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText)
                            .append(gapToShrinkHint)
                            .append(toShrinkHint);
                    spannableStringBuilder.setSpan(toggleSpan, spannableStringBuilder.length() - lengthOf(toShrinkHint), spannableStringBuilder.length(),
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return spannableStringBuilder;
                }
        }
        return fullText;
    }

    /**
     * Repeats until no trailing newline remains; an input made only of newlines becomes empty.
     */
    private CharSequence trimTrailingNewlines(CharSequence subText) {
        while (subText.toString().endsWith("\n")) {
            subText = subText.subSequence(0, subText.length() - 1);
        }
        return subText;
    }

    private Layout getValidLayout() {
        // Prefers the layout cached by getNewTextByConfig and falls back to the view's own.
        return cachedLayout != null ? cachedLayout : getLayout();
    }

    private void toggleExpanded() {
        switch (initState) {
            case 0:
                initState = 1;
                break;
            case 1:
                initState = 0;
                break;
        }
        // Rebuilds synchronously with the stored buffer type, unlike setText, which posts the
        // work.
        setTextInternal(getNewTextByConfig(), bufferType);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        fullText = text;
        bufferType = type;
        // The rebuild is posted to run later on the UI thread, giving layout a chance to supply a
        // width; until then the previous text stays on screen. Each posted rebuild reads fullText
        // when it runs, so all of them render the latest text.
        post(new Runnable() {
            @Override
            public void run() {
                setTextInternal(getNewTextByConfig(), type);
            }
        });
    }

    private void setTextInternal(CharSequence text, BufferType type) {
        // Calls the parent's setText directly, so generated text is neither stored as fullText nor
        // posted again.
        super.setText(text, type);
    }


    /**
     * Null-safe length for the offset arithmetic; a null hint counts as 0 characters.
     */
    private int lengthOf(String string) {
        return string == null ? 0 : string.length();
    }

    private String nullToEmpty(String string) {
        return string == null ? "" : string;
    }
}
