/*
 * Backs a list of filter choices from a FilterController, one row per controller entry, each with
 * an icon, a name and a selection divider. Row 0 always shows the fixed "none" label and icon.
 * Other rows take their icon from a resource id, then a URL, then a default drawable. The row
 * matching the controller's selected index gets a visible divider and a highlight text colour.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.shortvideo.common.base.AppManager;

public class ListItemAdapter extends BaseAdapter {

    public static final class ViewHolder {
        public TextView text;
        public ImageView icon;
        public View divider;
    }

    private FilterController controller;


    private Context  context;


    public ListItemAdapter(Context context, FilterController controller) {
        this.controller = controller;
        this.context = context;
    }

    public int getCount() {
        return controller.getCount();
    }


    public Object getItem(int position) {
        return controller.getName(position);
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Rows are inflated once, and their child views are cached in a ViewHolder tag that later
        // recycled calls read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.nw, parent,
                    false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.apq);
            holder.text = (TextView) convertView.findViewById(R.id.aps);
            holder.divider = convertView.findViewById(R.id.apr);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 ignores the controller's name and icon for that index and always shows the
        // "none" entry.
        if (position == 0) {
            holder.text.setText("无");
            holder.icon.setImageResource(R.drawable.agc);
        } else {
            // Icon precedence: a non-zero resource id wins; otherwise a non-empty URL is loaded
            // through the app image loader; otherwise the placeholder drawable is shown.
            if (controller.getIconResId(position) != 0) {
                holder.icon.setImageResource(controller.getIconResId(position));
            } else if(!TextUtils.isEmpty(controller.getIconUrl(position))){

                AppManager.getImageLoader().loadImage(controller.getIconUrl(position), holder.icon,
                        0);
            } else {
                holder.icon.setImageResource(R.drawable.a1p);
            }

            String textStr = controller.getName(position);
            // A null name is shown as empty text.
            if (textStr == null) {
                textStr = "";
            }
            holder.text.setText(textStr);
        }

        // Both branches set the divider visibility and the text colour, so a recycled row never
        // keeps the previous row's highlight.
        if (position == controller
                .getSelectedIndex()) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.text.setTextColor(context.getResources().getColor(
                    R.color.sa));
        } else {
            holder.text.setTextColor(context.getResources().getColor(
                    R.color.sp));
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

}
