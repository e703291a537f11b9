package com.zaltatro.fanxing.modul.me.misc;

/**
 * Empty class with no members; it only keeps the package non-empty.
 */
public class MePlaceholder {
}
