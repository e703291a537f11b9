/*
 * Checks, under Robolectric, how AtUserEditText turns picked users into mentions, serialises them,
 * forgets deleted ones, limits its length and takes a null text. Each test builds its own field
 * from the application context, so the tests share no state. user() builds the list entries the @
 * picker would hand to setAtUsers. The first test chains calls on one field, so its later
 * assertions depend on the text and at-list left behind by the earlier steps.
 */
package com.zaltatro.shortvideoapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The @-user rules of the text input: picked users become "@nick" mentions, their data is sent as
 * "[$at]" JSON with each mention's ordinal among the '@'s, deleted mentions drop their user, and
 * the text is cut to 140 GBK bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class AtUserEditTextTest {

    /** A user of the @ picker's lists. */
    public static SVMineFansFollowEntity user(long id, String nick) {
        SVMineFansFollowEntity entity = new SVMineFansFollowEntity();
        entity.user = new LoginUserInfo();
        entity.user.kugou_id = id;
        entity.user.nick_name = nick;
        return entity;
    }

    @Test
    public void mentionsAreWrittenSerializedAndDropped() {
        AtUserEditText edit = new AtUserEditText(RuntimeEnvironment.getApplication());
        SVMineFansFollowEntity tom = user(101, "tom");
        SVMineFansFollowEntity amy = user(202, "amy");

        edit.setAtUsers(Arrays.asList(tom, amy));
        assertEquals("@tom\b@amy\b", edit.getText().toString());

        // The loose '@' in "a@b" counts toward the ordinals but gets no entry. That makes tom's
        // mention the second '@' (index 2) and amy's the third (index 3).
        String data = edit.serializeAtUsers("a@b @tom\b hi @amy\b");
        assertTrue(data.startsWith("[$at]"));
        AtUserEntity[] ats = new Gson().fromJson(data.substring("[$at]".length()), AtUserEntity[].class);
        assertEquals(2, ats.length);
        assertEquals(101, ats[0].kugou_id);
        assertEquals(2, ats[0].index);
        assertEquals(202, ats[1].kugou_id);
        assertEquals(3, ats[1].index);

        // A second setAtUsers call replaces both the text and the list rather than appending, so
        // tom is gone from both.
        edit.setAtUsers(Arrays.asList(amy));
        assertEquals("@amy\b", edit.getText().toString());
        assertEquals(Arrays.asList(amy), edit.getAtList());

        // Editing the text alone, without calling setAtUsers, must be enough for the field to drop
        // amy from its list.
        edit.getText().replace(0, edit.getText().length(), "hello");
        assertTrue(edit.getAtList().isEmpty());
    }

    @Test
    public void textIsCutTo140GbkBytes() {
        AtUserEditText edit = new AtUserEditText(RuntimeEnvironment.getApplication());
        StringBuilder chinese = new StringBuilder();
        // 100 copies of '好' take 200 GBK bytes at two bytes each. Cutting to 140 bytes therefore
        // keeps 70 characters.
        for (int i = 0; i < 100; i++) {
            chinese.append('好');
        }
        edit.getText().append(chinese);
        assertEquals(70, edit.getText().length());
    }

    @Test
    public void aNullTextClearsTheField() {
        AtUserEditText edit = new AtUserEditText(RuntimeEnvironment.getApplication());
        edit.setAtUsers(Arrays.asList(user(101, "tom")));

        // This must also clear the mention set just before, leaving an empty Editable rather than
        // a null one.
        edit.setText(null);
        assertEquals("", edit.getText().toString());
    }
}
