/*
 * Builds the drawable lyric item for each line of a LyricData. The item type depends on the lyric
 * type code and on the style's language and karaoke settings. getCount reports how many items
 * there are, and createItem builds one for a given index; both read the same LyricData on every
 * call. Translation and transliteration modes stack the original line and a second line inside a
 * CompositeLyricItem. Every created item gets its alignment from applyAlignment and half the
 * configured line gap as top and bottom margin.
 */
package com.zaltatro.framework.lyric4.adapter;

import android.content.Context;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.item.CompositeLyricItem;
import com.zaltatro.framework.lyric4.item.LyricItem;
import com.zaltatro.framework.lyric4.view.BlankLyricItem;
import com.zaltatro.framework.lyric4.view.DoubleLyricItemAlt;
import com.zaltatro.framework.lyric4.view.KaraokeItem;
import com.zaltatro.framework.lyric4.view.LineLyricItem;
import com.zaltatro.framework.lyric4.view.TranslationLyricItem;

public class LyricItemFactory implements LineAdapter<String[]> {
    private Context context;
    private LyricStyle config;
    private LyricData lyricData;

    public LyricItemFactory(Context context, LyricData lyricData, LyricStyle config) {
        this.context = context;
        this.config = config;
        this.lyricData = lyricData;
    }

    @Override
    public int getCount() {
        // Lyric type 3 yields a single blank item whatever the words array holds, so the count is
        // fixed at 1. createItem passes the index only to applyAlignment for that type.
        if (this.lyricData.getLyricType() == 3) {
            return 1;
        }
        // Null words give a count of 0 instead of throwing.
        return this.lyricData.getWords() == null ? 0 : this.lyricData.getWords().length;
    }

    @Override
    public LyricItem createItem(int lineIndex) {
        // Stays null when the lyric type is not 1, 2 or 3; the margin step is then skipped and
        // null is returned.
        LyricItem item = null;
        // Typed as TranslationLyricItem so it can hold either the karaoke or the plain line
        // variant, and the shared setup after the branch applies to whichever was built.
        TranslationLyricItem lineLyricItem = null;
        // Type 1 is the only lyric type whose layout depends on the selected language.
        if (this.lyricData.getLyricType() == 1) {
            if (this.config.getLanguage() == Language.Origin) {
                // Karaoke mode swaps in KaraokeItem for LineLyricItem; both take the same words
                // entry, style and index.
                if (this.config.isKaraokeEnabled()) {
                    lineLyricItem = new KaraokeItem(this.context, lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    lineLyricItem = new LineLyricItem(this.context, lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                item = lineLyricItem;
                // In the single-line branches the line item itself carries the background colour;
                // in the two-line branches the composite carries it instead.
                lineLyricItem.setBackgroundColor(this.config.getItemBackgroundColor());
                lineLyricItem.setLanguage(Language.Origin);
                applyAlignment(config, lineLyricItem, lineIndex);
            } else if (this.config.getLanguage() == Language.Translation && this.hasTranslation(this.lyricData)) {
                CompositeLyricItem composite = new CompositeLyricItem(this.context);
                composite.setBackgroundColor(config.getItemBackgroundColor());

                TranslationLyricItem originLineLyricItem;
                if (this.config.isKaraokeEnabled()) {
                    originLineLyricItem = new KaraokeItem(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    originLineLyricItem = new LineLyricItem(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                applyAlignment(config, originLineLyricItem, lineIndex);
                originLineLyricItem.setLanguage(Language.Origin);


                // The translation is read at the same lineIndex as the words, so the translation
                // array needs an entry for every line index asked for.
                TranslationLyricItem translationItem = new TranslationLyricItem(this.context, this.lyricData.getTranslateWords()[lineIndex], this.config, lineIndex, true);
                applyAlignment(config, translationItem, lineIndex);
                translationItem.setLanguage(Language.Translation);
                // The second-line top padding spaces the translation below the
                // original line.
                translationItem.setPaddingTop(this.config.getSecondLinePaddingTop());

                // The composite receives the original first and the translation second; the top
                // padding on the second child separates the two.
                composite.addItem(originLineLyricItem);
                composite.addItem(translationItem);
                item = composite;
            } else if (this.config.getLanguage() == Language.Transliteration && this.hasTransliteration(this.lyricData)) {
                CompositeLyricItem composite = new CompositeLyricItem(this.context);
                composite.setBackgroundColor(config.getItemBackgroundColor());

                TranslationLyricItem originLineLyricItem;
                if (this.config.isKaraokeEnabled()) {
                    originLineLyricItem = new KaraokeItem(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    originLineLyricItem = new LineLyricItem(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                applyAlignment(config, originLineLyricItem, lineIndex);
                originLineLyricItem.setLanguage(Language.Origin);

                LineLyricItem transliteration = new LineLyricItem(this.context, this.lyricData.getTransliterationWords()[lineIndex], this.config, lineIndex);
                applyAlignment(config, transliteration, lineIndex);
                transliteration.setLanguage(Language.Transliteration);
                transliteration.setPaddingTop(this.config.getSecondLinePaddingTop());

                composite.addItem(originLineLyricItem);
                composite.addItem(transliteration);
                item = composite;
            } else {
                if (this.config.isKaraokeEnabled()) {
                    lineLyricItem = new KaraokeItem(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                } else {
                    lineLyricItem = new LineLyricItem(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
                }
                item = lineLyricItem;
                lineLyricItem.setBackgroundColor(this.config.getItemBackgroundColor());
                lineLyricItem.setLanguage(Language.Origin);
                applyAlignment(config, lineLyricItem, lineIndex);
            }

        } else if (this.lyricData.getLyricType() == 2) {
            DoubleLyricItemAlt doubleItem = new DoubleLyricItemAlt(this.context, this.lyricData.getWords()[lineIndex], this.config, lineIndex);
            doubleItem.setBackgroundColor(this.config.getItemBackgroundColor());
            doubleItem.setLanguage(Language.Origin);
            applyAlignment(config, doubleItem, lineIndex);
            item = doubleItem;
        } else if (this.lyricData.getLyricType() == 3) {
            BlankLyricItem blankLyricItem = new BlankLyricItem(this.context, this.config);
            blankLyricItem.setBackgroundColor(this.config.getItemBackgroundColor());
            blankLyricItem.setLanguage(Language.Origin);
            applyAlignment(config, blankLyricItem, lineIndex);
            item = blankLyricItem;
        }

        if (item != null) {
            // Half the gap above and half below, so neighbours end up about one gap apart. Integer
            // division drops the remainder: a gap of 15 gives 7 + 7 = 14 between two items.
            item.setMarginTop(this.config.getLineGap() / 2);
            item.setMarginBottom(this.config.getLineGap() / 2);
        }
        return item;
    }

    /**
     * Checks the whole array only, not whether the entry for a particular line is present.
     */
    private boolean hasTranslation(LyricData lyricData) {
        return lyricData.getTranslateWords() != null && lyricData.getTranslateWords().length > 0;
    }

    private boolean hasTransliteration(LyricData lyricData) {
        return lyricData.getTransliterationWords() != null && lyricData.getTransliterationWords().length > 0;
    }

    /**
     * Alignment codes 0, 1 and 2 pass straight to setAlignment; any other value leaves the item's
     * alignment unchanged.
     */
    private void applyAlignment(LyricStyle config, com.zaltatro.framework.lyric4.view.LyricItem item, int index) {
        // Alignment is computed for each item separately. Both children of a composite get the
        // same lineIndex, so in mode 3 the original and its second line always share one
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
