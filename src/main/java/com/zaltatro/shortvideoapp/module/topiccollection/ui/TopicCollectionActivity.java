/*
 * Shows a topic collection page and hands nearly all work to a TopicCollectionHelper. onCreate
 * reads the topic id from the intent, stores it in the helper's TopicCacheService, then calls init
 * and bindView on the helper. Lifecycle calls, activity results and events are all forwarded to
 * the helper, which is also the TopicFacade returned to the page's views.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideoapp.common.facade.TopicFacade;
import com.zaltatro.shortvideoapp.common.facade.TopicPageHost;
import com.zaltatro.shortvideoapp.module.topiccollection.cache.TopicCacheService;

public class TopicCollectionActivity extends BaseUIActivity implements TopicPageHost {

  private TopicCollectionHelper delegate;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rt);
    String topicId = getIntent().getStringExtra("key.topic.collection.id");
    delegate = new TopicCollectionHelper(this);
    // The topic id is stored before init and bindView, so both run with it already set; a missing
    // extra stores null.
    TopicCacheService cacheService = delegate.getService(TopicCacheService.class);
    cacheService.setTopicId(topicId);
    delegate.init();
    delegate.bindView(findView(R.id.b58));
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    delegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    delegate.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.onDestroy();
  }

  @Override
  public TopicFacade getFacade() {
    return delegate;
  }

  @Override
  protected void onSlideScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
    // Pause the page while the activity is being slid away
    if (Math.abs(positionOffset) > 0) {
      delegate.onPause();
    } else {
      delegate.onResume();
    }
  }

  @Override
  public void onEvent(int event, Bundle extra) {
    delegate.dispatchEvent(event, extra);
  }
}
