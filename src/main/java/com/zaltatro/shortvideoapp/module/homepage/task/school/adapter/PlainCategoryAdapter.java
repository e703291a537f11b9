/*
 * Lists category names with a count, using SchoolListAdapter's item list, and sets no click
 * handling. The count appears only while a session is logged in; otherwise a dash is shown.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

public class PlainCategoryAdapter extends SchoolListAdapter<PlainCategoryAdapter.PlainCategoryHolder, VideoCategoryBean> {

    @Override
    public PlainCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.e3, parent, false);
        return new PlainCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(PlainCategoryHolder holder, int position) {
        VideoCategoryBean item = items.get(position);
        holder.nameView.setText(item.name);
        // LoginSession is checked on every bind, so rows that are bound again after a login change
        // show the new state.
        if (LoginSession.isLoggedIn()) {
            // Appending "" turns the number into text; passing an int to setText would be read as
            // a string resource id.
            holder.countView.setText(item.count + "");
        } else {
            holder.countView.setText("-");
        }
    }

    public static class PlainCategoryHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView countView;

        public PlainCategoryHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.gz);
            countView = view.findViewById(R.id.rm);
        }

    }

}
