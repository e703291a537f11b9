package com.zaltatro.datacollect.base;

import java.util.List;

/**
 * Converts cached items into the records a report is built from.
 */
public interface ListConverter {
    Object convert(List items);
}
