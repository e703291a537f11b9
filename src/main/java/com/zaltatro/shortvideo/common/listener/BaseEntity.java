/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.zaltatro.shortvideo.common.listener;

public interface BaseEntity {
}
