/*
 * Base for lyric items that holds the text units, the LyricStyle and two shared paints. The
 * constructor seeds the paints from the style. The getters re-apply colour, alpha, fake bold and
 * text size from the style on every call, so style changes take effect at the next getter call.
 * The language field picks the text size: translation and transliteration use their own size
 * unless the style reports -1, which falls back to the default size.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.item.BaseItem;

/**
 * 这是对item的封装，将语言这个概念继承
 */

public abstract class LyricItem extends BaseItem {
    /**
     * All three getters below reuse and change textPaint or strokePaint, so a returned Paint stays
     * valid only until the next getter call.
     */
    protected String[] texts;
    protected int alignment = 0;
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean highlighted = false;
    /**
     * Percent of the unit at highlightIndex already sung; KaraokeItem reads it on a scale of 0 to
     * 100.
     */
    protected int highlightPercent;
    protected int highlightIndex;
    protected Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defaults to original-language sizing until setLanguage is called.
     */
    protected Language language = Language.Origin;
    protected LyricStyle config;

    public LyricItem(Context context, String[] text, LyricStyle config) {
        super(context);
        texts = text;
        this.config = config;
        textPaint.setTextSize(config.getDefaultTextSize());
        textPaint.setColor(config.getTextColor());
        textPaint.setStyle(Paint.Style.FILL);

        strokePaint.setStyle(Paint.Style.STROKE);
        // The initial stroke width comes from the stroke offset; getStrokePaint replaces it with
        // the style's stroke width on every call.
        strokePaint.setStrokeWidth(this.config.getStrokeOffset());
        strokePaint.setFakeBoldText(true);

        Typeface typeface = config.getTypeface();
        // A null typeface is set explicitly, so both paints use the platform default.
        if (typeface != null) {
            textPaint.setTypeface(typeface);
            strokePaint.setTypeface(typeface);
        } else {
            textPaint.setTypeface(null);
            strokePaint.setTypeface(null);
        }

    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public LyricStyle getConfig() {
        return config;
    }

    protected Paint getTextPaint() {
        textPaint.setColor(config.getTextColor());
        // Alpha is applied after the colour because setColor also replaces the alpha channel.
        textPaint.setAlpha(getPaintAlpha());

        // Fake bold is set both ways because the paint is reused, so an earlier true has to be
        // cleared.
        if (config.isFakeBold()) {
            textPaint.setFakeBoldText(true);
        } else {
            textPaint.setFakeBoldText(false);
        }

        if (Language.Translation == language && config.getTranslationTextSize() != -1){
            textPaint.setTextSize(config.getTranslationTextSize());
        } else if (Language.Transliteration == language && config.getTransliterationTextSize() != -1){
            textPaint.setTextSize(config.getTransliterationTextSize());
        } else {
            textPaint.setTextSize(config.getDefaultTextSize());
        }
        return textPaint;
    }

    /**
     * Same as getTextPaint but with the secondary colour, and it changes the same textPaint instance.
     */
    protected Paint getSecondaryPaint() {
        textPaint.setColor(config.getHighlightColor());
        textPaint.setAlpha(getPaintAlpha());

        if (config.isFakeBold()) {
            textPaint.setFakeBoldText(true);
        } else {
            textPaint.setFakeBoldText(false);
        }

        if (Language.Translation == language && config.getTranslationTextSize() != -1){
            textPaint.setTextSize(config.getTranslationTextSize());
        } else if (Language.Transliteration == language && config.getTransliterationTextSize() != -1){
            textPaint.setTextSize(config.getTransliterationTextSize());
        } else {
            textPaint.setTextSize(config.getDefaultTextSize());
        }
        return textPaint;
    }

    /**
     * 获取描边画笔<br>
     * 设置描边宽度，透明度，颜色和字体大小
     *
     * @return 描边画笔
     */
    protected Paint getStrokePaint() {
        // strokePaint is created at construction, so this rebuilds it only if a subclass has
        // cleared the field.
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
        }

        if (config.isFakeBold()) {
            strokePaint.setFakeBoldText(true);
        } else {
            strokePaint.setFakeBoldText(false);
        }

        strokePaint.setStrokeWidth(config.getStrokeWidth());
        strokePaint.setColor(config.getStrokeColor());
        strokePaint.setAlpha(getPaintAlpha());

        if (Language.Translation == language && config.getTranslationTextSize() != -1){
            strokePaint.setTextSize(config.getTranslationTextSize());
        } else if (Language.Transliteration == language && config.getTransliterationTextSize() != -1){
            strokePaint.setTextSize(config.getTransliterationTextSize());
        } else {
            strokePaint.setTextSize(config.getDefaultTextSize());
        }
        return strokePaint;
    }

    private int getPaintAlpha() {
        // The item alpha scaled by the style and truncated; for example, alpha 200 with scale 0.5
        // gives 100.
        return (int) (getAlpha() * config.getAlphaScale());
    }
}
