/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.shortvideoapp.module.record.beauty;

public class BeautyConfig {

}
