/*
 * Checks that a second setUserGroups call replaces the rows built by the first instead of adding
 * to them. The group helper builds each group from a title and users made by AtUserEditTextTest's
 * user factory.
 */
package com.zaltatro.shortvideoapp.module.atuser.adapter;

import static com.zaltatro.shortvideoapp.widget.AtUserEditTextTest.user;
import static org.junit.Assert.assertEquals;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The @ picker's followed users, grouped under letter rows. */
@RunWith(RobolectricTestRunner.class)
public class FollowListAdapterTest {

    /**
     * Arrays.asList returns a fixed-size list backed by the varargs array.
     */
    private static UserCatalogGroupEntity group(String title, SVMineFansFollowEntity... users) {
        UserCatalogGroupEntity group = new UserCatalogGroupEntity();
        group.title = title;
        group.focusUsers = Arrays.asList(users);
        return group;
    }

    @Test
    public void reloadedGroupsKeepOnlyTheirOwnLetterRows() {
        FollowListAdapter adapter = new FollowListAdapter(1, 10, null);
        adapter.setUserGroups(Arrays.asList(group("A", user(1, "amy"), user(2, "ann")), group("B", user(3, "bob"))));
        adapter.setUserGroups(Arrays.asList(group("A", user(1, "amy")), group("C", user(4, "cat"), user(5, "cid"))));

        // The second call's groups flatten to five rows: A header, amy, C header, cat, cid. Header
        // rows report type 546 and user rows 2. A leftover B header or bob row from the first call
        // would shift these positions.
        assertEquals(546, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        assertEquals(546, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(3));
        assertEquals(2, adapter.getItemViewType(4));
    }
}
