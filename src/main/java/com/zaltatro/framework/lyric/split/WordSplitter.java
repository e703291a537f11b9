package com.zaltatro.framework.lyric.split;

import com.zaltatro.framework.lyric4.util.LyricTextSplitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the timed words of a line into the smallest units a line may wrap between (each CJK
 * character, each space-separated word), sharing a word's time among its units by their length.
 * The results are as long as the words given; extra trailing times are dropped.
 */
public class WordSplitter {
    private String[] words;
    private long[] begins;
    private long[] delays;

    public WordSplitter(String[] words, long[] begins, long[] delays) {
        this.words = words;
        this.begins = begins;
        this.delays = delays;
    }

    public void split() {
        List<String> outWords = new ArrayList<>();
        List<Long> outBegins = new ArrayList<>();
        List<Long> outDelays = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            long begin = i < begins.length ? begins[i] : 0;
            long delay = i < delays.length ? delays[i] : 0;
            String[] parts = LyricTextSplitter.split(words[i]);
            if (parts.length <= 1) {
                outWords.add(words[i]);
                outBegins.add(begin);
                outDelays.add(delay);
                continue;
            }
            int length = words[i].length();
            int done = 0;
            for (String part : parts) {
                long partBegin = begin + delay * done / length;
                done += part.length();
                outWords.add(part);
                outBegins.add(partBegin);
                outDelays.add(begin + delay * done / length - partBegin);
            }
        }
        words = outWords.toArray(new String[outWords.size()]);
        begins = new long[outBegins.size()];
        delays = new long[outDelays.size()];
        for (int i = 0; i < begins.length; i++) {
            begins[i] = outBegins.get(i);
            delays[i] = outDelays.get(i);
        }
    }

    public String[] getWords() {
        return words;
    }

    public long[] getBegins() {
        return begins;
    }

    public long[] getDelays() {
        return delays;
    }
}
