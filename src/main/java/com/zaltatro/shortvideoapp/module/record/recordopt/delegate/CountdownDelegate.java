/*
 * Shows a countdown overlay before recording starts. The first show() inflates the ViewStub that
 * bindView found, then asks the presenter to start the countdown. The presenter reports each step
 * back through handleMessage as message 27, and its arg1 drives the icon and the text. The close
 * button pauses the presenter and returns to panel 0.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

public class CountdownDelegate extends BaseDelegate<RecordContract.RecordPresenter> implements View.OnClickListener {

    private ViewStub stub;
    private ImageView closeButton;
    private ImageView progressIcon;
    private TextView progressText;

    /**
     * Last count drawn: starting at -1 lets the first count through, and repeats of the same count
     * are ignored.
     */
    private int lastCount = -1;

    public CountdownDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void bindView(View rootView) {
        stub = (ViewStub) rootView.findViewById(R.id.n3);
    }

    @Override
    protected void initView() {

        // With no stub bound, rootView and the widgets stay null, and updateCount then does
        // nothing because of its progressIcon check.
        if (stub != null) {
            this.rootView = stub.inflate();
            progressIcon = (ImageView) rootView.findViewById(R.id.asn);
            progressText = (TextView) rootView.findViewById(R.id.a4p);

            closeButton = (ImageView) rootView.findViewById(R.id.aso);
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void show() {
        // super.show() runs initView on the first call, so the widgets exist before the countdown
        // starts; presenter must already be set.
        super.show();
        presenter.countDownStartRecord(3000);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void setPresenter(RecordContract.RecordPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 27:
                int count = msg.arg1;
                updateCount(count);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // The button stays hidden until a count outside 1 to 5 brings it back in updateCount.
            closeButton.setVisibility(View.GONE);
            // Closing pauses the presenter and returns the recorder to panel 0.
            presenter.pause();
            presenter.showPanel(0);
        }
    }

    private void updateCount(int count) {
        if (progressIcon != null && lastCount != count) {
            lastCount = count;
            progressIcon.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(progressText.getResources().getString(R.string.ag8, count));
            // Counts 1 to 5 each pick their own icon, and count 3, for example, shows the third
            // icon with the text formatted with 3. Any other value, such as 0 or 6, hides the icon
            // and the text and shows the close button instead.
            switch (count) {
                case 1:
                    progressIcon.setImageResource(R.drawable.abh);
                    break;
                case 2:
                    progressIcon.setImageResource(R.drawable.abi);
                    break;
                case 3:
                    progressIcon.setImageResource(R.drawable.abj);
                    break;
                case 4:
                    progressIcon.setImageResource(R.drawable.abk);
                    break;
                case 5:
                    progressIcon.setImageResource(R.drawable.abl);
                    break;
                default:
                    progressIcon.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
