/*
 * Public-field holder pairing the flattened singer rows with section titles and each section's
 * starting row in sectionPositions.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import java.util.HashMap;
import java.util.List;

/**
 * Singers of the A-Z list, flattened with one title row per letter, and where each letter starts.
 */
public class SingerIndexData {
    public List<Singer> singers;
    public HashMap<String, Integer> sectionPositions;
    public String[] sections;
}
