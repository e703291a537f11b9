/*
 * Renders photo comments in a list, each row showing the avatar resized to 85x85, the nickname,
 * the formatted time and the content rendered as HTML. Row views are reused through a ViewHolder
 * kept as the view's tag. Click and long-click are forwarded to optional AdapterView listeners
 * with the row position and id. The row handlers read the listener fields at click time, so a
 * listener set after binding still receives events.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommentAdapter extends BaseListAdapter<PhotoCommentInfo> {
    private LayoutInflater inflater = null;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private Context context;

    public CommentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply layout params from the
            // row XML's root.
            convertView = inflater.inflate(R.layout.h1, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.a0q);
            holder.nickName = (TextView) convertView.findViewById(R.id.a0r);
            holder.time = (TextView) convertView.findViewById(R.id.gb);
            holder.content = (TextView) convertView.findViewById(R.id.a0s);

            // The tag holds the holder, so the else branch reuses the looked-up child views
            // without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoCommentInfo comment = getItem(position);
        String url = CloudImageHelper.resizeAvatarUrl(comment.userLogo, "85x85");
        AppManager.getImageLoader().displayImage(url, holder.avatar, R.drawable.a5s);
        holder.nickName.setText(comment.nickName);
        holder.time.setText(formatTime(comment.addTime));
        // The content is parsed as HTML, so its markup is rendered rather than shown as text.
        holder.content.setText(Html.fromHtml(comment.content));

        // A fresh listener is set on every bind, so the captured position matches the current item
        // even when the view is reused.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Parent and view are passed as null, so listeners can rely only on position
                    // and id.
                    itemClickListener.onItemClick(null, null, position, getItemId(position));
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(null, null, position, getItemId(position));
                    // Returning true consumes the long press; with no listener, returning false
                    // lets the system handle it as usual.
                    return true;
                }
                return false;
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView nickName;
        TextView time;
        TextView content;
    }

    private String formatTime(long time) {
        // Pattern gives 24-hour times with seconds in the device's default locale; formatting the
        // long value is left to StringUtils2.formatDate.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return StringUtils2.formatDate(formatter, time);
    }
}
