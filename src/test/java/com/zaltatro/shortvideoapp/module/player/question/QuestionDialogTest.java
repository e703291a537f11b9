package com.zaltatro.shortvideoapp.module.player.question;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player's question dialog: a question in a state it has no view for ends its loading.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDialogTest {

    @Test
    public void aQuestionInAStateWithNoViewShowsTheNoDataStateInPlaceOfTheSpinner() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        QuestionDialog questionDialog = new QuestionDialog(player, player.getHost());
        questionDialog.showQuestionDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ack).getVisibility());

        questionDialog.showStatus(3);
        assertEquals(View.GONE, dialog.findViewById(R.id.ack).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.jo).getVisibility());
    }
}
