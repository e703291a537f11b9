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
	
	private ArrayList<String> lyricFileAllLines = new ArrayList<String>();
	private HashMap<String, String> tags;
    private long timestamps[];
    private String[][] lyricLines;
    private long durations[];
    private long wordDurations[][];
    private long wordOffsets[][];
    private int lineCount = 0;
	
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
			// The file is read into a single buffer sized by its length, so files over the int
			// range cannot be loaded.
			byte[] contentInBytes = new byte[(int)file.length()];
			bin.read(contentInBytes);
			bin.close();
			fin.close();
			
			// Bytes are decoded with the platform default charset.
			String content = new String(contentInBytes);
			
			loadResult.filePath = file.getAbsolutePath();
			loadResult.fileSize = file.length();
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
			// On an exception, failed is not set here, so the result keeps its default value for
			// that field.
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
        // One extra slot past the last parsed line holds a closing timestamp, so every line j can
        // take its duration from timestamps[j + 1] - timestamps[j].
        timestamps = new long[count + 1];
        durations = new long[count + 1];
        lyricLines = new String[count][];
        wordOffsets = new long[count][];
        
        for(int i = 0; i < count; ++i) {
            String line = lyricFileAllLines.get(i);
            int k = line.indexOf("[");
            int j = line.indexOf("]", k);
            if(k < j) {
                try {
                	// Runs of repeated brackets are collapsed to one, so "[[01:00.00]]" is parsed
                	// like "[01:00.00]".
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
            // Arrays were sized by raw file lines, including tags and skipped lines; they are
            // trimmed to lineCount so sortLines and computeOffsets see only parsed lyric lines.
            long dest[] = new long[lineCount + 1];
            String dest1[][] = new String[lineCount][];
            long dest2[][] = new long[lineCount][];
            System.arraycopy(timestamps, 0, dest, 0, lineCount + 1);
            System.arraycopy(lyricLines, 0, dest1, 0, lineCount);
            System.arraycopy(wordOffsets, 0, dest2, 0, lineCount);
            timestamps = dest;
            durations[lineCount] = 0L;
            lyricLines = dest1;
            wordOffsets = dest2;
            // Sorting must come before computeOffsets, which assumes timestamps ascend; unsorted
            // input would give negative durations.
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
	
	private void parseTag(String text) {
        int i = text.indexOf("[");
        // A tag without a colon after the opening bracket is ignored.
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
	
    private void parseLine(String text) {
        long l = 0L;
        int i = text.indexOf("[");
        int j = text.indexOf("]", i);
        int k = j + 1;
        if (i > j) {
        	return;
        }
        i++;
        String s = text.substring(i, j);
        if (!TextUtils.isEmpty(s) 
        		&& s.indexOf(":") != -1) {
        	j = s.indexOf(":");
            if (j < 0)
                return;
            String s1 = s.substring(0, j);
            String s2;
            String s3;
            
            if (s.indexOf(".", j) != -1) {
                i = j + 1;
                j = s.indexOf(".", j);
                if (i > j)
                {
                    return;
                }
                s2 = s.substring(i, j);
                s3 = s.substring(j + 1);
            } else {
                // Without a dot, exactly two seconds digits are assumed after the colon; a shorter
                // tag throws here, and the exception is not caught in this method.
                i = j + 1;
                j += 3;
                s2 = s.substring(i, j);
                s3 = "0";
            }
            
            try {
            	int minutes = Integer.parseInt(s1);
	            int seconds = Integer.parseInt(s2);
	            int millis = Integer.parseInt(s3);
	            String lineContent = text.substring(k);
	            // Lines with negative fields or no text after the tag are dropped without
	            // advancing lineCount.
	            if (minutes < 0 
	        			|| seconds < 0
	        			|| millis < 0
	        			|| TextUtils.isEmpty(lineContent)) {
	        		return ;
	        	}
	            
				// The fraction is taken as hundredths of a second: [01:05.30] gives 60000 + 5000 +
				// 300 = 65300 ms. A three-digit fraction such as .300 would be scaled to 3000 ms.
				l = minutes * 60 * 1000 + 
						seconds * 1000 +
						millis * 10;
				
				timestamps[lineCount] = l;
				lyricLines[lineCount] = splitWords(lineContent);
				++lineCount;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    private boolean isMetaTag(String text) {
        if(TextUtils.isEmpty(text)) {
            return false;
        }
        // A tag counts as metadata only if it holds one of these keys and, per the second pattern,
        // the line has fewer than two closing brackets.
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
        int i = lyricLines.length;
        int k;
        // Builds the gap sequence 1, 4, 13, 40, ... up to about a third of the line count.
        for (k = 1; k <= i / 3;) {
        	k = 3 * k + 1;
        }
        for (; k >= 1; k /= 3)
            for (int j = k; j < i; ++j) {
                long l = timestamps[j 
                                ];
                String args[] = lyricLines[j];
                int i1 = j;
                while (i1 - k >= 0 && 
                		timestamps[i1 - k] > l) {
                    timestamps[i1] = timestamps[i1 - k];
                    lyricLines[i1] = lyricLines[i1 - k];
                    i1 -= k;
                }
                timestamps[i1] = l;
                // Each line is stored as a new array, so rows no longer share storage with the
                // arrays from parsing.
                lyricLines[i1] = new String[args.length];
                for (int j1 = 0; j1 < args.length; ++j1) {
                	lyricLines[i1][j1] = args[j1];
                }
                
            }
    }
    
    // spreads each line's duration evenly over its words
    private void computeOffsets() {
        int i = lyricLines.length;
        wordDurations = new long[i][];
        for (int j = 0; j < i; ++j) {
            // Relies on timestamps having lineCount + 1 entries; the closing entry set in
            // parseContent supplies the end of the last line.
            long l = timestamps[j + 1] - timestamps[j];
            durations[j] = l;
            int k = lyricLines[j].length;
            wordOffsets[j] = new long[k + 1];
            wordDurations[j] = new long[k + 1];
            for (int i1 = 0; i1 < k; ++i1) {
                // Integer division leaves a remainder at the end; e.g. l = 1000 over 3 words gives
                // offsets 0, 333, 666 and durations of 333 each, while the closing offset is the
                // full 1000.
                wordOffsets[j][i1] = l / (long)k * (long)i1;
                wordDurations[j][i1] = l / (long)k;
            }

            wordOffsets[j][k] = l;
            wordDurations[j][k] = 0L;
        }
    }
    
    private String[] splitWords(String wordText) {
        if (TextUtils.isEmpty(wordText)) {
            // An empty text still yields one empty word, so computeOffsets never divides by zero.
            return new String[] { "" };
        }
        return LyricTextSplitter.split(wordText);
    }

}
