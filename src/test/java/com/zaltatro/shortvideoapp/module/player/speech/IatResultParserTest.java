/*
 * Checks that the parser joins the first candidate word of each entry in the ws list, and that it
 * returns an empty string for input that is not JSON.
 */
package com.zaltatro.shortvideoapp.module.player.speech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IatResultParserTest {

    @Test
    public void joinsTheFirstCandidateOfEachWord() {
        String json = "{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"two\"},{\"w\":\"too\"}]},"
                + "{\"cw\":[]},{\"cw\":[{\"w\":\" apples\"}]}]}";
        // Entry one gives "two" and entry three gives " apples". The empty cw list adds nothing,
        // so the result is "two apples".
        assertEquals("two apples", IatResultParser.parse(json));
        assertEquals("", IatResultParser.parse("not json"));
    }
}
