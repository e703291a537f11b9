/*
 * Plain option record of a type, a level and a label, with a factory and a default set.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.model;

import java.util.ArrayList;
import java.util.List;

public class RecordOption {
    public int type;
    public int level;
    public String label;

    public static RecordOption create(int type, int level, String label) {
        RecordOption option = new RecordOption();
        option.type = type;
        option.level = level;
        option.label = label;
        return option;
    }

    /**
     * Returns a new list of five options with types 0 to 4, levels 4, 3, 0, 2 and 1 in that order,
     * and empty labels.
     */
    public static List<RecordOption> defaultOptions() {
        List<RecordOption> options = new ArrayList<>();
        options.add(RecordOption.create(0, 4, ""));
        options.add(RecordOption.create(1, 3, ""));
        options.add(RecordOption.create(2, 0, ""));
        options.add(RecordOption.create(3, 2, ""));
        options.add(RecordOption.create(4, 1, ""));
        return options;
    }
}
