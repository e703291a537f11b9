/*
 * Lays out one equal-width tab per entity and routes taps to a `MainTabClickListener` that can
 * approve or refuse each selection. Each child carries its `TabHolder` as its plain tag and its
 * entity under the `R.layout.qt` key. The selected tab swaps its click listener for a touch
 * listener that feeds a `GestureDetector`, so tapping it again can be told apart from
 * double-tapping it. An approved selection restyles every tab title and the bar background from
 * the entity's theme id, then bolds and selects only the chosen child. `setupTabBar` has to run
 * before the selection and theme methods, since they cast every child's tag to `TabHolder`.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.RedPointEventView;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoConfig;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页tab的布局
 */
public class FragmentTabBar extends LinearLayout {

    /**
     * When this is null, `handleTabClick` accepts every tap and restyles and selects without
     * asking anyone.
     */
    private MainTabClickListener mainTabClickListener;

    /**
     * Read from styleable index 0. When true, each text tab's indicator sits 2dp below the title
     * instead of at the parent's bottom edge.
     */
    private boolean stackLabelAbove = false;

    private boolean dividerEnabled = false;
    /**
     * Holds the inflated child whose entity id is 5. It stays null if no such entity was set up,
     * and if several have that id the last one wins.
     */
    private View recordBtnView;

    public View getRecordBtnView(){
        return recordBtnView;
    }


