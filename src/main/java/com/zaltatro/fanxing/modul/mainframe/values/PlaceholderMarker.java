/*
 * An empty class whose instances carry only their type and no state.
 */
package com.zaltatro.fanxing.modul.mainframe.values;

public class PlaceholderMarker {

}
