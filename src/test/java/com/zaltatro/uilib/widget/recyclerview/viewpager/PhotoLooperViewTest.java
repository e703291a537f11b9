/*
 * Lays out a PhotoLooperView holding four labelled 100x100 cards in a 300x400 box. It checks how
 * the cards are stacked, scaled and shifted, and that scrollToNext brings the next card to the
 * top. Cards labels each card with its position so the z-order can be read from the text. layout()
 * forces an exact measure and layout pass, which is repeated after the posted scroll work has run.
 */
package com.zaltatro.uilib.widget.recyclerview.viewpager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoLooperViewTest {

    /**
     * Always four cards. Each has fixed layout params and shows "card N" for its position.
     */
    private static class Cards extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView card = new TextView(parent.getContext());
            card.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
            return new RecyclerView.ViewHolder(card) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("card " + position);
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    private static void layout(View view) {
        // Exact specs, so the size does not depend on the Activity window.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
    }

    private static String text(View card) {
        return ((TextView) card).getText().toString();
    }

    @Test
    public void cardsStackWithTheFirstOnTopAndNextSendsItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoLooperView looper = new PhotoLooperView(activity);
        // attached, as in its screen, so that posted work runs
        activity.setContentView(looper);
        // With a show count of 2 the test expects three cards laid out (0 to 2), one more than the
        // count.
        looper.setShowCount(2);
        looper.setAdapter(new Cards());
        layout(looper);

        // cards 0..2 are laid out, the deepest first, so card 0 is the last child, on top
        assertEquals(3, looper.getChildCount());
        View top = looper.getChildAt(2);
        View second = looper.getChildAt(1);
        assertEquals("card 0", text(top));
        assertEquals(1f, top.getScaleX(), 0f);
        // The second card sits one step down the stack: it is scaled to 1 minus the scale gap and
        // shifted down by one translation gap, while the top card stays unscaled.
        assertEquals(1f - looper.getScaleGap(), second.getScaleX(), 0.0001f);
        assertEquals(looper.getTransYGAP(), second.getTranslationY(), 0f);

        looper.scrollToNext(0);
        // The move is posted, so the main looper is idled and the view laid out again before card
        // 1 is expected as the last child, on top.
        ShadowLooper.idleMainLooper();
        layout(looper);
        assertEquals("card 1", text(looper.getChildAt(looper.getChildCount() - 1)));
    }
}
