/*
 * Holds one loading view and toggles it visible or gone. Either attachView inflates the loading
 * layout into a container, or bindView picks an existing view. setLoading then switches that view,
 * and onDestroy drops it so later setLoading calls do nothing.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;

/**
 * A loading indicator shown over a container view: attachView adds its own view to the
 * container, bindView uses the indicator already in the given view (one that attachView added
 * there) or else the given view itself.
 */
public class LoadingPage {
    private final Activity activity;
    private View loadingView;

    public LoadingPage(Activity activity) {
        this.activity = activity;
    }

    public void attachView(View container) {
        if (container instanceof ViewGroup) {
            // Inflating with the container as parent but attachToRoot false gives the view the
            // container's layout params, and the addView below adds it once. A container that is
            // not a ViewGroup leaves loadingView as it was.
            loadingView = LayoutInflater.from(activity).inflate(R.layout.sv_loading_page, (ViewGroup) container, false);
            ((ViewGroup) container).addView(loadingView);
        }
    }

    public void bindView(View view) {
        View attached = view.findViewById(R.id.sv_loading_page);
        loadingView = attached != null ? attached : view;
    }

    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void onDestroy() {
        loadingView = null;
    }
}
