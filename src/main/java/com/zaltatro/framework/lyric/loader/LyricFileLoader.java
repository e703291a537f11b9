/*
 * Loads a timed lyric file from a path into a LyricData object of type 2 and reports failures
 * through LyricLoadResult. load checks the path, loadFile reads the whole file as text, and
 * parseContent splits the text into non-empty lines. Each bracketed line goes either to parseTag
 * for metadata such as "[ar:...]" or to parseLine for "[mm:ss.xx]text" entries. The parsed arrays
 * are then trimmed to the number of timed lines, shell-sorted by start time and given an end
 * sentinel, after which computeOffsets derives line durations and evenly spaced word offsets. All
 * parse state lives in instance fields, so overlapping calls on one instance would overwrite each
 * other.
 */
package com.zaltatro.framework.lyric.loader;

import android.text.TextUtils;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric4.util.LyricTextSplitter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class LyricFileLoader implements LyricLoader {
	
	/**
	 * Holds the non-empty lines of the current file with any trailing '\r' removed; it is cleared
	 * at the start of each parse.
	 */
	private ArrayList<String> lyricFileAllLines = new ArrayList<String>();
	private HashMap<String, String> tags;
    /**
     * Start times in ms, one per parsed line plus a final sentinel slot, so timestamps[j + 1] -
     * timestamps[j] is the span of line j.
     */
    private long timestamps[];
    private String[][] lyricLines;
    private long durations[];
    /**
     * Each row has one entry per word plus a closing entry; offsets run from 0 up to the line's
     * duration, and the closing word duration is 0.
     */
    private long wordDurations[][];
    private long wordOffsets[][];
    /**
     * Counts the timed lines accepted so far and doubles as parseLine's next write index into
     * timestamps and lyricLines.
     */
    private int lineCount = 0;
	
	/**
	 * These are set only when parseContent aborts: errorLine is the 1-based position among
	 * non-empty lines, not among raw file lines, and errorMsg is the failing line joined to the
	 * exception message with '@'.
	 */
	private int errorLine = -1;
	private String errorMsg = null;
	
	@Override
	public LyricLoadResult load(String path) {
		
		LyricLoadResult loadResult = new LyricLoadResult();
		
		if (TextUtils.isEmpty(path)) {
			loadResult.errorDetail = "lyric path is empty";
			loadResult.failed = true;
			return loadResult;
		}
		
		File file = new File(path);
		if (!file.exists()) {
			loadResult.errorDetail = "lyric file not exists";
			loadResult.failed = true;
			return loadResult;
		}
		
		return loadFile(file);
	}
	
	private LyricLoadResult loadFile(File file) {
		
		LyricLoadResult loadResult = new LyricLoadResult();
		
		try {
			FileInputStream fin = new FileInputStream(file);
			BufferedInputStream bin = new BufferedInputStream(fin);
			// The buffer is sized from file.length() and filled by a single read call; new String
			// then decodes it with the platform default charset.
			byte[] contentInBytes = new byte[(int)file.length()];
			bin.read(contentInBytes);
			bin.close();
			fin.close();
			
			String content = new String(contentInBytes);
			
			loadResult.filePath = file.getAbsolutePath();
			loadResult.fileSize = file.length();
			// parseContent signals failure by returning false and leaves the reason in errorLine
			// and errorMsg, which the else branch copies into the result.
			boolean loaded = parseContent(content);
			if (loaded) {
				LyricData lyricData = new LyricData();
				lyricData.setLyricType(2);
				lyricData.setTags(tags);
				lyricData.setTimestamps(timestamps);
				lyricData.setDurations(durations);
				lyricData.setLines(lyricLines);
				lyricData.setWordOffsets(wordOffsets);
				lyricData.setWordDurations(wordDurations);
				loadResult.lyricData = lyricData;
				loadResult.failed = false;
				loadResult.errorLine = -1;
				loadResult.errorMessage = null;
			} else {
				loadResult.lyricData = null;
				loadResult.failed = true;
				loadResult.errorLine = errorLine;
				loadResult.errorMessage = errorMsg;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadResult.errorDetail = e.toString();
		}
		
		return loadResult;
	}
	
	private boolean parseContent(String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		
		int count;
		
		lyricFileAllLines.clear();
		lineCount = 0;
		Scanner s = new Scanner(content);
		// Splitting on '\n' and then stripping a trailing '\r' handles both Unix and Windows line
		// endings; blank lines are dropped.
		s.useDelimiter("\n"); // set the delimiter of scanner
		while(s.hasNext()) {
			String nextLine = s.next();
			if(nextLine != null && nextLine.endsWith("\r")) {
				nextLine  = nextLine.substring(0, nextLine.lastIndexOf("\r"));
			}
			if (!TextUtils.isEmpty(nextLine)) {
				lyricFileAllLines.add(nextLine);
			}
		}
		
		count = lyricFileAllLines.size();
		if (count == 0) {
			return false;
		}
		
	    tags = new HashMap<String, String>();
        // These arrays are sized to every non-empty line plus one. The extra timestamp slot later
        // holds the end sentinel, and the arrays are trimmed once the real timed-line count is
        // known.
        timestamps = new long[count + 1];
        durations = new long[count + 1];
        lyricLines = new String[count][];
        wordOffsets = new long[count][];
        
        for(int i = 0; i < count; ++i) {
            String line = lyricFileAllLines.get(i);
            // k < j lets a line through when a ']' follows its first '[', or when it has a ']' but
            // no '[' (k is -1); a line with no ']' is skipped silently.
            int k = line.indexOf("[");
            int j = line.indexOf("]", k);
            if(k < j) {
                try {
                	// Only the first run of repeated brackets is collapsed, so "[[00:01.00]]hi"
                	// becomes "[00:01.00]hi".
                	line = line.replaceFirst("[\\[]+", "[");
                	line = line.replaceFirst("[\\]]+", "]");
                    if(!TextUtils.isEmpty(line)) {
                        line = line.trim();
                    }
                    if(isMetaTag(line)) {
                        parseTag(line);
                    } else {
                        parseLine(line);
                    }
                    continue;
                } catch(Exception exception) {
                    exception.printStackTrace();
                    errorLine = i + 1;
                    errorMsg = (new StringBuilder()).append(line).append("@").append(exception.getMessage()).toString();
                    return false;
                }
            }
        }
        
        if (lineCount > 0) {
            // Copies the filled prefix so the arrays hold exactly lineCount entries, with
            // timestamps keeping one spare slot; durations keeps its original length, and
            // computeOffsets fills only its first lineCount slots.
            long trimmedTimestamps[] = new long[lineCount + 1];
            String trimmedLines[][] = new String[lineCount][];
            long trimmedOffsets[][] = new long[lineCount][];
            System.arraycopy(timestamps, 0, trimmedTimestamps, 0, lineCount + 1);
            System.arraycopy(lyricLines, 0, trimmedLines, 0, lineCount);
            System.arraycopy(wordOffsets, 0, trimmedOffsets, 0, lineCount);
            timestamps = trimmedTimestamps;
            durations[lineCount] = 0L;
            lyricLines = trimmedLines;
            wordOffsets = trimmedOffsets;
            // The sort runs before the sentinel is written, so the sentinel builds on the latest
            // start time. sortLines reads lyricLines.length, so the spare timestamp slot stays out
            // of the sort.
            sortLines();
            // The last line has no following line, so it is given a fixed 10000 ms span after the
            // sort; e.g. a final line at 65000 ms ends at 75000 ms.
            timestamps[lineCount] = timestamps[lineCount - 1] + 10000L;
            computeOffsets();
            return true;
        } else {
            return false;
        }
	}
	
	/**
	 * Stores "[key:value]" as tags[key] = value; for example, "[offset:500]" maps "offset" to
	 * "500". The key is the text between the first '[' and the first ':' after it, and the tag is
	 * ignored when that colon is missing or comes after the first ']'.
	 */
	private void parseTag(String text) {
        int i = text.indexOf("[");
        if(i > text.indexOf(":", i)) {
            return;
        }
        i = text.indexOf("[") + 1;
        String key = text.substring(i, text.indexOf(":", i));
        int j = text.indexOf("]");
        if(text.indexOf(":", i) > j) {
            return;
        }
        i = text.indexOf(":", i) + 1;
        String value = text.substring(i, text.indexOf("]"));
        tags.put(key, value);
    }
	
    /**
     * Reads one leading "[mm:ss.xx]" stamp as milliseconds, counting the fraction in hundredths;
     * for example, "[01:02.50]hello" gives 60000 + 2000 + 500 = 62500 ms with content "hello".
     * Everything after the first ']' is content, so further stamps on the same line stay in the
     * text. A line with no colon, a negative field or empty content is dropped without error.
     */
    private void parseLine(String text) {
        long timestamp = 0L;
        int i = text.indexOf("[");
        int j = text.indexOf("]", i);
        int k = j + 1;
        if (i > j) {
        	return;
        }
        i++;
        String timeText = text.substring(i, j);
        if (!TextUtils.isEmpty(timeText) 
        		&& timeText.indexOf(":") != -1) {
        	j = timeText.indexOf(":");
            if (j < 0)
                return;
            String minutesText = timeText.substring(0, j);
            String secondsText;
            String fractionText;
            
            if (timeText.indexOf(".", j) != -1) {
                i = j + 1;
                j = timeText.indexOf(".", j);
                if (i > j)
                {
                    return;
                }
                secondsText = timeText.substring(i, j);
                fractionText = timeText.substring(j + 1);
            } else {
                // Without a '.', exactly two characters after the colon are read as seconds.
                // Fewer, as in "[01:5]", make substring throw outside the try below, which fails
                // the whole load in parseContent, whereas number-format errors inside the try only
                // drop this line.
                i = j + 1;
                j += 3;
                secondsText = timeText.substring(i, j);
                fractionText = "0";
            }
            
            try {
            	int minutes = Integer.parseInt(minutesText);
	            int seconds = Integer.parseInt(secondsText);
	            int millis = Integer.parseInt(fractionText);
	            String lineContent = text.substring(k);
	            if (minutes < 0 
	        			|| seconds < 0
	        			|| millis < 0
	        			|| TextUtils.isEmpty(lineContent)) {
	        		return ;
	        	}
	            
				timestamp = minutes * 60 * 1000 + 
						seconds * 1000 +
						millis * 10;
				
				timestamps[lineCount] = timestamp;
				lyricLines[lineCount] = splitWords(lineContent);
				++lineCount;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    /**
     * A line counts as metadata when its whole text is '[', anything, one of the listed keys with
     * a colon, anything, ']', and it holds only one ']'. For example, "[00:10.00][ti:x]" matches
     * the first pattern but has two ']' characters, so it is parsed as a timed line.
     */
    private boolean isMetaTag(String text) {
        if(TextUtils.isEmpty(text)) {
            return false;
        }
        String pattern = "\\[.*(id\\:|ar\\:|ti\\:|by\\:|hash\\:|total\\:|sign\\:|offset\\:|al\\:|re\\:|ve\\:).*]";
        if(text.matches(pattern)) {
            pattern = "(.*].*){2,}";
            return !text.matches(pattern);
        } else {
            return false;
        }
    }
	
    // shell sort of the lines by start time
    private void sortLines() {
        int count = lyricLines.length;
        int gap;
        // The gap follows 1, 4, 13, 40, ... and grows until it exceeds count / 3; for count = 10
        // the passes use gap 4 and then 1.
        for (gap = 1; gap <= count / 3;) {
        	gap = 3 * gap + 1;
        }
        for (; gap >= 1; gap /= 3)
            for (int j = gap; j < count; ++j) {
                long timestamp = timestamps[j 
                                ];
                String words[] = lyricLines[j];
                int pos = j;
                while (pos - gap >= 0 && 
                		timestamps[pos - gap] > timestamp) {
                    timestamps[pos] = timestamps[pos - gap];
                    lyricLines[pos] = lyricLines[pos - gap];
                    pos -= gap;
                }
                timestamps[pos] = timestamp;
                // The placed line is stored as a fresh copy of its word array.
                lyricLines[pos] = new String[words.length];
                for (int wordIndex = 0; wordIndex < words.length; ++wordIndex) {
                	lyricLines[pos][wordIndex] = words[wordIndex];
                }
                
            }
    }
    
    // spreads each line's duration evenly over its words
    private void computeOffsets() {
        int count = lyricLines.length;
        wordDurations = new long[count][];
        for (int j = 0; j < count; ++j) {
            // For the last line this reads the sentinel; two lines with the same start time give
            // the first of them a duration of 0.
            long duration = timestamps[j + 1] - timestamps[j];
            durations[j] = duration;
            int wordCount = lyricLines[j].length;
            wordOffsets[j] = new long[wordCount + 1];
            wordDurations[j] = new long[wordCount + 1];
            for (int wordIndex = 0; wordIndex < wordCount; ++wordIndex) {
                // Integer division leaves a remainder at the end; e.g. duration = 1000 over 3 words gives
                // offsets 0, 333, 666 and durations of 333 each, while the closing offset is the
                // full 1000.
                wordOffsets[j][wordIndex] = duration / (long)wordCount * (long)wordIndex;
                wordDurations[j][wordIndex] = duration / (long)wordCount;
            }

            wordOffsets[j][wordCount] = duration;
            wordDurations[j][wordCount] = 0L;
        }
    }
    
    /**
     * Empty input yields a one-element array holding "" without calling LyricTextSplitter, which
     * splits all other text into words.
     */
    private String[] splitWords(String wordText) {
        if (TextUtils.isEmpty(wordText)) {
            return new String[] { "" };
        }
        return LyricTextSplitter.split(wordText);
    }

}
