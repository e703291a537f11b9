/*
 * Backs a RecyclerView of video categories, with a banner row at adapter position 0 and one
 * category row for each item after it, so each data index is the adapter position minus one.
 * Clicking a category row opens SubCategoryFragment with that category's ids, name and icon, and
 * submits a stat event. On its first bind, the banner row requests four works for categoryId and
 * shows them in a pager that loops in both directions. It also preloads blurred copies of their
 * images into drawableCache, keyed by item index. When the banner page changes, a
 * TransitionDrawable from the previous page's cached image to the new one is passed to the
 * TransitionListener. That listener is called without a null check, so it must be set before
 * banner images arrive or pages change.
 */
package com.zaltatro.shortvideoapp.module.homepage.category.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.category.SubCategoryFragment;
import com.zaltatro.shortvideoapp.module.homepage.category.widget.ScaleLoopPager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends LoadMoreAdapter {

    /**
     * Sent as "cid" in the banner request and as the category id when a banner work opens the
     * player.
     */
    private final int categoryId;
    /**
     * Maps a banner item index (0 to 3) to its blurred image. The preload callbacks fill it and
     * onPageSelected reads it, both on the UI thread.
     */
    private SparseArray<Drawable> drawableCache = new SparseArray<>();
    /**
     * Receives every TransitionDrawable built from the banner images.
     */
    private TransitionListener listener;

    public CategoryAdapter(ArrayList<VideoCategoryBean> dataArrayList, int categoryId) {
        super(dataArrayList);
        this.categoryId = categoryId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only position 0 reports view type 1, so exactly one BannerHolder is bound, always at the
     * top.
     */
    public VideoCategoryHolder createHolder(ViewGroup parent, int viewType) {
        // 类型 1 为顶部的 Banner
        if (viewType == 1) {
            return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fd, parent, false));
        }
        return new VideoCategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ea, parent, false));
    }

    @Override
    public int getItemCount() {
        // The extra row is the banner, so an empty category list still yields one row.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    /**
     * 第一个位置是 BannerHolder，所以数据下标要减 1
     */
    public VideoCategoryBean getCategory(int position) {
        return (VideoCategoryBean) super.getItem(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner even when there are no categories.
        if (position == 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    /**
     * After clearing, page changes build no transitions until new images are put into the cache.
     */
    public void clearDrawableCache() {
        drawableCache.clear();
    }

    /**
     * Stores the TransitionListener that the banner row calls, despite the method's name.
     */
    public void setItemClickListener(TransitionListener listener) {
        this.listener = listener;
    }

    /**
     * The drawable passed has two layers: the earlier image first and the image to move to second.
     */
    public interface TransitionListener {
        void onTransition(TransitionDrawable drawable);
    }

    public class VideoCategoryHolder extends BaseViewHolder {
        private final SVFrescoImageView iconView;
        private final TextView nameView;

        public VideoCategoryHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.g2);
            nameView = itemView.findViewById(R.id.dr);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!com.zaltatro.fanxing.core.common.ui.ActionThrottle.tryAcquire800ms()) return;
                    // The banner row takes position 0, so subtract one. NO_POSITION (-1) becomes
                    // -2 and, like the banner itself (-1), fails the range check below.
                    int position = getAdapterPosition() - 1;
                    if (position >= 0 && position < items.size()) {
                        VideoCategoryBean item = (VideoCategoryBean) items.get(position);
                        Bundle extras = new Bundle();
                        extras.putInt("category_id", item.cid);
                        extras.putInt("sub_category_id", item.sid);
                        extras.putString("SUB_CATEGORY_TITILE", item.name);
                        extras.putString("SUB_CATEGORY_IMG", item.icon);
                        // The title argument is empty; the category name travels in the extras
                        // instead.
                        SVFragContainerActivity.startFragmentWithTitle(v.getContext(), SubCategoryFragment.class, "", extras);
                        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.childPageCategoryCover).withSvar4(item.name));
                    }
                }
            });
        }

        @Override
        public void bindData(Object item) {
            bindCategory((VideoCategoryBean) item);
        }

        public void bindCategory(VideoCategoryBean category) {
            int width = 400;
            int height = 400;
            DraweeImageHelper.with(iconView).url(category.icon).size(width, height).placeholder(R.drawable.k0).load();
            nameView.setText(category.name);
        }
    }

    /**
     * Inherits the row click handler, which does nothing here because position 0 maps to index -1.
     */
    public class BannerHolder extends VideoCategoryHolder {

        private final ScaleLoopPager bannerPager;
        private final BannerPagerAdapter bannerAdapter;

        public BannerHolder(View itemView) {
            super(itemView);

            bannerPager = itemView.findViewById(R.id.uz);
            View layout = itemView.findViewById(R.id.v0);
            // Forwards touches on the surrounding layout to the pager, so swipes outside the
            // pager's own bounds still move it.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return bannerPager.onTouchEvent(event);
                }
            });
            bannerAdapter = new BannerPagerAdapter(new ArrayList<OpusInfo>());
            bannerPager.setAdapter(bannerAdapter);
            // 从中间开始，两个方向都能无限滑动
            bannerPager.setCurrentItem(Integer.MAX_VALUE / 2, false);
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Starts one page past the start page. With four items this is index 0, matching
                // the image the preload hands over first.
                int previousPosition = Integer.MAX_VALUE / 2 + 1;

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Guards the modulo below, which would divide by zero while the list is empty.
                    if (bannerAdapter.getItems().size() > 0) {
                        // For example, position 1073741824 with four items gives index 0.
                        int now = position % bannerAdapter.getItems().size();
                        int previous = previousPosition % bannerAdapter.getItems().size();
                        Drawable nowDrawable = drawableCache.get(now);
                        Drawable previousDrawable = drawableCache.get(previous);
                        // If either image has not loaded yet, the background is left unchanged.
                        if (nowDrawable != null && previousDrawable != null) {
                            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previousDrawable, nowDrawable});
                            listener.onTransition(transitionDrawable);
                        }
                    }
                    // Updated even when no transition ran, so the next transition starts from the
                    // page now shown.
                    previousPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

        }

        @Override
        public void bindData(Object item) {
            bindCategory((VideoCategoryBean) item);
        }

        /**
         * Set while a request is in flight, so rebinding the holder does not send a duplicate
         * request.
         */
        boolean requesting = false;

        @Override
        public void bindCategory(VideoCategoryBean category) {

            // Runs only while the banner has no items. An error, or a response without exactly
            // four works, leaves the list empty, so the next bind asks again.
            if (bannerAdapter.getItems().size() == 0 && !requesting) {
                requesting = true;
                HashMap<String, Object> params = new HashMap<>();
                params.put("cid", categoryId);
                params.put("page", 1);
                params.put("size", 4);
                ServiceLocator.getShortVideoApi().getCategoryList(params).enqueue(new ResponseCallback<BaseResponse<VideoListDataBean>>() {
                    @Override
                    public void onSuccess(BaseResponse<VideoListDataBean> response) {
                        requesting = false;
                        List<OpusInfo> opusInfos = response.data.list;
                        // The banner is shown only with exactly four works; any other count hides
                        // the pager.
                        if (opusInfos.size() == 4) {
                            bannerAdapter.setItems(opusInfos);
                            preloadImages(opusInfos);
                            bannerPager.setVisibility(View.VISIBLE);
                        } else {
                            bannerPager.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void showError(int i, String s) {
                        requesting = false;
                        bannerPager.setVisibility(View.GONE);
                    }
                });
            }
        }

        /**
         * Once set, later calls skip preloading, so each holder preloads at most one list.
         */
        boolean loadedImages;

        public void preloadImages(List<OpusInfo> opusInfos) {
            if (loadedImages) {
                return;
            }
            loadedImages = true;
            for (final OpusInfo opusInfo : opusInfos) {
                // The item's index in the list, the same key onPageSelected derives by modulo.
                final int position = opusInfos.indexOf(opusInfo);
                int width = 400;
                int height = 400;
                String gif = opusInfo.getGif();
                Uri imageUri;
                // If parsing fails, the item is skipped, so its index never gets a cache entry and
                // transitions involving it are skipped.
                try {
                    imageUri = Uri.parse(StringUtils2.nullToEmpty(gif));
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if (imageUri == null) {
                    continue;
                }
                // Each image is decoded at 400 by 400, blurred with radius 25, and rendered
                // progressively.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height))
                        .setProgressiveRenderingEnabled(true)
                        .setPostprocessor(new com.facebook.imagepipeline.postprocessors.BlurPostProcessor(25, AppManager.getApplication()) {
                            @Override
                            public com.facebook.common.references.CloseableReference<Bitmap> process(Bitmap source, com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory bitmapFactory) {
                                com.facebook.common.references.CloseableReference<Bitmap> reference = super.process(source, bitmapFactory);
                                return reference;
                            }
                        })
                        .build();
                // The results are delivered on the UI thread, the same thread onPageSelected uses
                // to read drawableCache.
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this).subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        // The bitmap handed to onNewResultImpl is only valid during this callback,
                        // so it is copied before being kept.
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                        BitmapDrawable d = new BitmapDrawable(AppManager.getApplication().getResources(), newBitmap);
                        drawableCache.put(position, d);
                        // The first image becomes the initial background, fading in from the fixed
                        // drawable.
                        if (position == 0) {
                            Drawable[] layers = new Drawable[2];
                            layers[0] = androidx.core.content.res.ResourcesCompat.getDrawable(AppManager.getApplication().getResources(), R.drawable.ei, null);
                            layers[1] = d;
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            listener.onTransition(transitionDrawable);
                        }
                    }

                    @Override
                    public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                        // A failed image is cached as the fixed drawable, so pages at that index
                        // still produce transitions.
                        drawableCache.put(position, androidx.core.content.res.ResourcesCompat.getDrawable(AppManager.getApplication().getResources(), R.drawable.ei, null));
                    }
                }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
            }
        }

        /**
         * Reports an effectively endless page count and maps each page to items[position % size].
         * It keeps one removed view for reuse.
         */
        private class BannerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

            /**
             * Holds at most one page view, taken from destroyItem and reused by the next
             * instantiateItem.
             */
            private View recycledView;
            private List<OpusInfo> items;
            int cacheSize;

            public BannerPagerAdapter(List<OpusInfo> items) {
                this.items = items;
            }

            public List<OpusInfo> getItems() {
                return items;
            }

            public void setItems(List<OpusInfo> items) {
                this.items = items;
                cacheSize = 5;
                // notifyDataSetChanged makes the pager call getItemPosition for each live page,
                // which rebinds it to the new list.
                notifyDataSetChanged();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view;
                if (recycledView == null) {
                    view = LayoutInflater.from(container.getContext()).inflate(R.layout.e_, container, false);
                    // The child saved under R.id.qn is the layer whose alpha ZoomPageTransformer
                    // changes.
                    view.setTag(R.id.qn, view.findViewById(R.id.i_));
                } else {
                    view = recycledView;
                    recycledView = null;
                }
                // The page's position is kept on the view so getItemPosition can rebind it later.
                view.setTag(R.id.qo, position);
                bindItem(view, position);
                container.addView(view);
                return view;
            }

            private void bindItem(View view, int position) {
                if (items.size() > 0) {
                    // For example, page 1073741825 with four items binds item 1.
                    OpusInfo opusInfo = items.get(position % items.size());
                    SimpleDraweeView iconView = view.findViewById(R.id.g2);
                    int width = 400;
                    int height = 400;
                    DraweeImageHelper.with(iconView).url(opusInfo.getGif()).size(width, height).placeholder(R.drawable.k0).load();
                    TextView textView = view.findViewById(R.id.dr);
                    // An empty title is replaced by a fixed default and written back into the
                    // item.
                    opusInfo.title = TextUtils.isEmpty(opusInfo.title) ? "星桥学苑短视频" : opusInfo.title;
                    textView.setText(opusInfo.title);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!com.zaltatro.fanxing.core.common.ui.ActionThrottle.tryAcquire800ms()) return;
                            Bundle extras = new Bundle();
                            extras.putInt("key.from", 103);
                            extras.putInt("key.category.id", categoryId);
                            // The player receives the whole list plus the index of this page's
                            // item within it.
                            extras.putInt("key.position", position % items.size());
                            extras.putInt("key.page.index", 0);
                            PageNavigator.openPlayer(v.getContext(), extras, items);
                        }
                    });
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                container.removeView(view);
                recycledView = view;
            }

            @Override
            public int getItemPosition(Object object) {
                View view = (View) object;
                // Rebinds the page in place. The inherited result keeps the page's view, so it is
                // not recreated.
                int position = (int) view.getTag(R.id.qo);
                bindItem(view, position);
                return super.getItemPosition(object);
            }

            @Override
            public int getCount() {
                // The count only bounds how far the pager can scroll; items repeat by modulo.
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }
    }

}
