/*
 * Draws the header of a topic collection page: a blurred cover, title, originator with avatar and
 * follow button, participant count, remark, link and tag. Each click goes to the presenter given
 * at construction, and the presenter drives the view back through showTopicDetail, setFollowState
 * and setTagVisible. After the first layout, and after each showTopicDetail, the measured header
 * height is sent to the facade as event 1008 under the key extra_key_int. The cover is fetched by
 * the app image loader, blurred on an AsyncTask and set on the UI thread. The imageLoading flag
 * and the cover's view tag keep it from loading twice.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.utils.BitmapBlurUtil;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideoapp.common.facade.TopicFacade;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

public class TopicHeaderView extends FrameLayout implements View.OnClickListener,
        TopicHeaderContract.Display {
  private View rootView;
  private View moreButton;
  private View shareButton;
  private View originatorLayout;
  private ImageView coverImage;
  private TextView titleText;
  private SimpleDraweeView avatarImage;
  private TextView nameText;
  private TextView followText;
  private TextView participantsText;
  private TextView markText;
  private TextView linkText;
  private TextView tagText;
  /**
   * Set when a cover load starts and cleared when it fails or the blur task finishes; while it is
   * set, loadCover drops new urls instead of queuing them.
   */
  private boolean imageLoading;
  private Context context;
  private TopicFacade facade;
  private TopicHeaderContract.Presenter presenter;

  public TopicHeaderView(Context context, TopicFacade facade,
                         TopicHeaderContract.Presenter presenter) {
    super(context);
    this.context = context;
    this.facade = facade;
    this.presenter = presenter;
    initViews();
  }

  private void initViews() {
    rootView = LayoutInflater.from(getContext()).inflate(
            R.layout.pe, this);
    // facade.getHostActivity() must return a Context, since its result is cast to one here.
    ViewUtil.fitStatusBar((Context) facade.getHostActivity(), (View) rootView.findViewById(R.id.b1n));
    coverImage = (ImageView) rootView.findViewById(R.id.ax8);
    moreButton = rootView.findViewById(R.id.b1o);
    shareButton = rootView.findViewById(R.id.b1q);
    titleText = (TextView) rootView.findViewById(R.id.b1p);
    avatarImage = (SimpleDraweeView) rootView.findViewById(R.id.ax_);
    originatorLayout = rootView.findViewById(R.id.axb);
    nameText = (TextView) rootView.findViewById(R.id.axc);
    followText = (TextView) rootView.findViewById(R.id.axa);
    tagText = (TextView) rootView.findViewById(R.id.jc);
    // The follow button reads as not followed until setFollowState says otherwise.
    followText.setText("关注");
    participantsText = (TextView) rootView.findViewById(R.id.axd);
    markText = (TextView) rootView.findViewById(R.id.axe);
    linkText = (TextView) rootView.findViewById(R.id.axf);
    // The avatar and name listeners set here are later kept or cleared by showTopicDetail,
    // depending on whose topic it is.
    moreButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    avatarImage.setOnClickListener(this);
    nameText.setOnClickListener(this);
    followText.setOnClickListener(this);
    linkText.setOnClickListener(this);
    tagText.setOnClickListener(this);
    // Report the header height to the page once it has been laid out
    rootView.findViewById(R.id.ax7).getViewTreeObserver().
            addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // Reports the whole header's measured height; removing the listener at once makes
                // this a single report per registration.
                int measureHeight = rootView.getMeasuredHeight();
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", measureHeight);
                facade.dispatchEvent(1008, bundle);
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
            });
  }

  @Override
  public void showTopicDetail(TopicDetailListEntity entity) {
    if (entity != null) {
      // Follow and profile taps are live only for a positive kugou id that differs from the
      // logged-in user's; an id of 0, or the user's own id, hides the button and detaches avatar
      // and name taps.
      if (entity.getKugou_id() > 0 && LoginManager.getKugouId() != entity.getKugou_id()) {
        followText.setVisibility(View.VISIBLE);
        avatarImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
      } else {
        followText.setVisibility(View.GONE);
        avatarImage.setOnClickListener(null);
        nameText.setOnClickListener(null);
      }
      // An empty title leaves the earlier title text unchanged instead of clearing it.
      if (!TextUtils.isEmpty(entity.getTitle())) {
        titleText.setText(context.getString(R.string.adk, entity.getTitle()));
      }
      if (!TextUtils.isEmpty(entity.getOriginator())) {
        originatorLayout.setVisibility(View.VISIBLE);
        nameText.setText(context.getString(R.string.adj, entity.getOriginator()));
      } else {
        originatorLayout.setVisibility(View.GONE);
      }
      if (entity.getParticipants() > 0) {
        participantsText.setVisibility(View.VISIBLE);
        participantsText.setText(context.getString(R.string.adl,
                entity.getParticipants()));
      } else {
        participantsText.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(entity.getMark())) {
        markText.setVisibility(View.VISIBLE);
        // The remark may hold a literal backslash followed by n; each one is turned into a real
        // line break.
        markText.setText(entity.getMark().replace("\\n", "\n"));
      } else {
        markText.setVisibility(View.GONE);
      }
      if (!TextUtils.isEmpty(entity.getLink())) {
        linkText.setVisibility(View.VISIBLE);
        linkText.setText(entity.getLink());
      } else {
        linkText.setVisibility(View.GONE);
      }
      // Called even when the url is empty, so a missing image resets the cover to the placeholder.
      loadCover(entity.getImg());
      if (!TextUtils.isEmpty(entity.getImg())) {
        // The avatar is loaded from the same image url as the cover, at the same 200x200 size.
        String finalUrl = CloudImageHelper.resizeImageUrl(entity.getImg(), "200x200");
        com.facebook.drawee.interfaces.DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(finalUrl)).setControllerListener(new com.facebook.drawee.controller.BaseControllerListener() {
                  @Override
                  public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                  }
                }).build();
        avatarImage.setController(controller);
      }
      // New content can change the header height, so it is measured and reported again after the
      // next layout.
      rootView.findViewById(R.id.ax7).getViewTreeObserver()
              .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                  int measureHeight = rootView.getMeasuredHeight();
                  Bundle bundle = new Bundle();
                  bundle.putInt("extra_key_int", measureHeight);
                  facade.dispatchEvent(1008, bundle);
                  rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
              });
    }
  }

  private void loadCover(final String imgUrl) {
    if (!TextUtils.isEmpty(imgUrl)) {
      String tag = (String) coverImage.getTag();
      // Skips the load when the tag already holds this url; the tag is set only after a successful
      // load, so a failed url is tried again next time.
      if (tag == null || !imgUrl.equals(tag)) {
        // Only one cover load runs at a time; a different url arriving meanwhile is dropped, not
        // retried later.
        if (!imageLoading) {
          imageLoading = true;
          String finalUrl = CloudImageHelper.resizeImageUrl(imgUrl,
                  "200x200");
          AppManager.getImageLoader().loadImage(finalUrl, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
              // On failure the placeholder is shown and the flag cleared, so a later call can load
              // again.
              coverImage.setImageResource(R.drawable.a9q);
              imageLoading = false;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              // The blur only starts when there is a bitmap and the host page is still alive.
              if (loadedImage != null && facade != null && !facade.isDestroyed()) {
                new BitmapBlurTask().execute(loadedImage);
                coverImage.setTag(imgUrl);
              }
            }
          });
        }
      }
    } else {
      coverImage.setImageResource(R.drawable.a9q);
    }
  }

  /**
   * An inner class, so it works directly on this view's cover and imageLoading fields.
   */
  class BitmapBlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
      return blurBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      showBitmap(bitmap);
    }

    protected Bitmap blurBitmap(Bitmap... params) {
      Bitmap bmp = null;
      try {
        // Any exception from blurring is swallowed and null is returned, so showBitmap keeps the
        // current cover.
        bmp = BitmapBlurUtil.blur(context, params[0], 100);
      } catch (Exception e) {

      }
      return bmp;
    }

    protected void showBitmap(Bitmap bitmap) {
      if (bitmap != null) {
        coverImage.setImageBitmap(bitmap);
      }
      // Cleared whether or not the blur gave a bitmap, which allows the next cover load.
      imageLoading = false;
    }
  }

  @Override
  public void setFollowState(boolean isFollow) {
    // The flag only changes the button label; visibility is decided in showTopicDetail.
    if (followText != null) {
      if (isFollow) {
        followText.setText("已关注");
      } else {
        followText.setText("关注");
      }
    }
  }

  @Override
  public void setTagVisible(boolean isShow) {
    if (tagText != null) {
      if (isShow) {
        tagText.setVisibility(View.VISIBLE);
      } else {
        tagText.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void attachView(View view) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The avatar and the name open the same originator action; taps on any other id are ignored.
      case R.id.ax_:
      case R.id.axc:
        presenter.onOriginatorClick();
        break;
      case R.id.axa:
        presenter.onFollowClick();
        break;
      case R.id.jc:
        presenter.onTagClick();
        break;
      case R.id.axf:
        presenter.onLinkClick();
        break;
      case R.id.b1o:
        presenter.onMoreClick();
        break;
      case R.id.b1q:
        presenter.onShareClick();
        break;
      default:
        break;
    }
  }
}
