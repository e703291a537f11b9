/*
 * Modal download progress dialog with two states. In the first, a circular progress ring and a
 * percentage are shown. In the retry state, the ring and percentage are hidden, a close button
 * shows, and tapping the content calls the supplied resume callback. The constructor starts the
 * dialog at 0 percent, and touches outside it do not dismiss it.
 */
package com.zaltatro.fanxing.shortvideo.song.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.widget.CircleProgress;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialDownloadManager;

public class DownloadProgressDialog extends Dialog {

    private CircleProgress progressView;
    private TextView percentText;
    private TextView messageText;
    private View closeButton;
    private View contentView;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.hb);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.nb, null);
        progressView = (CircleProgress) contentView.findViewById(R.id.anq);
        percentText = (TextView) contentView.findViewById(R.id.anr);
        messageText = (TextView) contentView.findViewById(R.id.ans);
        closeButton = contentView.findViewById(R.id.mt);
        setContentView(contentView);
        setProgress(0);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Also hides the close button and removes the retry tap handler, so a progress update leaves
     * the retry state; the percent shows as a plain number, e.g. 42 displays "42".
     */
    public void setProgress(int percent) {
        if (percentText != null) {
            percentText.setText(percent + "");
            progressView.setProgress(percent);
            progressView.setVisibility(View.VISIBLE);
        }
        closeButton.setVisibility(View.GONE);
        contentView.setOnClickListener(null);
    }

    /**
     * The click listener keeps the callback until the next setProgress call clears the handler.
     */
    public void showRetry(final RecordMaterialDownloadManager.ResumeCallback callback) {
        progressView.setVisibility(View.GONE);
        percentText.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        setMessage("");
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.resume();
            }
        });
    }

    /**
     * Null or empty text is ignored, and the previous message stays.
     */
    public void setMessage(String text) {
        if (messageText != null && !TextUtils.isEmpty(text)) {
            messageText.setText(text);
        }
    }
}
