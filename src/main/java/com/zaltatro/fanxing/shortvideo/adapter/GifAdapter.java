/*
 * Fills a list or grid of effect tiles, one per entry the EffectProvider reports, each showing an
 * animated image and a name. getView inflates a tile once and caches its child views in a
 * ViewHolder tag. On every call it loads the provider's GIF resource at 55dp square through Fresco
 * and starts the animation once the final image is set. The tile's name comes from the provider, a
 * per-position tint is applied to the divider background, and only the first tile gets extra left
 * padding.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.EffectProvider;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import java.util.List;

public class GifAdapter extends BaseAdapter {



    public static final class ViewHolder {
        public TextView text;
        public SimpleDraweeView icon;
        public View divider;
    }

    private EffectProvider controller;
    private Listener listener;


    private Context  context;

    private List<Movie> movies;

    /**
     * Tint colours indexed by position. Positions 0 to 5 get their own entry; any other position
     * falls back to a default colour in getView.
     */
    private int[] colorIds = new int[]{R.color.qm, R.color.qp,R.color.qo, R.color.qk,
            R.color.qn, R.color.ql};

    public GifAdapter(Context context, EffectProvider controller, Listener listener,
                      List<Movie> movies) {
        this.controller = controller;
        this.context = context;
        this.listener = listener;
        this.movies = movies;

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


    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no recycled tile, so the layout is inflated and its
        // children looked up once. Recycled tiles reuse the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nx, parent,false);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.apq);
            holder.text = (TextView) convertView.findViewById(R.id.aps);
            holder.divider = convertView.findViewById(R.id.apu);
            // The text colour is the same for every position, so it is set only once, when the
            // tile is inflated.
            holder.text.setTextColor(context.getResources().getColor(R.color.pd));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FxLogger.log("IEditEffectView", "load gif :"+ position + " :" + controller.getGif(position));
        // Start the animation as soon as the image is set
        FrescoImageLoader.loadResourceSized(holder.icon, controller.getGif(position), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String s, Object o, Animatable animatable) {
                if (animatable != null) {
                    animatable.start();
                }
            }
        }, DeviceUtils.dip2px(convertView.getContext(), 55.0F), DeviceUtils.dip2px(convertView.getContext(), 55.0F));

        String textStr;
        textStr = controller.getName(position);

        holder.text.setText(textStr);

        int colorId;
        // Example: position 3 uses colorIds[3], while position 6 is past the six-entry array and
        // uses R.color.dv.
        if (position < 0 || position >= colorIds.length) {
            colorId = R.color.dv;
        } else {
            colorId = colorIds[position];
        }
        if (holder.divider != null) {
            Drawable bg = holder.divider.getBackground();
            if (bg != null) {
                bg.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN);
            }

            // The divider is tinted but then made INVISIBLE, so it still takes layout space
            // without being drawn.
            holder.divider.setVisibility(View.INVISIBLE);
        }
        // The first tile gets 15dp of left padding, converted to pixels for the device. Every
        // other position resets the padding to zero, so a recycled first-tile view does not carry
        // its padding to another position.
        convertView.setPadding(position ==0? DeviceUtils.dip2px(context, 15.0F) : 0, 0, 0, 0);
        return convertView;
    }

    /**
     * Callback for dismissing the effect list and for choosing a tile by position.
     */
    public interface Listener {

        void onDismiss();

        void onSelect(int position);
    }



}
