package com.zaltatro.datacollect;

/**
 * Version of the BI report protocol written into each batch header.
 */
public class ProtocolConfig {
    public static String version = "10";
}
