/*
 * Shows the list of singer categories in a RecyclerView and swaps between list, empty and error
 * states that share one empty view. loadCatalogs asks SingerCategoryProtocol with false. When the
 * answer came from cache, the callback shows it and asks again with true, so the newer result can
 * replace it through adapter.setCatalogs. Tapping the empty or error view retries only when a
 * network is available. A 1001 OK result is passed back to this screen's caller.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.adapter.SingerCatalogAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.SingerCategoryProtocol;
import com.zaltatro.shortvideo.common.util.NetworkUtil;

import java.util.List;

public class SingerCatalogsActivity extends BaseUIActivity {

    private String title = "";

    private RecyclerView recyclerView;
    SingerCatalogAdapter adapter;
    private View emptyView;
    private ImageView statusIcon;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.oo);

        title = getIntent().getStringExtra("title");

        initViews();

        loadCatalogs();
    }

    private void initViews() {
        setTitle(title);

        // One view shows both the empty and the error state; it stays hidden until a callback
        // shows it.
        emptyView = findView(R.id.eb);
        statusIcon = (ImageView) findView(R.id.e5);
        statusText = (TextView) findView(R.id.e6);

        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown and no request is sent.
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    NetworkUtil.showNoNetworkToast();
                } else {
                    loadCatalogs();
                }
            }
        });

        recyclerView = (RecyclerView) findView(R.id.ata);

        // The current record duration defaults to -1 and only passes through to the adapter.
        int duration = getIntent().getIntExtra("cur_record_duration", -1);
        adapter = new SingerCatalogAdapter(this);
        adapter.setRecordDuration(duration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadCatalogs() {
        SingerCategoryProtocol singerCategoryProtocol = new SingerCategoryProtocol(getApplicationContext());
        singerCategoryProtocol.fetchSingerCategories(false, catalogCallback);
    }

    HttpProtocol.ArrayListCallback<SingerCatalogEntity> catalogCallback = new HttpProtocol.ArrayListCallback<SingerCatalogEntity>() {
        @Override
        public void onListSuccess(List<SingerCatalogEntity> catalogs) {
            // The cached data is still shown below; the follow-up request passes true, and its
            // result reaches this same callback.
            if (isFromCache()) { // 更新数据
                SingerCategoryProtocol singerCategoryProtocol = new SingerCategoryProtocol(getApplicationContext());
                singerCategoryProtocol.fetchSingerCategories(true, catalogCallback);
            }

            // A null or empty list shows the empty state and leaves the adapter's previous
            // catalogs in place.
            if (catalogs == null || catalogs.size() <= 0) {
                showEmptyState();
            } else {
                showList();
                adapter.setCatalogs(catalogs);
            }

        }

        @Override
        public void onNetworkError() {
            Context context = getApplicationContext();
            // A network error both shows a toast and switches to the error state, with the same
            // string for both.
            Toast.makeText(context, getString(R.string.bg), Toast.LENGTH_SHORT).show();
            showErrorState();
        }

        @Override
        public void onFail(Integer errCode, String msg) {
            // A failure reported from cache retries with true instead of showing an error; any
            // other failure shows the error state.
            if (isFromCache()) { // 更新数据
                SingerCategoryProtocol singerCategoryProtocol = new SingerCategoryProtocol(getApplicationContext());
                singerCategoryProtocol.fetchSingerCategories(true, catalogCallback);
            } else {
                showErrorState();
            }
        }
    };

    private void showEmptyState() {
        // Any running frame animation on the icon is stopped before the image is replaced.
        if (statusIcon.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) statusIcon.getDrawable();
            animDrawable.stop();
        }

        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.adw);
        statusText.setText(getResources().getString(R.string.ag0));
    }

    private void showErrorState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The image is set first so the check below sees the error drawable; the animation starts
        // only if that drawable is an AnimationDrawable.
        statusIcon.setImageResource(R.drawable.adj);
        if (statusIcon.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) statusIcon.getDrawable();
            animDrawable.start();
        }
        statusText.setText(getResources().getString(R.string.bg));
    }

    private void showList() {
        // Stops any icon animation left running by showErrorState before the empty view is hidden.
        if (statusIcon.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) statusIcon.getDrawable();
            animDrawable.stop();
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for request 1001 is forwarded to this screen's caller, and the screen
        // closes with no transition.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            this.overridePendingTransition(0, 0);
            finish();
        }
    }
}
