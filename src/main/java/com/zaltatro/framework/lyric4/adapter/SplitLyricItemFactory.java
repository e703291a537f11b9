/*
 * Builds one lyric item per line from a LyricData, in the same way as LyricItemFactory but with
 * the Alt item classes. It also applies the shadow radius to every leaf item and may split a
 * single translation string into several lines. getCount returns the length of the words array (0
 * when null) for every lyric type, including type 3. createItem picks the item from the lyric type
 * and the style's language and karaoke flags, and stacks a second line inside a CompositeLyricItem
 * for translation or transliteration. It then applies alignment and half the line gap as top and
 * bottom margin.
 */
package com.zaltatro.framework.lyric4.adapter;

import android.content.Context;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.item.CompositeLyricItem;
import com.zaltatro.framework.lyric4.item.LyricItem;
import com.zaltatro.framework.lyric4.view.DoubleLyricItemAlt;
import com.zaltatro.framework.lyric4.view.LineLyricItemAlt;
import com.zaltatro.framework.lyric4.view.MultiTranslationLyricItem;
import com.zaltatro.framework.lyric4.view.WordLyricItemAlt;
import com.zaltatro.framework.lyric4.util.LyricTextSplitter;

public class SplitLyricItemFactory implements LineAdapter<String[]> {
    private Context context;
    private LyricStyle config;
    private LyricData lyricData;

    public SplitLyricItemFactory(Context context, LyricData lyricData, LyricStyle config) {
        this.context = context;
        this.lyricData = lyricData;
        this.config = config;
    }

    @Override
    public int getCount() {
        // There is no special case for type 3 here: each words entry yields its own item.
        return this.lyricData.getWords() == null ? 0 : this.lyricData.getWords().length;
    }

