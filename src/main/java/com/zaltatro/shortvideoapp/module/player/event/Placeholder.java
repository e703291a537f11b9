/*
 * An empty class whose instances hold no state beyond their type.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class Placeholder {
}
