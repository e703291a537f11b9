/*
 * Builds the search-result rows for users on top of LoadMoreAdapter. onCreateViewHolder hands off
 * to createHolder, which ignores the view type and inflates one layout into a UserHolder. Each
 * bind highlights the keyword stored by setKeyword in the nickname, loads the avatar or shows a
 * placeholder, and shows fan and video counts formatted by NumberFormatter.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.StringUtils2;

public class UserSearchAdapter extends LoadMoreAdapter implements KeywordSettable {
    private Context context;
    /**
     * Protected, so subclasses can read the keyword used for highlighting.
     */
    protected String keyword;
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public UserSearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseRecyclerAdapter.BaseViewHolder<LoginUserInfo> createHolder(ViewGroup viewGroup, int i) {
        return new UserHolder(this.inflater.inflate(R.layout.cr, viewGroup, false));
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class UserHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public TextView fansView;
        public TextView nameView;

        @Override
        public void bindData(Object data) {
            bindUser((LoginUserInfo) data);
        }

        SimpleDraweeView avatarView;
        public TextView videosView;

        public UserHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.b2s);
            this.fansView = (TextView) view.findViewById(R.id.b2t);
            this.videosView = (TextView) view.findViewById(R.id.b8d);
            this.avatarView = (SimpleDraweeView) view.findViewById(R.id.b2p);
        }

        /**
         * The highlight color is looked up again on every bind and applied only to the nickname.
         */
        public void bindUser(LoginUserInfo loginUserInfo) {
            int color = UserSearchAdapter.this.context.getResources().getColor(R.color.sa);
            this.nameView.setText(StringUtils2.highlight(loginUserInfo.nick_name, UserSearchAdapter.this.keyword, color));
            // A null or empty image URL sets the placeholder directly, so a recycled row does not
            // keep the previous user's avatar; otherwise the load shows the same placeholder while
            // it runs.
            if (!TextUtils.isEmpty(loginUserInfo.img)) {
                DraweeImageHelper.with(this.avatarView).load(loginUserInfo.img).placeholder(R.drawable.zk).show();
            } else {
                this.avatarView.setImageResource(R.drawable.zk);
            }
            // The fan count follows the prefix "粉丝 ", and the video count is followed by the
            // suffix "个视频".
            this.fansView.setText("粉丝 " + NumberFormatter.formatCount(loginUserInfo.fans_num));
            this.videosView.setText(NumberFormatter.formatCount(loginUserInfo.video_num) + "个视频");
        }
    }
}
