/*
 * Hosts a fragment whose class name arrives in the intent, inside a container the user can drag to
 * close the page. onCreate sets the title, wraps the fragment container in a DragViewGroup and
 * registers a listener. That listener darkens or clears the background as the drag distance
 * changes, and it finishes the activity when the drag settles. The fragment is built by reflection
 * only on a fresh start, and it receives every intent extra as its arguments. Once the enter
 * animation completes, the background switches to a colour resource until the next drag offset
 * replaces it.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class SVCommonDragFragmentActivity extends BaseUIActivity {
    private DragViewGroup dragGroup;
    private int dragThreshold;
    private ArgbEvaluator argbEvaluator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qe);
        String title = getIntent().getStringExtra("KEY_EXTRA_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        setTitle(title);
        setHomeAsUpVisible(true);

        String className = getIntent().getStringExtra("KEY_EXTRA_CLASS");

        // The fade distance is 250dp in pixels, for example 500px on a screen with a density of 2.
        dragThreshold = DeviceUtils.dpToPx(this, 250.0F);
        argbEvaluator = new ArgbEvaluator();
        // Must run after setContentView, because it looks up the container in the inflated layout.
        DragViewGroup dragViewGroup = getDragViewGroup();
        dragGroup = dragViewGroup;
        if (dragViewGroup != null) {
            dragViewGroup.setScrollChangeListener(new DragViewGroup.ScrollListener() {
                @Override
                public void onScrollStateChanged(int state, boolean de) {
                    // dragged back to offset 0 with the flag set: close the page
                    if (state == 0) {
                        if (de) {
                            getActivity().overridePendingTransition(R.anim.a3, 0);

                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onScrollOffset(float offset) {
                    // The offset is clamped to the threshold, so alpha runs from 255 down to 0. At
                    // a threshold of 500px, an offset of -250 gives t=0.5 and alpha
                    // (int)127.5=127, a half-transparent black. An offset of 800 clamps to 500 and
                    // gives alpha 0.
                    if (dragGroup != null && argbEvaluator != null) {
                        // background fades out as the drag distance approaches the threshold
                        offset = Math.abs(offset) > dragThreshold ? dragThreshold : Math.abs(offset);
                        float t = offset / (float) dragThreshold;
                        float fraction = 1 - t;

                        int alpha = (int) (255 * fraction);

                        int color = Color.argb(alpha, 0, 0, 0);

                        dragGroup.setBackgroundColor(color);
                    }
                }
            });
        }

        // On recreation the FragmentManager restores the fragment itself, so adding it again here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            if (classExists(className)) {
                try {
                    Class<?> clazz = Class.forName(className);
                    // newInstance needs a public no-argument constructor. A class that is not a
                    // BaseFragment throws ClassCastException, which is caught and logged, and the
                    // container stays empty.
                    BaseFragment fragment = (BaseFragment) clazz.newInstance();
                    fragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().add(R.id.b1m, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void applyExitTransition() {
        // Used for the regular exit path, while a finished drag uses a3 with no second animation.
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (dragGroup != null) {
            // This replaces the background set by onScrollOffset. It happens only after the entry
            // animation, so the colour is not visible while the page slides in.
            dragGroup.setBackgroundResource(R.color.ae);
        }
    }

    /**
     * Reports whether Class.forName succeeds, and a null name ends up false.
     */
    private boolean classExists(String className) {
        boolean should = false;
        try {
            Class clazz = Class.forName(className);
            should = true;
        } catch (Exception e) {
            should = false;
        }
        return should;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Closing here goes through the drag container instead of the base class's swipe-back.
        return false;
    }

    /**
     * The window is translucent (its theme in the manifest), so the page below shows while the
     * content is dragged away.
     */
    public boolean isTranslucent() {
        return true;
    }

    /**
     * Wraps the fragment container in a drag container and returns it; null when the container
     * is missing.
     */
    private DragViewGroup getDragViewGroup() {
        // Takes the container out of its parent and puts the DragViewGroup back at the same index
        // with the container's original layout params, so the page layout is unchanged. The
        // container keeps its id, so the fragment transaction on R.id.b1m still finds it.
        View container = findViewById(R.id.b1m);
        if (container == null || !(container.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) container.getParent();
        int index = parent.indexOfChild(container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        parent.removeView(container);
        DragViewGroup dragViewGroup = new DragViewGroup(this);
        dragViewGroup.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(dragViewGroup, index, params);
        return dragViewGroup;
    }
}
