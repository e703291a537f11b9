/*
 * Holds one global boolean switch that starts out false and any code can change.
 */
package com.zaltatro.shortvideoapp.module.homepage.home;

public class HomeFlags {
    public static boolean enabled = false;
}
