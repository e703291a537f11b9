/*
 * Binds each RecentUserInfo to a row showing its username, reusing recycled row views. Deleting is
 * left to the owner: the shared click listener receives the button, reads the account from its
 * tag, and can then call remove.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;

import java.util.List;

/**
 * The accounts that logged in on this device, each row with a delete button whose tag is the
 * row's account.
 */
public class RecentUserAdapter extends BaseListAdapter<RecentUserInfo> {
    private final Context context;
    private View.OnClickListener onDeleteListener;

    public RecentUserAdapter(Context context, List<RecentUserInfo> users) {
        super(users);
        this.context = context;
    }

    public void setOnDeleteListener(View.OnClickListener listener) {
        onDeleteListener = listener;
    }

    public void remove(RecentUserInfo user) {
        removeItem(user);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are rebound in full below, so no row keeps another account's name or tag.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.fx_recent_user_item, parent, false);
        RecentUserInfo user = getItem(position);
        ((TextView) view.findViewById(R.id.fx_recent_user_name)).setText(user.getUsername());
        View delete = view.findViewById(R.id.fx_recent_user_delete);
        // The tag is reset on every bind because a recycled delete button still carries the
        // account of its previous row.
        delete.setTag(user);
        // The listener is attached while binding, so setOnDeleteListener only affects rows bound
        // after it is called.
        delete.setOnClickListener(onDeleteListener);
        return view;
    }
}
