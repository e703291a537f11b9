/*
 * Shows one ranking entry in a row: gold count, name, rank number, avatar and a medal for ranks 1
 * to 3. The entry passed to bind is kept so that the avatar click can open that user's home page
 * later. The row is highlighted when its id matches the signed-in account. Both this file's list
 * layout and the item adapter create and reuse this holder.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankItem;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class RankItemHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final SVFrescoImageView avatarView;
    public final TextView goldView;
    public final TextView rankView;
    public final ImageView medalView;
    private final View selfMarkView;
    /**
     * Set by bind and read by the avatar click listener. It stays null until the first bind, so a
     * click before then does nothing.
     */
    private QuestionRankItem item;

    public RankItemHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.b89);
        avatarView = itemView.findViewById(R.id.b84);
        goldView = itemView.findViewById(R.id.hs);
        rankView = itemView.findViewById(R.id.xl);
        medalView = itemView.findViewById(R.id.b78);
        selfMarkView = itemView.findViewById(R.id.t0);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    PageNavigator.openMineHome(v.getContext(), item.kugou_id);
                }
            }
        });

    }

    public void bind(QuestionRankItem data) {
        this.item = data;
        goldView.setText(StringUtils2.formatCount(data.gold_num));
        nameView.setText(data.name);
        // The login check comes first, so getUserInfo is read only when a session exists. Both
        // branches set the text color and the mark's visibility, because a recycled holder would
        // otherwise keep the previous row's highlight.
        if (LoginSession.isLoggedIn() && LoginSession.getUserInfo().kugou_id == data.kugou_id) {
            nameView.setTextColor(nameView.getResources().getColor(R.color.ug));
            selfMarkView.setVisibility(View.VISIBLE);
        } else {
            nameView.setTextColor(nameView.getResources().getColor(R.color.ae));
            selfMarkView.setVisibility(View.GONE);
        }
        rankView.setText(String.valueOf(data.rank));
        // The same drawable is passed for both image slots, and the size string is passed through
        // to the loader as given.
        AvatarLoader.loadAvatarWithFallback(avatarView, data.img, R.drawable.zk, R.drawable.zk, "400x400");
        // The medal follows the entry's rank, not its row. Ranks 1, 2 and 3 each get their own
        // drawable; any other rank, including 0, hides the medal.
        switch (data.rank) {
            case 1:
                medalView.setVisibility(View.VISIBLE);
                medalView.setImageResource(R.drawable.y2);
                break;
            case 2:
                medalView.setVisibility(View.VISIBLE);
                medalView.setImageResource(R.drawable.y3);
                break;
            case 3:
                medalView.setVisibility(View.VISIBLE);
                medalView.setImageResource(R.drawable.y4);
                break;
            default:
                medalView.setVisibility(View.GONE);
        }
    }
}
