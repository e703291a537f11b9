/*
 * Shows one subcategory's videos in a paged two-column grid under a collapsing header that
 * displays the title, the image and a blurred copy of the image. The ids, title and image come
 * from the arguments or, when both ids are 0, from config. SubCategoryListLoader sends the paged
 * requests and SubCategoryPageCallback writes the results back into this fragment's adapter and
 * countText, which is why categoryId, subCategoryId and countText are package-private. A refresh
 * of page 1 starts each time the fragment becomes visible to the user.
 */
package com.zaltatro.shortvideoapp.module.homepage.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.widget.PresenterRecyclerListener;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.homepage.category.adapter.OpusListAdapter;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

public class SubCategoryFragment extends SVBaseListFragment {

    private String title;
    private String imageUrl;
    int categoryId;
    int subCategoryId;
    /**
     * Receives the "N个相关视频" count line from SubCategoryPageCallback and is assigned in
     * onViewCreated.
     */
    TextView countText;

    @Override
    protected int getMsgType() {
        return 0;
    }

    @Override
    public void onDataChanged(Object o) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getInt("category_id");
            subCategoryId = arguments.getInt("sub_category_id");
            // Missing keys leave title and imageUrl null and the ids 0, which is what triggers the
            // config fallback below.
            title = arguments.getString("SUB_CATEGORY_TITILE");
            imageUrl = arguments.getString("SUB_CATEGORY_IMG");
            // With both ids 0, the category comes from config under a fixed categoryId of 1010; if
            // the config parse gives null, only the categoryId is set.
            if (categoryId == 0 && subCategoryId == 0) {
                // 未传入分类时，使用配置中的分类
                VideoCategoryBean bean = JsonUtils.parse(FxConfigManager.getInstance().getString(ConfigKeys.questionTaskCategory), VideoCategoryBean.class);
                categoryId = 1010;
                if (bean != null) {
                    subCategoryId = bean.sid;
                    title = bean.name;
                    imageUrl = bean.icon;
                }
            }
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d9, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        updateEnabledEdges(false);

        // The top padding is set to the status bar height and the other three sides to 0,
        // overriding any padding from the layout.
        root.findViewById(R.id.pj).setPadding(0, DeviceUtils.getStatusBarHeightFromWindow(getActivity()), 0,0);

        QMUITopBar topBar = root.findViewById(R.id.b7d);
        // Inside MainFrameActivity the header loses its top padding and the list gains 60dp of
        // extra bottom padding, converted to pixels. In any other host the top bar gets a back
        // button that finishes the activity.
        if (activity instanceof MainFrameActivity) {
            View header = root.findViewById(R.id.b30);
            header.setPadding(header.getPaddingLeft(), 0, header.getPaddingRight(), header.getPaddingBottom());
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + DeviceUtils.dpToPx(activity, 60f));
        } else {
            topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }

        DraweeImageHelper.with((SimpleDraweeView) root.findViewById(R.id.a01))
                .load(imageUrl)
                .size(400, 400)
                .placeholder(R.drawable.k0)
                .apply();
        // The same imageUrl is requested a second time at 400x400 and passed through Fresco's
        // BlurPostProcessor with radius 25, which gives a blurred copy of the header image.
        DraweeImageHelper.with((SimpleDraweeView) root.findViewById(R.id.b7f))
                .load(imageUrl)
                .size(400, 400)
                .postprocess(new com.facebook.imagepipeline.postprocessors.BlurPostProcessor(25, activity))
                .apply();

        ((TextView)root.findViewById(R.id.a02)).setText(title);

        // The collapsing bar shows the same title, with separate colors for its collapsed and
        // expanded states.
        QMUICollapsingTopBarLayout mCollapsingTopBarLayout =  root.findViewById(R.id.hx);
        mCollapsingTopBarLayout.setTitle(title);
        mCollapsingTopBarLayout.setCollapsedTitleTextColor(activity.getResources()
                .getColor(R.color.ae));
        mCollapsingTopBarLayout.setExpandedTitleColor(activity
                .getResources().getColor(R.color.dv));

        countText = (TextView) root.findViewById(R.id.b8b);

        // The scroll listener is given the same SubCategoryListLoader that createPresenter built.
        recyclerView.addOnScrollListener(new PresenterRecyclerListener(activity, presenter));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        FixedGridLayoutManager gridLayoutManager = new FixedGridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the last adapter position spans both columns. With 5 positions, positions 0
                // to 3 fill two rows in pairs and position 4 takes the third row alone.
                if (position == getAdapter().getItemCount() - 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        // Receives the ids resolved in onCreate, including the config fallback.
        return new OpusListAdapter(new ArrayList<OpusInfo>(), categoryId, subCategoryId);
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new SubCategoryListLoader(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible it requests page 1 again. While a request is in
        // flight, SubCategoryListLoader's loading flag drops the call.
        if (isVisibleToUser) {
            presenter.setLoading(true);
        }
    }
}
