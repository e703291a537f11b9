/*
 * Binds one at-me row from JSON shaped as the server sends it and checks that the comment text
 * shows unchanged when the mentioned user has no nickname.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The at-me list's rows: a mention in a comment (type 2) shows the comment's text.
 */
@RunWith(RobolectricTestRunner.class)
public class AtMeMsgAdapterTest {

    @Test
    public void aMentionWithoutANicknameShowsThePlainText() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // View type 2 matches the entity's type 2, the comment mention. A plain FrameLayout stands
        // in as the parent.
        AtMeMsgAdapter.AtMeViewHolder row = (AtMeMsgAdapter.AtMeViewHolder)
                new AtMeMsgAdapter().onCreateViewHolder(new FrameLayout(activity), 2);
        // As the server sends it, a mentioned user whose nickname is missing.
        SVMsgAtmeEntity entity = JsonUtils2.fromJson("{\"type\":2,\"nick_name\":\"Lele\","
                + "\"img\":\"\",\"video_cover\":\"\",\"content\":\"@Mimi look\","
                + "\"at_target_user_list\":[{\"kugouId\":1003,\"index\":1}]}",
                SVMsgAtmeEntity.class);

        // at_target_user_list marks index 1 with only a user id and no nickname.
        row.bindAtMe(entity);

        // The text comes out exactly as sent, with nothing put into the mention.
        assertEquals("@Mimi look", row.contentView.getText().toString());
    }
}
