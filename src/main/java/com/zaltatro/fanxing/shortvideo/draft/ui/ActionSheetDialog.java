/*
 * Bottom-anchored, full-width dialog that shows one tappable row per map entry, using the key as
 * the row text and the value as its click listener, followed by a final row that only dismisses
 * the dialog. Rows are built in onCreate, so the map is read when the dialog is first created, and
 * the rows appear in the map's iteration order.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

import java.util.Map;

public class ActionSheetDialog extends Dialog {

    private final Map<String, View.OnClickListener> items;

    public ActionSheetDialog(Context context, Map<String, View.OnClickListener> items) {
        super(context, R.style.w2);
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i9);
        // Stretches the window to the full screen width and pins it to the bottom edge.
        final Window win = getWindow();
        final WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.hy);

        for (Map.Entry<String, View.OnClickListener> entry : items.entrySet()) {
            View pickfileTop = LayoutInflater.from(getContext()).inflate(R.layout.i_, null, false);
            TextView topText = (TextView) pickfileTop.findViewById(R.id.r2);
            // A row click only calls the caller's listener and does not dismiss the dialog, so a
            // listener that wants the sheet closed must dismiss it itself.
            pickfileTop.setOnClickListener(entry.getValue());
            topText.setText(entry.getKey());
            rootView.addView(pickfileTop);
        }

        // The closing row reuses the same row layout and is added last, below every caller row.
        View pickfileCanel = LayoutInflater.from(getContext()).inflate(R.layout.i_, null, false);
        TextView canelText = (TextView) pickfileCanel.findViewById(R.id.r2);
        pickfileCanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        canelText.setText("取消");
        rootView.addView(pickfileCanel);
    }

}
