/*
 * Lets a grid tile's view holder allow or refuse dragging and react when the tile is dropped on
 * the anchor.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

public interface Draggable {
    boolean canDrag();

    void onDragTriggered();
}
