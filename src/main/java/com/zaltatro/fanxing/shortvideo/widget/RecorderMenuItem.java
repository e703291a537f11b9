/*
 * Inflates a layout holding a ViewPager and fills it with a MenuPageAdapter. The pages come from a
 * title string array and an icon array named by XML attributes, with defaults when the attributes
 * are unset. The enabled flag from XML goes to the adapter, and setEnable can change it later,
 * which updates and refreshes the adapter. Because onInterceptTouchEvent returns true, touch
 * events go to this layout's own onTouchEvent instead of to its children, including the pager.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.adapter.MenuPageAdapter;
import com.zaltatro.fanxing.shortvideo.controller.MenuItemProvider;

/**
 * Menu item showing titles and icons from resource arrays in a ViewPager.
 */
public class RecorderMenuItem extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * This constructor neither inflates nor reads attributes, so viewPager stays null and
     * setEnable only updates the flag.
     */
    public RecorderMenuItem(Context context) {
        super(context);
    }

    public RecorderMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        setupViewPager(context);
    }

    public RecorderMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        setupViewPager(context);
    }

    public RecorderMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        setupViewPager(context);
    }

    private int iconArrayId;
    private int titleArrayId;
    private boolean enabled;

    void readAttributes(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.RecorderMenuItem);

        // Styleable index 2 is the icon array, 1 the title array and 0 the enabled flag.
        iconArrayId = a.getResourceId(2, R.array.ai);
        titleArrayId = a.getResourceId(1, R.array.ah);
        enabled = a.getBoolean(0, true);
        a.recycle();
    }

    private ViewPager viewPager;

    void setupViewPager(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflating with this as root attaches the layout to this view and returns this, so the
        // lookup below searches this view's own subtree.
        View layout = inflater.inflate(R.layout.od, this);

        viewPager = (ViewPager) layout.findViewById(R.id.asp);
        try {
            final String[] titles = getResources().getStringArray(titleArrayId);
            // The icon ids are copied into an int array because the TypedArray cannot be used
            // after recycle.
            TypedArray a = ctx.getResources().obtainTypedArray(iconArrayId);
            int len = a.length();
            final int[] ids = new int[len];
            for (int index = 0; index < len; index++) {
                ids[index] = a.getResourceId(index, 0);
            }
            a.recycle();

            // Page count follows the title array, and getIconId indexes ids by the same position,
            // so the icon array needs at least as many entries as the title array.
            MenuItemProvider menuItemProvider = new MenuItemProvider() {
                @Override
                public String getTitle(int pos) {
                    return titles[pos];
                }

                @Override
                public String getSubtitle(int pos) {
                    return null;
                }

                @Override
                public String getDescription(int pos) {
                    return null;
                }

                @Override
                public int getIconId(int pos) {
                    return ids[pos];
                }

                @Override
                public int getCount() {
                    return titles.length;
                }

                @Override
                public int getType(int pos) {
                    return 0;
                }
            };

            viewPager.setAdapter(new MenuPageAdapter(ctx, menuItemProvider, enabled));
            viewPager.setCurrentItem(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setEnable(boolean enabled) {
        // Does nothing when the value is unchanged, so repeated calls do not refresh the pager.
        if (enabled != this.enabled) {
            this.enabled = enabled;
            if (viewPager != null && viewPager.getAdapter() != null) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter instanceof MenuPageAdapter) {
                    ((MenuPageAdapter) adapter).setEnabled(enabled);
                }
                // The adapter is refreshed even when it is not a MenuPageAdapter, though only that
                // type receives the new flag.
                viewPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (viewPager != null) {
            FxLogger.debug("RecorderMenuItem", "onPageScrolled, position:" + position + " positionOffset:" + positionOffset + " positionOffsetPixels:" + positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (viewPager != null) {
            FxLogger.debug("RecorderMenuItem", "onPageSelected:" + position);
            // Sets the current item to the position that was just selected.
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
