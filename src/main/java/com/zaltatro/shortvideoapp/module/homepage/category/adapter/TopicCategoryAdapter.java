/*
 * Backs a RecyclerView of top-level categories, with an optional banner row at position 0 that
 * exists only while the banner list is non-empty. getBannerCount, which is 0 or 1, is the offset
 * between adapter positions and data indices. A category click opens CategoryFragment when the
 * item has second-level categories, and otherwise opens SubCategoryFragment with sub-category id
 * 0. A banner click opens a browser when the entry has an address, and otherwise branches the same
 * way using its numeric id. The banner row drives a BannerGallery and keeps a CircleIndicator in
 * step with the gallery's selection.
 */
package com.zaltatro.shortvideoapp.module.homepage.category.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.coolchild.R;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.fanxing.category.TopicBannerAdapter;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.widget.BannerGallery;
import com.zaltatro.fanxing.core.widget.CircleIndicator;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.category.CategoryFragment;
import com.zaltatro.shortvideoapp.module.homepage.category.SubCategoryFragment;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryAdapter extends LoadMoreAdapter {

    /**
     * Replaced by the constructor and setBanners; size() is called on it without a null check, so
     * it must never be null.
     */
    private List<TopicBannerEntity> banners = new ArrayList<>();

    public TopicCategoryAdapter(ArrayList<VideoCategoryBean> itemDataList, List<TopicBannerEntity> banners) {
        super(itemDataList);
        this.banners = banners;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryItemHolder createHolder(ViewGroup parent, int viewType) {
        // 类型 1 为顶部的 Banner
        if (viewType == 1) {
            return new TopicBannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.by, parent, false));
        }
        return new CategoryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ec, parent, false));
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public void setBanners(List<TopicBannerEntity> list) {
        banners = list;
        // A full refresh is needed because adding or dropping the banner row shifts every
        // position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, six categories with banners give seven rows; without banners they give six.
        return items.size() + getBannerCount();
    }

    public int getBannerCount() {
        return banners.size() > 0 ? 1 : 0;
    }

    /**
     * 有 Banner 时第一个位置是 BannerHolder，数据下标要减去 Banner 的数量
     */
    public VideoCategoryBean getCategory(int position) {
        return (VideoCategoryBean) super.getItem(position - getBannerCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 only at the top, and only when there is something to show.
        if (position == 0 && banners.size() > 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    public class CategoryItemHolder extends BaseViewHolder {
        private final SVFrescoImageView iconView;
        private final TextView nameView;

        public CategoryItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.g2);
            nameView = itemView.findViewById(R.id.dr);

            itemView.setOnClickListener(new View.OnClickListener() {
                boolean pressed = false;

                @Override
                public void onClick(View v) {
                    if (!com.zaltatro.fanxing.core.common.ui.ActionThrottle.tryAcquire800ms()) return;

                    // NO_POSITION, or the banner row itself when banners exist, falls below zero
                    // and is ignored.
                    int position = getAdapterPosition() - getBannerCount();
                    if (position >= 0 && position < items.size()) {
                        VideoCategoryBean item = (VideoCategoryBean) items.get(position);
                        // A positive second-level count opens another category list titled with
                        // the item's name; otherwise its works open directly.
                        if (item.second_count > 0) {
                            Bundle extras = new Bundle();
                            extras.putInt("category_id", item.cid);
                            SVFragContainerActivity.startFragmentWithTitle(v.getContext(), CategoryFragment.class, item.name, extras);
                        } else {
                            Bundle extras = new Bundle();
                            extras.putInt("category_id", item.cid);
                            // Sub-category id 0 is passed for a category that has no second level.
                            extras.putInt("sub_category_id", 0);
                            extras.putString("SUB_CATEGORY_TITILE", item.name);
                            extras.putString("SUB_CATEGORY_IMG", item.icon);
                            SVFragContainerActivity.startFragmentWithTitle(v.getContext(), SubCategoryFragment.class, item.name, extras);

                        }
                        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.childPageCategoryCover).withSvar4(item.name));
                    }
                }
            });
        }

        public void bindCategory(VideoCategoryBean category) {
            int width = 400;
            int height = 400;
            DraweeImageHelper.with(iconView).url(category.icon).size(width, height).placeholder(R.drawable.hv).load();
            nameView.setText(category.name);
        }

        @Override
        public void bindData(Object item) {
            bindCategory((VideoCategoryBean) item);
        }

    }

    /**
     * Inherits the row click handler, which ignores clicks here because position 0 maps to index
     * -1 while banners exist.
     */
    public class TopicBannerHolder extends CategoryItemHolder {

        public TopicBannerHolder(View itemView) {
            super(itemView);
            bannerGallery = itemView.findViewById(R.id.h1);
            indicator = itemView.findViewById(R.id.h2);
            // Fill and stroke are both opaque white.
            indicator.setFillColor(Color.parseColor("#ffffffff"));
            indicator.setStrokeColor(Color.parseColor("#ffffffff"));
            bannerGallery.setLongClickable(false);
            bannerAdapter = new TopicBannerAdapter();
            bannerGallery.setAdapter(bannerAdapter);
            bannerGallery.setUnselectedAlpha(1.0f);
            bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A one-second throttle applies here, not the shorter one used for category
                    // rows.
                    if (!com.zaltatro.fanxing.core.common.ui.ActionThrottle.tryAcquire1s()) return;

                    Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.childPageFocusImage));
                    // The gallery position is mapped through getWrappedPosition before it is used
                    // as an index into the entities.
                    TopicBannerEntity entity = bannerAdapter.getEntities().get(bannerAdapter.getWrappedPosition(position));
                    // An address takes precedence; the category branches below run only when it is
                    // empty.
                    if (!TextUtils.isEmpty(entity.addr)) {
                        PageNavigator.openBrowser(view.getContext(), entity.addr, false);
                    } else {
                        if (entity.second_count > 0) {
                            Bundle extras = new Bundle();
                            // The entity id is parsed as an int; a non-numeric id throws
                            // NumberFormatException here.
                            extras.putInt("category_id", Integer.parseInt(entity.getId()));
                            SVFragContainerActivity.startFragmentWithTitle(view.getContext(), CategoryFragment.class, entity.getTitle(), extras);
                        } else {
                            Bundle extras = new Bundle();
                            extras.putInt("category_id", Integer.parseInt(entity.getId()));
                            extras.putInt("sub_category_id", 0);
                            extras.putString("SUB_CATEGORY_TITILE", entity.getTitle());
                            extras.putString("SUB_CATEGORY_IMG", entity.getImg());
                            SVFragContainerActivity.startFragmentWithTitle(view.getContext(), SubCategoryFragment.class, entity.getTitle(), extras);
                        }
                    }
                }
            });
            bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncIndicator();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        private final BannerGallery bannerGallery;
        private final CircleIndicator indicator;
        private final TopicBannerAdapter bannerAdapter;

        @Override
        public void bindData(Object item) {
            bindCategory((VideoCategoryBean) item);
        }

        @Override
        public void bindCategory(VideoCategoryBean category) {
            // Rebinding pushes the current banner list into the gallery adapter each time.
            if (banners.size() > 0) {
                bannerAdapter.setEntities(banners);
                // Auto-scrolling starts only with two or more banners.
                if (banners.size() > 1) {
                    bannerGallery.startAutoScroll();
                }
                syncIndicator();
                itemView.setVisibility(View.VISIBLE);
            } else {
                // With no banners the row is hidden.
                itemView.setVisibility(View.GONE);
            }
        }

        private void syncIndicator() {
            if (bannerAdapter == null) {
                return;
            }
            // Converts the gallery's selected position to an entity index before moving the
            // indicator.
            int selectedItemPosition = bannerGallery.getSelectedItemPosition();
            moveIndicator(bannerAdapter.getWrappedPosition(selectedItemPosition));
        }

        private void moveIndicator(int index) {
            if (bannerAdapter == null) {
                return;
            }
            // The indicator is told both how many dots to draw and which one to select.
            indicator.selectIndex(banners.size(), index);
        }

    }
}
