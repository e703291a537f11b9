/*
 * Hosts MainSubCategoryContainerFragment in R.id.ajr and passes it the intent extras as its
 * arguments. On the first resume it tells that fragment it has focus. TitleEvent updates the title
 * bar.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.modul.mainframe.listener.TabFocusListener;
import com.zaltatro.fanxing.shortvideo.entity.TitleEvent;

/**
 * 二级子分类页面
 */
public class SVMainSubCategoryActivity extends BaseUIActivity {


    private boolean firstResumeDone;

    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResumeDone = false;
        setContentView(R.layout.m3);

        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }
        initTitleBar();
        FragmentManager fm = getSupportFragmentManager();
        // A fragment already in the container, such as one restored after recreation, is reused so
        // no second copy is added.
        contentFragment = fm.findFragmentById(R.id.ajr);
        if (contentFragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            contentFragment = Fragment.instantiate(this, MainSubCategoryContainerFragment.class.getName(), bundle);
            transaction.add(R.id.ajr, contentFragment);
            transaction.show(contentFragment);
            transaction.commit();
        }
    }

    private void initTitleBar() {
        enableTitleBar(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is pushed only on the first resume of this instance; later resumes leave it to the
        // fragment's own handling.
        if (!firstResumeDone) {
            firstResumeDone = true;
            if (contentFragment != null && !contentFragment.isDetached()) {
                if (contentFragment instanceof TabFocusListener) {
                    ((TabFocusListener) contentFragment).onTabFocusChanged(true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(TitleEvent event) {
        // Null events and empty titles leave the current title unchanged.
        if (event != null && !TextUtils.isEmpty(event.title)) {
            setTitle(event.title);
        }
    }
}
