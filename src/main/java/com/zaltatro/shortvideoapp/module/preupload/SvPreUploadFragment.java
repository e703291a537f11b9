/*
 * Runs the publishing screen, shown inside SVFragContainerFullActivity. onCreate builds an
 * SvPreUploadPresenter, passes it with the fragment arguments to an SvPreUploadController, and
 * registers the presenter through addDelegate. onViewCreated sets up the title bar, a keyboard
 * visibility watcher and an agreement line with a tappable title. Keyboard changes, activity
 * results and hide events are then forwarded to the controller. The watcher made in onViewCreated
 * is released in onDestroyView, so each new view gets its own watcher.
 */
package com.zaltatro.shortvideoapp.module.preupload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.utils.KeyboardVisibilityWatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoController;
import com.zaltatro.fanxing.shortvideo.presenter.SvPreUploadPresenter;
import com.zaltatro.fanxing.shortvideo.logic.SvPreUploadController;
import com.zaltatro.fanxing.core.common.config.CommonConfig;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.FragmentCallback;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.FragmentDelegate;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;

public class SvPreUploadFragment extends DelegateFragment implements FragmentCallback {

  private SvPreUploadPresenter presenter;
  private ShortVideoController.Listener controller;
  private KeyboardVisibilityWatcher keyboardWatcher;

  /**
   * Starts the container activity with this fragment class and the given bundle; onCreate later
   * reads getArguments() for the controller.
   */
  public static void launch(Context activity, Bundle bundle) {
    SVFragContainerFullActivity.startFragment(activity, SvPreUploadFragment.class, null, bundle);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = new SvPreUploadPresenter(getActivity());
    // The controller gets the arguments once, here, so whatever it needs from the launch bundle
    // must be present when the fragment starts.
    controller = new SvPreUploadController(presenter, getArguments());
    addDelegate(presenter);
  }

  @Override
  protected boolean isImmersive() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.d6, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FragmentDelegate delegate = getFragmentDelegate();
    // The title bar is set up only when a delegate exists; its back button routes to onBackClick,
    // which finishes the fragment.
    if (delegate != null) {
      delegate.setTitleBarColor(R.color.dv);
      delegate.getTitleBar().setSkinEnable(false);
      delegate.setTitle("发布");
      delegate.setOnBackClickListener(new FragmentDelegate.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackClick();
        }
      });
    }
    initViews();
    initKeyboardListener();
    TextView protocolTv = (TextView) view.findViewById(R.id.nf);
    String textStr1, textStr2;
    textStr1 = "发布即表示同意";
    textStr2 = "《示例自制作品上传协议》";
    // The span covers only the agreement title: with a 7-character lead text and a 12-character
    // title, it runs from index 7 to 19.
    SpannableString span = new SpannableString(textStr1 + textStr2);
    // The agreement title opens the protocol page and changes color once clicked
    span.setSpan(new ClickableSpan() {
      // Holds a color resource id, not a color value; updateDrawState resolves it on each draw, so
      // switching it in onClick and invalidating the widget repaints the title in the new color.
      int textColor = R.color.ae;

      @Override
      public void onClick(View widget) {
        PageLauncher.startWebPage(hostActivity, CommonConfig.getProtocolUrl(), false);
        textColor = R.color.fc;
        widget.invalidate();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setColor(getResources().getColor(textColor));
        ds.setUnderlineText(false);
      }
    }, textStr1.length(), textStr1.length() + textStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so onClick
    // would never run.
    protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    // Sets the highlight shown behind the span while it is pressed.
    protocolTv.setHighlightColor(getResources().getColor(R.color.h8));
    protocolTv.setText(span);
  }

  private void initKeyboardListener() {
    keyboardWatcher = new KeyboardVisibilityWatcher(getActivity(), new KeyboardVisibilityWatcher.KeyboardListener() {
      @Override
      public void onVisibilityChanged(boolean visible) {
        if (controller != null) {
          LogUtil.debug("dev onKeyboardVisible " + visible);
          // Lets the controller react when the soft keyboard opens or closes.
          controller.onKeyboardVisibilityChanged(visible);
        }
      }
    });
  }


  public void initViews() {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    releaseKeyboardListener();
  }

  /**
   * Called from onDestroyView; the null check covers a view destroyed before the watcher was ever
   * created.
   */
  private void releaseKeyboardListener() {
    if (keyboardWatcher != null) {
      keyboardWatcher.release();
    }
  }

  @Override
  public void onBackClick() {
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (controller != null) {
      // Results from pages the controller started come back through the fragment, so they are
      // passed on here.
      controller.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean shouldDisableSlide() {
    // Always true, so onFragmentShown always turns off sliding on the host activity.
    return true;
  }

  @Override
  public void onFragmentShown(Bundle bundle) {
    super.onFragmentShown(bundle);
    // The host must be an AbsSlideFragmentActivity; any other activity makes this cast throw
    // ClassCastException.
    if (shouldDisableSlide()) {
      ((AbsSlideFragmentActivity) getActivity()).setSlideEnabled(false);
    }
  }

  @Override
  public void onFragmentHidden() {
    super.onFragmentHidden();
    if (controller != null) {
      // Tells the controller the page is no longer visible.
      controller.onHide();
    }
  }

}
