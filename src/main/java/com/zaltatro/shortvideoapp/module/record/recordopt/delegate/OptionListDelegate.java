/*
 * Shows the record options as a list in a bottom dialog. On the first show(), initView inflates
 * the list and builds a full-width, undimmed dialog. It fills the list with one row per presenter
 * item and highlights the current one. Tapping a row highlights it, stores that item as current in
 * the presenter and posts message 30; any dismissal sends the presenter back to panel 0.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.RecordOption;

import java.util.List;

public class OptionListDelegate extends BaseDelegate<RecordContract.RecordPresenter> {

    private Dialog dialog;
    private LinearLayout container;

    public OptionListDelegate(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        Context context = getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.s1, null, false);
        container = (LinearLayout) contentView.findViewById(R.id.a4l);

        int screenWidth = DeviceUtils.getScreenWidth(context);

        dialog = new Dialog(context, R.style.he);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();

            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            lp.gravity = Gravity.BOTTOM;
            lp.width = screenWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        // Any dismissal, whether by outside touch, back or hide(), returns the recorder to panel 0.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.showPanel(0);
            }
        });

        refresh();
    }

    private void populateItems() {
        presenter.getRecordSession();
        ShootBanManager.getInstance().isRecordTimeSelectable();

        // Rows are added one per item in list order. The click handler depends on this, since it
        // turns a row's position in container back into an item index.
        List<RecordOption> optionItems = presenter.getItems();
        for (RecordOption item : optionItems) {
            TextView optionView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.iq, container, false);
            optionView.setTextColor(0xfffdfdfd);
            optionView.setText(item.label);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes container holds only these rows, so child index and item index
                    // match: tapping the third row selects getItems().get(2).
                    int index = container.indexOfChild(v);
                    highlightItem(index);
                    presenter.setCurrentItem(presenter.getItems().get(index));
                    // fire the event
                    presenter.postMessage(30, Message.obtain());
                }
            });

            container.addView(optionView);
        }
    }

    private void highlightItem(int index) {
        // The selected row gets a background by its position (first, last or middle), and every
        // other row gets the plain h8 colour. With five items, index 0 takes cf, index 4 takes cg
        // and index 2 takes cd. With a single item, index 0 counts as first and takes cf. An index
        // outside the rows highlights nothing.
        int count = presenter.getItems().size();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView optionView = (TextView) container.getChildAt(i);
            if (i == index) {
                if (index == 0) {
                    optionView.setBackgroundResource(R.drawable.cf);
                } else if (index == count - 1) {
                    optionView.setBackgroundResource(R.drawable.cg);
                } else {
                    optionView.setBackgroundResource(R.drawable.cd);
                }
            } else {
                optionView.setBackgroundColor(getContext().getResources().getColor(R.color.h8));
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // A failing show is printed and swallowed; by then the base visible flag is already set.
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
        try {
            // Dismissing here also fires the dismiss listener, so hide() sends the presenter to
            // panel 0 too.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refresh() {
        // The current item is read before the rows are built. With no current item, row 2 is
        // highlighted; otherwise the row at the item's type is, so that type has to match the
        // item's position in the list.
        RecordOption option = presenter.getCurrentItem();
        populateItems();
        highlightItem(option == null ? 2 : option.type);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
