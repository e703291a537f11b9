/*
 * Robolectric tests of the search screen's typing hints against a development server. Text set
 * into the input makes the screen fetch hints, and the tests poll the hint list's visible rows
 * through texts(). The second test publishes a long title first, so that a hint exists that is
 * longer than the input accepts.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.widget.FXInputEditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search screen asks the development server for hints as a person types (SearchSuggestRequest)
 * and lists them under the input.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHintsServerTest {
    /**
     * Started inside each test and stopped in tearDown.
     */
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void typingShowsTheHintsThatHoldTheText() throws Exception {
        server = AppAtDevServer.start();
        Activity search = Robolectric.buildActivity(SVSearchNewActivity.class).setup().get();
        ((FXInputEditText) search.findViewById(R.id.a2p)).getEditText().setText("st");
        RecyclerView hints = search.findViewById(R.id.asu);
        // Hints come back from the server asynchronously, so the test waits for the first visible
        // row.
        AppAtDevServer.await(() -> !texts(hints).isEmpty());
        // The rows are compared in order as one string: only titles that contain "st" are listed,
        // in the order the server gives them.
        assertEquals("[Little star dance, Little Star]", texts(hints).toString());
    }

    @Test
    public void choosingAHintLongerThanTheInputTakesPutsItsStartInTheInput() throws Exception {
        server = AppAtDevServer.start();
        // 71 characters, more than the input's 64.
        String title = "Moonlight lullaby sung softly by the whole class before the school trip";
        // The title is published before the screen opens, so the hint request can find it.
        AppAtDevServer.publish(server, "13800000003", title);
        Activity search = Robolectric.buildActivity(SVSearchNewActivity.class).setup().get();
        EditText input = ((FXInputEditText) search.findViewById(R.id.a2p)).getEditText();
        input.setText("moonlight");
        RecyclerView hints = search.findViewById(R.id.asu);
        AppAtDevServer.await(() -> texts(hints).contains(title));
        // Clicks every visible row whose text equals the title. Rows without an a4v view are
        // skipped.
        for (int i = 0; i < hints.getChildCount(); i++) {
            TextView hint = hints.getChildAt(i).findViewById(R.id.a4v);
            if (hint != null && title.contentEquals(hint.getText())) {
                hint.performClick();
            }
        }
        // Only the first 64 of the title's 71 characters fit in the input, so it holds
        // title.substring(0, 64).
        assertEquals(title.substring(0, 64), input.getText().toString());
    }

    /**
     * Collects the text of the a4v view in each row currently laid out. Rows without that view add
     * nothing, and rows scrolled out of view are not seen.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView hint = list.getChildAt(i).findViewById(R.id.a4v);
            if (hint != null) {
                texts.add(hint.getText().toString());
            }
        }
        return texts;
    }
}
