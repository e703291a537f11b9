/*
 * Keeps a RecyclerView's parent from intercepting touches while the list is dragged, and can hand
 * them back when the drag leaves the scroll axis. load stores the list, the direction flag and the
 * paging touch slop. interceptTouch must see each gesture from ACTION_DOWN onward, because the
 * move checks measure from the point saved there. It always returns false and only toggles the
 * parent's permission.
 */
package com.zaltatro.uilib.widget.decor;

import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.uilib.R;
import com.zaltatro.uilib.widget.recyclerview.helper.behavior.BaseRecyclerBehavior;

/**
 * Module description:滑动监听
 */
public class RecyclerDirectionBehavior extends BaseRecyclerBehavior {
    private RecyclerView recyclerView;
    private boolean directionCompactEnabled;
    private float downX;
    private float downY;
    private int touchSlop;

    @Override
    public void load(RecyclerView recyclerView, TypedArray typeArray) {
        this.recyclerView = recyclerView;
        // Defaults to off. When off, moves never release the parent before the gesture ends.
        directionCompactEnabled = typeArray.getBoolean(R.styleable.KGUIRecyclerBaseView_kgui_direction_compact_enable, false);
        // A move must exceed this slop on either axis before its direction is judged.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(recyclerView.getContext()));
    }

    @Override
    public boolean interceptTouch(MotionEvent e) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        float y = e.getY();
        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (directionCompactEnabled) {
                    // Distances run from the saved down point. Example: on a vertical list with a
                    // slop of 16, dX 60 and dY 20 pass the slop, and 60 >= 50, so the parent may
                    // intercept again.
                    int dX = (int) (x - downX);
                    int dY = (int) (y - downY);
                    boolean vertical = layoutManager.canScrollVertically();
                    if (Math.abs(dX) > touchSlop || Math.abs(dY) > touchSlop) {
                        // A move counts as off-axis when the cross-axis distance reaches the
                        // main-axis distance plus 30 px; on an off-axis move the parent is again
                        // allowed to intercept.
                        if (vertical && (Math.abs(dX) >= (Math.abs(dY) + 30))) {
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (!vertical && (Math.abs(dY) >= (Math.abs(dX) + 30))) {
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                // Claims the gesture for the list at its start, before any direction is known.
                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Both the end and the cancel of a gesture release the parent for the next
                // gesture.
                recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;

        }
        return false;
    }
}