    @Override
    public LyricItem createItem(int lineIndex) {
        LyricItem item = null;
        // Typed as MultiTranslationLyricItem so it can hold either WordLyricItemAlt or
        // LineLyricItemAlt, letting both get the same follow-up setup.
        MultiTranslationLyricItem lineLyricItem = null;
        if (this.lyricData.getLyricType() == 1) {
            if (this.config.getLanguage() == Language.Origin) {
                // Karaoke picks WordLyricItemAlt, otherwise LineLyricItemAlt; every type-1 branch
                // makes the same choice for the original line.
                if (this.config.isKaraokeEnabled()) {
                    lineLyricItem = new WordLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    lineLyricItem = new LineLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                item = lineLyricItem;
                // The shadow radius goes on each leaf item; the CompositeLyricItem wrappers below
                // never receive it.
                lineLyricItem.setShadowRadius(this.config.getShadowRadius());
                // The background colour sits on the single item here, but on the composite in the
                // two-line branches.
                lineLyricItem.setBackgroundColor(this.config.getItemBackgroundColor());
                lineLyricItem.setLanguage(Language.Origin);
                applyAlignment(config, lineLyricItem, lineIndex);
            } else if (this.config.getLanguage() == Language.Translation && this.hasTranslation(this.lyricData)) {
                CompositeLyricItem composite = new CompositeLyricItem(this.context);
                composite.setBackgroundColor(config.getItemBackgroundColor());
                MultiTranslationLyricItem originLineLyricItem;
                if (this.config.isKaraokeEnabled()) {
                    originLineLyricItem = new WordLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    originLineLyricItem = new LineLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                originLineLyricItem.setShadowRadius(this.config.getShadowRadius());
                applyAlignment(config, originLineLyricItem, lineIndex);
                originLineLyricItem.setLanguage(Language.Origin);

                MultiTranslationLyricItem translationItem;
                // A translation entry of exactly one string is split by LyricTextSplitter into
                // several strings, while an entry that already has several is passed on unchanged.
                // For example, a length-1 entry becomes whatever array split returns, and a
                // length-3 entry goes straight to the item. The entry for this line must be
                // non-null, since its length is read.
                if (lyricData.getTranslateWords()[lineIndex].length == 1) {
                    String[] translations = LyricTextSplitter.split(lyricData.getTranslateWords()[lineIndex][0]);
                    translationItem = new MultiTranslationLyricItem(context, translations, this.config, lineIndex);
                } else {
                    translationItem = new MultiTranslationLyricItem(this.context, this.lyricData.getTranslateWords()[lineIndex], this.config, lineIndex);
                }
                translationItem.setShadowRadius(config.getShadowRadius());
                // This top padding spaces the translation below the original line inside the
                // composite.
                translationItem.setPaddingTop(this.config.getSecondLinePaddingTop());
                translationItem.setLanguage(Language.Translation);
                applyAlignment(config, translationItem, lineIndex);

                // The composite receives the original before the translation, the same child order
                // used by every two-line branch.
                composite.addItem(originLineLyricItem);
                composite.addItem(translationItem);
                item = composite;
            } else if (this.config.getLanguage() == Language.Transliteration && this.hasTransliteration(this.lyricData)) {
                CompositeLyricItem composite = new CompositeLyricItem(this.context);
                composite.setBackgroundColor(this.config.getItemBackgroundColor());
                MultiTranslationLyricItem originLineLyricItem;
                if (this.config.isKaraokeEnabled()) {
                    originLineLyricItem = new WordLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    originLineLyricItem = new LineLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                originLineLyricItem.setShadowRadius(this.config.getShadowRadius());
                originLineLyricItem.setLanguage(Language.Origin);
                applyAlignment(config, originLineLyricItem, lineIndex);

                LineLyricItemAlt transliteration = new LineLyricItemAlt(this.context, this.lyricData.getTransliterationWords()[lineIndex], this.config, lineIndex);
                transliteration.setShadowRadius(config.getShadowRadius());
                applyAlignment(config, transliteration, lineIndex);
                transliteration.setLanguage(Language.Transliteration);
                transliteration.setPaddingTop(this.config.getSecondLinePaddingTop());

                composite.addItem(originLineLyricItem);
                composite.addItem(transliteration);
                item = composite;
            } else {
                if (this.config.isKaraokeEnabled()) {
                    lineLyricItem = new WordLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    lineLyricItem = new LineLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                item = lineLyricItem;
                lineLyricItem.setBackgroundColor(this.config.getItemBackgroundColor());
                lineLyricItem.setShadowRadius(this.config.getShadowRadius());
                lineLyricItem.setLanguage(Language.Origin);
                applyAlignment(config, lineLyricItem, lineIndex);
            }

        } else if (this.lyricData.getLyricType() == 2) {
            DoubleLyricItemAlt doubleItem = new DoubleLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
            doubleItem.setBackgroundColor(this.config.getItemBackgroundColor());
            doubleItem.setShadowRadius(this.config.getShadowRadius());
            doubleItem.setLanguage(Language.Origin);
            applyAlignment(config, doubleItem, lineIndex);
            item = doubleItem;
        } else if (this.lyricData.getLyricType() == 3) {
            MultiTranslationLyricItem multiItem = new MultiTranslationLyricItem(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
            multiItem.setBackgroundColor(this.config.getItemBackgroundColor());
            multiItem.setShadowRadius(this.config.getShadowRadius());
            multiItem.setLanguage(Language.Origin);
            applyAlignment(config, multiItem, lineIndex);
            item = multiItem;
        }

        if (item != null) {
            // Half the gap on each side, with integer division: an odd gap such as 9 gives 4 above
            // and 4 below.
            item.setMarginTop(this.config.getLineGap() / 2);
            item.setMarginBottom(this.config.getLineGap() / 2);
        }
        return item;
    }

    /**
     * True only for a non-null, non-empty array; the entry for a particular line is not checked.
     */
    private boolean hasTranslation(LyricData lyricData) {
        return lyricData.getTranslateWords() != null && lyricData.getTranslateWords().length > 0;
    }

    private boolean hasTransliteration(LyricData lyricData) {
        return lyricData.getTransliterationWords() != null && lyricData.getTransliterationWords().length > 0;
    }

    /**
     * Same mapping as in LyricItemFactory: mode 3 alternates 1 and 2 by line parity, unknown modes
     * leave the alignment unchanged.
     */
    private void applyAlignment(LyricStyle config, com.zaltatro.framework.lyric4.view.LyricItem item, int index) {
        // Both children of a composite get the same lineIndex, so in mode 3 they share one
        // alignment.
        if (config.getAlignment() == 0) {
            item.setAlignment(0);
        } else if (config.getAlignment() == 1) {
            item.setAlignment(1);
        } else if (config.getAlignment() == 2) {
            item.setAlignment(2);
        } else if (config.getAlignment() == 3) {
            // mode 3 alternates between modes 1 and 2 by line parity
            if (index % 2 == 0) {
                item.setAlignment(1);
            } else {
                item.setAlignment(2);
            }
        }
    }
}
