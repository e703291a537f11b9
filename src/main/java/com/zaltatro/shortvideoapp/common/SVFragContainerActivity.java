/*
 * Activity that shows one fragment chosen by class name. createIntent packs the class name, title
 * and optional arguments into extras, and the static start methods launch it. onCreate reads the
 * extras back, turns the title bar on only for a non-empty title, and creates and adds the
 * fragment on a first launch only.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zaltatro.coolchild.R;

/**
 * Hosts one fragment, named by class in the intent, with its arguments. A non-empty title shows
 * the title bar with that title; an empty one leaves the header to the fragment.
 */
public class SVFragContainerActivity extends BaseUIActivity {
    /**
     * Extra keys shared with SVFragContainerFullActivity, which builds its intent through
     * createIntent.
     */
    static final String EXTRA_CLASS = "frag_class";
    static final String EXTRA_TITLE = "frag_title";
    static final String EXTRA_ARGS = "frag_args";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, String title, Bundle args) {
        Intent intent = new Intent(context, SVFragContainerActivity.class);
        intent.putExtra(EXTRA_CLASS, fragmentClass.getName());
        intent.putExtra(EXTRA_TITLE, title);
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        // Starting an activity from a context that is not an Activity, such as an application
        // context, requires FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startFragmentWithTitle(Context context, Class<? extends Fragment> fragmentClass, String title, Bundle args) {
        context.startActivity(createIntent(context, fragmentClass, title, args));
    }

    public static void start(Context context, Class<? extends Fragment> fragmentClass, String title, Bundle args) {
        startFragmentWithTitle(context, fragmentClass, title, args);
    }

    public static void startFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        // A null title turns the title bar off in onCreate.
        startFragmentWithTitle(context, fragmentClass, null, args);
    }

    public static void startFragmentForResult(Activity activity, Class<? extends Fragment> fragmentClass, String title, Bundle args, int requestCode) {
        activity.startActivityForResult(createIntent(activity, fragmentClass, title, args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // The bar must be set before setContentView below. A null or empty title gives no bar and
        // an empty screen title.
        enableTitleBar(!TextUtils.isEmpty(title));
        setTitle(title == null ? "" : title);
        setContentView(R.layout.sv_frag_container);
        // On recreation the fragment manager brings back the fragment it saved, so adding a new
        // one here would show two.
        if (savedInstanceState == null) {
            try {
                // The class needs a public no-argument constructor. With no arguments passed,
                // getBundleExtra gives null arguments.
                Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_CLASS)).newInstance();
                fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
                getSupportFragmentManager().beginTransaction().add(R.id.sv_frag_container, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
                // A missing, unknown or unbuildable class closes the screen instead of leaving it
                // empty.
                finish();
            }
        }
    }
}
