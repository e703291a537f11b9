/*
 * Shows the second-level categories of one subject in a three-column grid, with answered and
 * question counts and a progress bar. Colors come from Intent extras. onCreate reads the extras
 * and installs a LayoutInflater factory that tints inflated TextViews with the page text color. It
 * then builds the header, the grid and the login hint. onRetry runs on every resume: it fetches
 * getSubjectSecond for the category, fills counts, progress and adapter, then shows either content
 * or an error page. A loading flag drops calls made while a request is pending, and each success
 * submits an exposure event with the category id and the from extra.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.NetErrorActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.module.homepage.task.school.adapter.BasicSubjectAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.ClassSubCategoryListBean;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

public class ClassSubCategoryActivity extends NetErrorActivity {

    private String subCategoryTitle;
    private String bgColor;
    private String textColor;
    /**
     * Defaults to 0 when the extra is missing, and that value is still sent to the server.
     */
    private int categoryId;

    private TextView questionCountView;
    private TextView answerCountView;
    private ProgressBar progressBar;
    private TextView loginHintView;

    private BasicSubjectAdapter adapter;

    private String from;
    /**
     * Set in onRetry and cleared in both response paths.
     */
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras must be read before setContentView, because the inflater factory below reads
        // textColor while the layout inflates.
        Intent intent = getIntent();
        if (intent != null) {
            categoryId = intent.getIntExtra("category_id", 0);
            subCategoryTitle = intent.getStringExtra("SUB_CATEGORY_TITILE");
            bgColor = intent.getStringExtra("BG_COLOR");
            textColor = intent.getStringExtra("TEXT_COLOR");
            from = intent.getStringExtra("from");
        }
        super.onCreate(savedInstanceState);
        // Inflates TextViews in the page's text color, except the two excluded ids
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = null;
                try {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Only tags containing "TextView" are built here; for any other tag view stays
                    // null and the fallback at the end handles it.
                    if (!TextUtils.isEmpty(name) && name.contains("TextView")) {
                        // A tag with no dot is a framework widget such as "TextView", so it is
                        // resolved under the "android.widget." prefix; a dotted tag is taken as a
                        // full class name.
                        if (-1 == name.indexOf('.')) {
                            view = inflater.createView(name, "android.widget.", attrs);
                        } else {
                            view = (TextView) inflater.createView(name, null, attrs);
                        }
                    }
                    // R.id.b6q is the login hint bound later in onCreate; it and R.id.dr keep
                    // their own colors.
                    if (view != null && view.getId() != R.id.b6q && view.getId() != R.id.dr) {
                        ((TextView) view).setTextColor(Color.parseColor(textColor));
                    }
                } catch (Exception e) {
                    // If parseColor throws after the view was created, the view is still returned,
                    // just untinted.
                    e.printStackTrace();
                }
                // Other tags go to the activity's own onCreateView.
                return view != null ? view : ClassSubCategoryActivity.this.onCreateView(name, context, attrs);
            }
        });

        setContentView(R.layout.cy);
        StatusBarUtils.applyStatusBar(this);
        // Pads R.id.pj down by the status bar height read from the window.
        findViewById(R.id.pj).setPadding(0, DeviceUtils.getStatusBarHeightFromWindow(getActivity()), 0, 0);
        // bgColor must be a string Color.parseColor accepts, such as "#RRGGBB"; the parsed value
        // fills the header background and the collapsed scrim.
        int bgColorValue = Color.parseColor(bgColor);
        findViewById(R.id.hy).setBackgroundColor(bgColorValue);

        QMUITopBar topBar = findViewById(R.id.b7d);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        QMUICollapsingTopBarLayout topBarLayout = (QMUICollapsingTopBarLayout) findViewById(R.id.hx);
        topBarLayout.setTitle(subCategoryTitle);
        topBarLayout.setContentScrimColor(bgColorValue);
        topBarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.e2));
        topBarLayout.setExpandedTitleColor(getResources().getColor(R.color.e2));

        RecyclerView contentView = (RecyclerView) findView(com.umeng.umzid.R.id.content);
        contentView.setLayoutManager(new GridLayoutManager(this, 3));
        contentView.setAdapter(this.adapter = new BasicSubjectAdapter(new ArrayList<>(), bgColor, textColor));

        answerCountView = findViewById(R.id.lj);
        questionCountView = findViewById(R.id.f6);
        progressBar = findViewById(R.id.he);
        loginHintView = findViewById(R.id.b6q);
        // Underlines the login hint; tapping it opens the login page.
        loginHintView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openLogin(ClassSubCategoryActivity.this);
            }
        });
    }

    @Override
    protected void onRetry() {
        if (loading) {
            return;
        }
        loading = true;
        // Login is re-checked on every call, so after the user returns from logging in the hint
        // gives way to the answer count; INVISIBLE keeps the count's space in the layout.
        if (LoginSession.isLoggedIn()) {
            answerCountView.setVisibility(View.VISIBLE);
            loginHintView.setVisibility(View.GONE);
        } else {
            answerCountView.setVisibility(View.INVISIBLE);
            loginHintView.setVisibility(View.VISIBLE);
        }
        ServiceLocator.getApi().getSubjectSecond(categoryId).enqueue(new ResponseCallback<BaseResponse<ClassSubCategoryListBean>>() {
            @Override
            public void onSuccess(BaseResponse<ClassSubCategoryListBean> response) {
                loading = false;
                answerCountView.setText(StringUtils2.formatCountSpannable(response.data.answer_count));
                questionCountView.setText(StringUtils2.formatCountSpannable(response.data.question_count));
                if (response.data.question_count > 0) {
                    // Integer percentage: 7 answered out of 20 questions gives 7 * 100 / 20 = 35.
                    // A question count of zero shows 0 instead of dividing.
                    progressBar.setProgress(response.data.answer_count * 100 / response.data.question_count);
                } else {
                    progressBar.setProgress(0);
                }
                adapter.setData(response.data.list);
                // An empty list shows the error page with a no-courses message rather than an
                // empty grid.
                if (adapter.isEmpty()) {
                    ClassSubCategoryActivity.this.showError("还没有课程哦~~");
                } else {
                    showContent();
                }
                // Sent on every successful load, which happens on each resume.
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.secondCategoryExpose)
                        .setSvar2(String.valueOf(categoryId))
                        .setFo(from));
            }

            @Override
            public void showError(int errorCode, String errorMsg) {
                loading = false;
                // Only the server's message is shown; counts, progress and grid keep their
                // previous values.
                ClassSubCategoryActivity.this.showError(errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity comes to the foreground, including the first start.
        onRetry();
    }
}
