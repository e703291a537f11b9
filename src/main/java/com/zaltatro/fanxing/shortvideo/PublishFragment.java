/*
 * Hosts the publish screen in a full-screen container. It builds the view delegate and a
 * CoverEditPresenter from the launch arguments, sets up the top bar, and shows a consent line
 * whose agreement title opens the upload agreement in a browser. Activity results and refreshes go
 * to the presenter, and the top-bar action finishes the screen.
 */
package com.zaltatro.fanxing.shortvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.utils.Releasable;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.config.AgreementUrls;
import com.zaltatro.fanxing.shortvideo.controller.RecordPresenter;
import com.zaltatro.fanxing.shortvideo.preview.PublishViewDelegate;
import com.zaltatro.fanxing.shortvideo.preview2.CoverEditPresenter;
import com.zaltatro.shortvideo.common.base.TopBarActionHandler;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.common.TopBarHolder;

public class PublishFragment extends DelegateFragment implements TopBarActionHandler {
    public static void start(Context context, Bundle args) {
        // The args given here become getArguments, which onCreate passes to the presenter.
        SVFragContainerFullActivity.startFullScreenFragmentWithTitle(context, PublishFragment.class, "发布", args);
    }

    private PublishViewDelegate viewDelegate;
    private RecordPresenter presenter;
    private Releasable resourceHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view delegate must exist before the presenter that takes it, and is registered as a
        // delegate so it receives the fragment's lifecycle.
        viewDelegate = new PublishViewDelegate(getActivity());
        presenter = new CoverEditPresenter(viewDelegate, getArguments());
        addDelegate(viewDelegate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the TextView with id f2 that onViewCreated fills with the
        // consent text.
        return inflater.inflate(R.layout.ii, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TopBarHolder topBarHolder = getListDelegate();
        // When the container provides no holder, the title, background and click handling are all
        // left unset.
        if (topBarHolder != null) {
            topBarHolder.setTopBarBackground(R.color.dv);
            topBarHolder.getTopBar().setSkinEnable(false);
            topBarHolder.setTitle("发布");
            // Top-bar clicks go to onTopBarAction, which finishes the screen.
            topBarHolder.setClickListener(new TopBarHolder.TopBarClickListener() {
                @Override
                public void onClick(View v) {
                    PublishFragment.this.onTopBarAction();
                }
            });
        }
        lazyInit();

        TextView phoneBindTips = (TextView) view.findViewById(R.id.f2);
        // The prefix is 7 characters and the bracketed agreement title 14, so the span range 7 to
        // 21 below covers exactly the title, brackets included.
        SpannableString tips = new SpannableString("发布即表示同意" + "《星河课堂自制作品上传协议》");
        tips.setSpan(new ClickableSpan() {
            int colorRes = R.color.tn;

            @Override
            public void onClick(View widget) {
                PageNavigator.openBrowser(activity, AgreementUrls.getUploadAgreementUrl(), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the tn color with no underline; the color is resolved from the
                // fragment's resources on each draw.
                ds.setColor(getResources().getColor(colorRes));
                ds.setUnderlineText(false);
            }
        }, 7, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        phoneBindTips.setMovementMethod(LinkMovementMethod.getInstance());
        // Sets the background color shown while the link is pressed.
        phoneBindTips.setHighlightColor(getResources().getColor(R.color.h8));
        phoneBindTips.setText(tips);
    }

    public void lazyInit() {

    }

    @Override
    protected boolean isListMode() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on each view teardown, after the base class has handled it.
        releaseResources();
    }

    private void releaseResources() {
        // Does nothing when no resource holder is set.
        if (resourceHolder != null) {
            resourceHolder.release();
        }
    }

    @Override
    public void onTopBarAction() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // Each result is passed on after the base class has seen it, so the presenter can
            // react to pages it launched.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            // A refresh rebinds session data to the view through the presenter.
            presenter.bindSessionToView();
        }
    }
}
