/*
 * Drives the @-user picker from start to finish against a local development server. A plain
 * activity launches the picker through its start method, and the intent it fires is replayed into
 * a real AtUserActivity. The test types a search, submits it, and polls the result list until the
 * server's answer arrives. The picked user is then read back from the FollowListState service on
 * the page's host, where a tap on a result row records the selection.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The @-user picker as the comment box opens it: search a name, the matching user is listed on the
 * search panel, which hides the lists beneath it, and a tap on the row picks that user.
 */
@RunWith(RobolectricTestRunner.class)
public class AtUserActivityTest {
    private DevServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSearchedNameIsListedAndATapPicksIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = DevServer.start(0);
        AppAtDevServer.pointAppAt(server);

        // The picker is not built directly: start runs on a throwaway activity and the intent it
        // started is passed to buildActivity, so the extras start puts in reach the page as they
        // would in the app. visible() attaches the window so clicks and lookups work.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AtUserActivity.start(caller, 10, null);
        AtUserActivity page = Robolectric.buildActivity(AtUserActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        // The title bar names the page (its manifest label), not the app.
        assertEquals("Mention friends", page.getTitleBar().getTitleTextView().getText().toString());
        page.findViewById(R.id.kd).performClick();
        // Idling the main looper runs whatever the click posted, so views it brings in exist
        // before the input is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = ((FXInputEditText) page.findViewById(R.id.a2p)).getEditText();
        input.setText("mi");
        // Enter is sent as a key event, not by calling the search, so the input's own key handling
        // starts the query.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        RecyclerView results = page.findViewById(R.id.l3).findViewById(R.id.o);
        // The server answers off the main thread, so the loop alternates idling the main looper
        // and sleeping 20 ms. It gives up after 250 rounds, about 5 s, and stops as soon as one
        // item is in the adapter.
        for (int i = 0; i < 250 && results.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, results.getAdapter().getItemCount());
        // The search panel hides the lists beneath it.
        assertEquals(PixelFormat.OPAQUE, page.findViewById(R.id.l4).getBackground().getOpacity());
        // The list has no child rows until it is measured and laid out. Measuring with 0 specs
        // (unspecified) and laying out at 1080×1920 binds row 0, so getChildAt(0) is not null.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(0).performClick();

        // The selection is kept in the host's FollowListState, not in any view, so the tap is
        // checked there: exactly one user, with the searched nick name.
        FollowListState state = page.getHost().getService(FollowListState.class);
        assertEquals(1, state.getFocusUsers().size());
        assertEquals("Mimi", state.getFocusUsers().get(0).user.nick_name);
    }
}
