/*
 * Builds a horizontal row of tabs from a list of TabItem, inflating one view per item into a
 * container from the bar's own layout. setItemsWithSelection copies the list and calls
 * populateTabs, which recreates every tab view, stores it back in its TabItem, marks the chosen
 * one selected and gives each its index as view id. A tap selects the tapped tab by its index in
 * the container and reports position and title to the listener. Selection lives in the views'
 * selected flags; currentIndex only remembers which tab to select when the tabs are rebuilt. First
 * and last tabs get their own layout, background and outer margin.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends LinearLayout {

    private OnTabItemClickListener onItemClickListener;

    /**
     * Size in dip, read only when tab views are created, so setItemTextSize affects tabs built
     * afterwards.
     */
    private int itemTextSize = 12;
    private int itemTextColorRes = -1;
    private LinearLayout tabContainer;

    private List<TabItem> items = new ArrayList<TabItem>();
    private int currentIndex;

    private enum PosType
    {
        Start,
        End,
        Other
    };
    
    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.aw, this, true);
        initViews();
    }

    private void initViews() {
        tabContainer = (LinearLayout) findViewById(R.id.ek);
        // Replaces the -1 default, so a color resource is set before any tab is built.
        itemTextColorRes = R.color.fy;
    }

    public void setItemsWithSelection(List<TabItem> items, int selectedIndex) {
        this.items.clear();
        // Copies the elements into the bar's own list; the TabItem objects are shared, and their
        // view field is overwritten when tabs are built.
        this.items.addAll(items);
        this.currentIndex = selectedIndex;
        this.populateTabs(selectedIndex);
    }

    public void setItemTextSize(int textSize) {
        this.itemTextSize = textSize;
    }

    public void setItemTextColorRes(int itemTextColorRes) {
        this.itemTextColorRes = itemTextColorRes;
        this.populateTabs(this.currentIndex);
    }

    public final static class TabItem {
        public String title;
        public View view;
    }

    public void setCurrentItem(int index) {
        // Needs tabs already built, since it uses each item's view; an index outside the list
        // leaves every tab unselected.
        for (int i = 0; i < this.items.size(); i++) {
            TabItem item = this.items.get(i);
            item.view.setSelected(i == index);
        }
        this.currentIndex = index;
    }

    public int getCurrentItem() {
        // Returns the first selected tab, or 0 when none is selected or the list is empty.
        for (int i = 0; i < this.items.size(); i++) {
            TabItem item = this.items.get(i);
            if (item.view.isSelected()) {
                return i;
            }
        }
        return 0;
    }

    private void populateTabs(int selectedIndex) {
        // Rebuilds from scratch, so views held from an earlier build are no longer in the bar.
        this.tabContainer.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            TabItem item = this.items.get(i);
            View view = createItemView(this.tabContainer, item.title, i);
            if (i == selectedIndex) {
                view.setSelected(true);
            }
            item.view = view;
        }
    }

    private View createItemView(ViewGroup container, String title, int pos) {
        PosType posType = positionType(pos, this.items.size());
        View view;
        // Tabs that are neither first nor last keep this default layout.
        int layoutRes = R.layout.ix;
        switch (posType) {
        case Start:
            layoutRes = R.layout.iy;
            break;
        case End:
            layoutRes = R.layout.iz;
        default:
            break;
        }

        view = LayoutInflater.from(getContext()).inflate(layoutRes, container, false);
        TextView textView = (TextView) view.findViewById(R.id.a68);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.itemTextSize);
        ColorStateList colors = getContext().getResources().getColorStateList(itemTextColorRes);
        textView.setTextColor(colors);

        view.setOnClickListener(this.itemClickListener);
        // Using the position as view id lets setRedPointVisible find a tab by its index.
        view.setId(pos);

        switch (posType) {
        case Start:
            view.setBackground(getResources().getDrawable(R.drawable.a1b));
            break;
        case End:
            view.setBackground(getResources().getDrawable(R.drawable.a1c));
            break;
        default:
            break;
        }

        container.addView(view, itemLayoutParams(posType));
        return view;
    }
    
    private PosType positionType(int posIndex, int count)
    {
        // The first index is tested first, so a bar with a single tab treats it as Start.
        if (posIndex == 0)
        {
            return PosType.Start;
        }
        else if (posIndex == count - 1)
        {
            return PosType.End;
        }
        else
        {
            return PosType.Other;
        }
    }
    
    private RadioGroup.LayoutParams itemLayoutParams(PosType posType)
    {
        // Weight 1 gives every tab an equal share of the row; margins are raw pixels, with a 2 px
        // outer gap only on the first tab's left and the last tab's right.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.CENTER;
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        params.topMargin = 2;
        params.bottomMargin = 2;
        switch (posType) {
            case Start:
                params.leftMargin = 2;
                params.rightMargin = 0;
                break;
                
            case Other:
                params.leftMargin = 0;
                params.rightMargin = 0;
                break;
                
            case End:
                params.leftMargin = 0;
                params.rightMargin = 2;
                break;

            default:
                break;
        }
        return params;
    }

    public void setItems(List<TabItem> items) {
        this.setItemsWithSelection(items, 0);
    }

    private View.OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Position comes from the view's index in the container; the listener is called only
            // when that index has a matching item.
            int pos = tabContainer.indexOfChild(v);
            setCurrentItem(pos);
            if (onItemClickListener != null && pos < items.size()) {
                onItemClickListener.onItemClick(pos, items.get(pos).title);
            }
        }
    };

    public void setOnTabBarItemClickListener(OnTabItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnTabItemClickListener {
        void onItemClick(int position, String title);
    }

    public void setRedPointVisible(boolean visible) {
        if (tabContainer != null) {
            // Targets the last tab by its id; nothing changes if no such view exists or it has no
            // child with that id.
            int pos = items.size() - 1;
            View view = tabContainer.findViewById(pos);
            if (view != null) {
                View redPoint = view.findViewById(R.id.awr);
                if (redPoint != null) {
                    redPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public LinearLayout getmViewContainer() {
        return tabContainer;
    }

}