    /**
     * 点击监听
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is asked before the listeners are swapped. `updateListeners` runs even
            // when the listener refuses, so the tapped tab moves to the touch path either way.
            handleTabClick(v);
            updateListeners(v);
        }
    };

    /**
     * Installed only on the current tab. It records which view was touched for the gesture
     * callbacks and returns true, so the detector sees every event of the gesture.
     */
    private OnTouchListener tabTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchedView = v;
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };


    private View touchedView;
    /**
     * `onSingleTapConfirmed` fires only once the double-tap timeout has passed. A double tap
     * therefore reaches `onDoubleTap` without also re-running `handleTabClick`.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tapping the already-selected tab asks the listener again and can re-apply its theme.
            handleTabClick(touchedView);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            FragTabClassifyEntity entity = (FragTabClassifyEntity) touchedView.getTag(R.layout.qt);
            if (mainTabClickListener != null && entity != null) {
                mainTabClickListener.onTabDoubleTap(entity);
            }
            return super.onDoubleTap(e);
        }

    });



    /**
     * With three tabs and `v` at index 1, children 0 and 2 get the click listener and lose any
     * touch listener. Child 1 loses its click listener and gets the gesture-driven touch listener.
     */
    private void updateListeners(View v) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != v) {
                child.setOnClickListener(tabClickListener);
                child.setOnTouchListener(null);
            } else {
                child.setOnClickListener(null);
                child.setOnTouchListener(tabTouchListener);
            }
        }
    }

    /**
     * The position is the view's index among the children, which matches the entity's index in
     * `tabs` when the bar was built from a single `setupTabBar` call. If the listener returns
     * false, neither theme nor selection changes.
     */
    private void handleTabClick(View view) {
        int position = indexOfChild(view);
        FragTabClassifyEntity entity = (FragTabClassifyEntity) view.getTag(R.layout.qt);
        if (mainTabClickListener != null) {
            boolean result = mainTabClickListener.onTabClick(entity, position);
            if (result) {
                applyTheme(entity.getThemeId());
                updateSelectionState(view);
            }
        } else {
            applyTheme(entity.getThemeId());
            updateSelectionState(view);
        }
    }

    /**
     * Acts like a user tap, including the listener callback and its veto. An out-of-range position
     * does nothing because `getChildAt` returns null.
     */
    public void selectTab(int position) {
        View view = getChildAt(position);
        if (view != null) {
            handleTabClick(view);
            updateListeners(view);
        }
    }

    public void applyEntityTheme(FragTabClassifyEntity entity) {
        applyTheme(entity.getThemeId());
    }

    /**
     * Theme ids 1 to 4 each choose a title color state list, applied to every tab, and a
     * background drawable. Any other id leaves the text colors and background as they were,
     * because `drawable` stays null. With no children the loop never runs and the background is
     * untouched.
     */
    public void applyTheme(int theme) {
        Drawable drawable = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            TabHolder holder = (TabHolder) child.getTag();

            if (theme == 1) {
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.tf));
                if (ShortVideoConfig.enabled){
                    drawable = getResources().getDrawable(R.drawable.o7);
                }else{
                    drawable = getResources().getDrawable(R.drawable.o7);
                }
            } else if (theme == 2) {
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.te));
                drawable = getResources().getDrawable(R.drawable.o8);
            } else if (theme == 3) {
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.th));
                drawable = getResources().getDrawable(R.drawable.o7);
            } else if (theme == 4) {
                holder.titleView.setTextColor(getResources().getColorStateList(R.color.tg));
                drawable = getResources().getDrawable(R.drawable.o7);
            }
        }


        // The background is set once after the loop; every iteration picks the same drawable for a
        // given theme.
        if(drawable != null){
            setBackground(drawable);
        }
    }

    /**
     * Finds the entity with `List.indexOf`, so matching follows the entity's `equals`. A missing
     * entity gives -1, which `selectPosition` ignores. Only the visual selection changes: there is
     * no callback, no theme change and no listener swap.
     */
    public void selectEntity(FragTabClassifyEntity entites) {
        if (tabs != null) {
            int position = tabs.indexOf(entites);
            selectPosition(position);
        }
    }

    public void selectPosition(int position) {
        if (position >= 0 && position < getChildCount()) {
            View child = getChildAt(position);
            updateSelectionState(child);
        }
    }

    /**
     * Marks the tab selected and moves the touch listener to it, but neither calls the listener
     * nor changes the theme.
     */
    public void setCurrentItem(int position){
        if (position >= 0 && position < getChildCount()) {
            updateSelectionState(getChildAt(position));
            updateListeners(getChildAt(position));
        }
    }

    /**
     * If `v` is one of the children, exactly that child ends up selected with fake-bold text. If
     * it is not a child, every tab is deselected.
     */
    private void updateSelectionState(View v) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            TabHolder holder = (TabHolder) child.getTag();
            if (child != v) {
                child.setSelected(false);
                holder.titleView.getPaint().setFakeBoldText(false);
            } else {
                child.setSelected(true);
                holder.titleView.getPaint().setFakeBoldText(true);
            }
        }
    }

    /**
     * Caches the views of one inflated tab layout and is stored as that tab view's plain tag.
     */
    class TabHolder {
        public TextView titleView;
        public ImageView iconView;
        public View indicatorView;

        public View dotView;

        public RedPointEventView redPointView;

        public TabHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.b24);
            iconView = (ImageView) view.findViewById(R.id.s3);
            indicatorView = view.findViewById(R.id.awp);
            dotView = view.findViewById(R.id.b25);
            redPointView = (RedPointEventView) view.findViewById(R.id.s5);
        }
    }

    /**
     * Returning true from `onTabClick` lets the bar apply the entity's theme and mark the tab
     * selected.
     */
    public interface MainTabClickListener {
        boolean onTabClick(FragTabClassifyEntity entity, int pos);

        void onTabDoubleTap(FragTabClassifyEntity entity);
    }

    /**
     * The tab listener of the home fragments: a click selects through onMainTabClick (or
     * onTabSelected), a double tap on the current tab goes to the one-argument onMainTabClick and to
     * reportTabClick.
     */
    public interface OnMainTabClickListener extends MainTabClickListener {
        default boolean onMainTabClick(FragTabClassifyEntity entity, int pos) {
            return onTabSelected(entity, pos);
        }

        default boolean onTabSelected(FragTabClassifyEntity entity, int pos) {
            return true;
        }

        default void onMainTabClick(FragTabClassifyEntity entity) {
        }

        default void reportTabClick(FragTabClassifyEntity entity) {
        }

        /**
         * With no methods overridden, a tap goes through `onMainTabClick(entity, pos)` to
         * `onTabSelected`, which returns true, so every tap is accepted.
         */
        @Override
        default boolean onTabClick(FragTabClassifyEntity entity, int pos) {
            return onMainTabClick(entity, pos);
        }

        @Override
        default void onTabDoubleTap(FragTabClassifyEntity entity) {
            onMainTabClick(entity);
            reportTabClick(entity);
        }
    }

    /**
     * Passing null brings back unconditional acceptance of taps.
     */
    public void setOnMainTabClick(MainTabClickListener click) {
        mainTabClickListener = click;
    }

    private LayoutInflater inflater;

    /**
     * A copy of the last non-empty entity list, used only by `selectEntity` to look up positions.
     */
    private List<FragTabClassifyEntity> tabs = new ArrayList<>();

    public FragmentTabBar(Context context) {
        this(context, null);
    }

    public FragmentTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(getContext());
        // The two flags are read by index 0 and 1 of the `dk_tabbar` styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zaltatro.shortvideoapp.R.styleable.dk_tabbar, defStyle, 0);
        stackLabelAbove = typedArray.getBoolean(0, false);
        dividerEnabled = typedArray.getBoolean(1, false);
        typedArray.recycle();
    }

    /**
     * An empty list returns at once, leaving `tabs` and the children untouched. New children are
     * appended with `addView`, so existing children stay in place. Every new tab gets the click
     * listener, and none is marked selected until a selection method runs.
     */
    public void setupTabBar(List<FragTabClassifyEntity> classifyEntity) {
        if (classifyEntity.isEmpty()) {
            return;
        }

        tabs.clear();
        tabs.addAll(classifyEntity);

        for (int i = 0; i < classifyEntity.size(); i++) {
            View itemView = inflater.inflate(R.layout.qt, null);
            TabHolder holder = new TabHolder(itemView);
            itemView.setTag(holder);
            // Zero width with weight 1 splits the bar evenly; four tabs each get a quarter of its
            // width.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            FragTabClassifyEntity entity = classifyEntity.get(i);

            // An icon resource wins over a name, and shows the icon with no title and no
            // indicator. If both resource ids are 0, the inflated layout is left as it is.
            if (entity.getFragTabIconResId() > 0) {
                holder.titleView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(entity.getFragTabIconResId());
                holder.indicatorView.setVisibility(View.GONE);
            } else {
                if (entity.getFragTabNameResId() > 0) {
                    holder.iconView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(entity.getFragTabNameResId());
                    holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, entity.getComposeDrawableResId(), 0, 0);

                    // The single red-point config is wrapped in a one-element list for
                    // `setConfigs`.
                    if(!android.text.TextUtils.isEmpty(entity.getRedPointConfig())){
                        List<String> svRedPointConfigs = new ArrayList<>();
                        svRedPointConfigs.add(entity.getRedPointConfig());
                        holder.redPointView.setConfigs(svRedPointConfigs);
                    }

                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.indicatorView.getLayoutParams();
                    if (stackLabelAbove) {
                        // A value of 0 clears the parent-bottom rule so that the BELOW rule alone
                        // positions the indicator under the title.
                        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        p.addRule(RelativeLayout.BELOW, R.id.b24);
                        p.topMargin = DisplayUtil.dp2px(getContext(), 2.0f);
                    } else {
                        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    }
                }
            }

            if (dividerEnabled && i < classifyEntity.size() - 1) {
            }

            if(entity.getId() == 5){
                recordBtnView = itemView;
            }

            // The entity goes under this key, alongside the `TabHolder` in the plain tag, for the
            // click and double-tap handlers to read back.
            itemView.setTag(R.layout.qt, entity);
            addView(itemView, params);
            itemView.setOnClickListener(tabClickListener);

        }
    }

}
