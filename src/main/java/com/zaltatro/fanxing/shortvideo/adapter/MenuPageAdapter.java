/*
 * Provides ViewPager pages for menu entries from a MenuItemProvider, each page showing an icon and
 * a label. A page is the first cached item when present, otherwise it is inflated with a
 * ViewHolder stored in its tag. The label and icon are then filled for the position, and the
 * enabled flag is applied to the icon. getItemPosition returns POSITION_NONE, so the pager
 * rebuilds every page whenever notifyDataSetChanged is called.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.MenuItemProvider;
import com.zaltatro.shortvideo.common.base.AppManager;

public class MenuPageAdapter extends CachedPagerAdapter<View> {

    private static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    private MenuItemProvider menu;
    /**
     * The flag is read only when a page is instantiated. setEnabled alone leaves existing icons as
     * they are until the pages are rebuilt.
     */
    private boolean enabled;

    public MenuPageAdapter(Context context, MenuItemProvider menu,
                           boolean enabled) {
        super(context);
        this.enabled = enabled;
        this.menu = menu;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getCount() {
        return menu.getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = getFirstItem();
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.o2, null, false);
            ViewHolder holder = new ViewHolder();
            holder.label = (TextView) itemView
                    .findViewById(R.id.aq6);
            holder.icon = (ImageView) itemView
            .findViewById(R.id.aq5);
            itemView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) itemView.getTag();
        String label = menu.getName(position);
        // The "none" entry is shown with the generic "filter" label
        label = TextUtils.equals(label, "无") ? "滤镜" : label;
        holder.label.setText(label);

        // Icon precedence matches the filter list: a non-zero resource id, then a non-empty URL,
        // then the placeholder drawable.
        if (menu.getIconResId(position) != 0) {
            holder.icon.setImageResource(menu.getIconResId(position));
        } else if(!TextUtils.isEmpty(menu.getIconUrl(position))){
            AppManager.getImageLoader().loadImage(menu.getIconUrl(position), holder.icon,
                    0);
        } else {
            holder.icon.setImageResource(R.drawable.a1p);
        }

        // Uses the flag value at build time, so pages built before a later setEnabled keep the old
        // state.
        holder.icon.setEnabled(enabled);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }
}
