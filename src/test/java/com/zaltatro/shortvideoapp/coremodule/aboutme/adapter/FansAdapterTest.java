package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fans list: under its header row, the end-of-list footer comes and goes after the last fan. */
@RunWith(RobolectricTestRunner.class)
public class FansAdapterTest {

    private static SVMineFansFollowEntity fan(String name) {
        SVMineFansFollowEntity entity = new SVMineFansFollowEntity();
        entity.user = new LoginUserInfo();
        entity.user.nick_name = name;
        return entity;
    }

    @Test
    public void theFooterRowIsInsertedAndRemovedAfterTheLastFan() {
        FansAdapter adapter = new FansAdapter();
        adapter.setData(Arrays.asList(fan("Lele"), fan("Mimi")));
        final List<Integer> changed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changed.add(positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });

        adapter.setFooterShown(true);
        adapter.setFooterShown(false);
        assertEquals(Arrays.asList(3, 3), changed);
    }

    @Test
    public void removingTheLastFanRemovesItsHeaderRowToo() {
        FansAdapter adapter = new FansAdapter();
        adapter.setData(Arrays.asList(fan("Lele")));
        final int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rows[0] -= itemCount;
            }
        });

        adapter.removeItem(1);
        assertEquals(adapter.getItemCount(), rows[0]);
    }
}
