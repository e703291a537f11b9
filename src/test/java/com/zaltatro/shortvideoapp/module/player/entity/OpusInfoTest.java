/*
 * Parses an opus whose link array is empty and checks that getPlayUrl then gives an empty string
 * rather than null or an exception.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import static org.junit.Assert.assertEquals;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play address the player asks of an opus as the server sent it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpusInfoTest {

    @Test
    public void anOpusWithoutLinksGivesNoPlayAddress() {
        OpusInfo opus = JsonUtils2.fromJson("{\"id\":\"v5001\",\"link\":[]}", OpusInfo.class);

        assertEquals("", opus.getPlayUrl());
    }
}
