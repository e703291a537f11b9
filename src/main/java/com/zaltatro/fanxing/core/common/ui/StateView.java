/*
 * Switches a screen among a loading view, a shared error view and an optional content view found
 * under a bound root. bind looks the views up and attaches stored listeners; before it runs,
 * loading and error changes return early. The fail, retry, offline and empty states all reuse the
 * error view through applyState, differing only in title, icon and whether the action label shows.
 * Texts and listeners may be set before or after bind.
 */
package com.zaltatro.fanxing.core.common.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.widget.DkLoadingView;

/**
 * 控制加载、错误和内容视图的显示状态
 */
public class StateView {
    
    private CharSequence failText ;
    private CharSequence actionText ;
    private CharSequence retryText ;
    private CharSequence offlineText ;
    private CharSequence emptyText ;
    /**
     * Fixed ids looked up under the root given to bind; a layout lacking one leaves that part null
     * and its calls become no-ops.
     */
    private int loadingViewId = R.id.e9;
    private int errorViewId = R.id.eb;
    
    private int iconId = R.id.e5;
    private int titleId = R.id.e6;
    private int actionId = R.id.a88;
    
    /**
     * Fail, retry and empty share one default drawable; only empty and fail images have setters.
     */
    private int failImage = R.drawable.adg;
    private int retryImage = R.drawable.adg;
    private int offlineImage = R.drawable.adj;
    private int emptyImage = R.drawable.adg;
    
    private View loadingView;
    private View errorView;
    private View contentView;
    
    private TextView titleText;
    private ImageView errorIcon;
    private TextView actionTextView;
    
    private View.OnClickListener containerClickListener;
    private View.OnClickListener actionClickListener;
    
    /**
     * Texts come from resources; actionText starts empty, so the action label stays hidden until
     * setActionText gives it content.
     */
    public StateView(Context context){
        failText = context.getString(R.string.be);
        actionText = "";
        retryText = context.getString(R.string.bf);
        offlineText = context.getString(R.string.bg);
        emptyText = context.getString(R.string.bh);
    }
    
    /**
     * Affects only views bind already found; the loading branch assumes the loading view contains
     * its DkLoadingView.
     */
    public void applyTextColor() {
        if(loadingView != null) {
            ((DkLoadingView)loadingView.findViewById(R.id.ack)).getLoadingTip()
            .setTextColor(loadingView.getResources().getColor(R.color.ae));
        }
        if(null != titleText) { 
            titleText.setTextColor(titleText.getResources().getColor(R.color.ae));
        }
    }

    public void setEmptyImage(int emptyImage) {
        this.emptyImage = emptyImage;
    }

    public void setFailImage(int failImage) {
        this.failImage = failImage;
    }
    
    public int getRetryImage() {
        return retryImage;
    }

    public CharSequence getRetryText() {
        return retryText;
    }

    public void setEmptyText(CharSequence emptyText) {
        this.emptyText = emptyText;
    }

    public void setFailText(CharSequence failText) {
        this.failText = failText;
    }
    
    public void setActionText(CharSequence actionText) {
        this.actionText = actionText;
    }
    
    public void setRetryText(CharSequence retryText) {
        this.retryText = retryText;
    }
    
    public void bind(View rootView){
        // No content view: setContentVisible does nothing until setContentView is called.
        bind(rootView, null);
    }
            
    public void bind(View rootView, View contentView) {
        // Rebinding replaces every view field; listeners stored earlier are attached here to the
        // new error and action views.
        if(rootView == null){
            throw new IllegalStateException("parent can not be null!");
        }
        this.contentView = contentView;
        errorView = rootView.findViewById(errorViewId);
        loadingView = rootView.findViewById(loadingViewId);
        if(errorView != null){
            errorIcon = (ImageView) errorView.findViewById(iconId);
            titleText = (TextView) errorView.findViewById(titleId);
            actionTextView = (TextView) errorView.findViewById(actionId);
            if(actionTextView != null) {
                actionTextView.setOnClickListener(actionClickListener);
            }
            errorView.setOnClickListener(containerClickListener);
        }
    }
    
    public void setContentView(View view){
        this.contentView = view;
    }
    
    public void setLoadingVisible(boolean visible) {
        if(loadingView == null){
            return;
        }
        
        // Looked up on each call; when absent, only the container's visibility changes.
        final DkLoadingView loadingViewEntity = (DkLoadingView)loadingView.findViewById(R.id.ack);
        if(visible){
            loadingView.setVisibility(View.VISIBLE);
            if(null != loadingViewEntity) {
                loadingViewEntity.show();
            }
        } else {
            loadingView.setVisibility(View.GONE);
            if(null != loadingViewEntity) {
                loadingViewEntity.hide();
            }
        }
    }
    
    public void setErrorVisible(boolean visible){
        if(errorView == null){
            return;
        }
        
        if(visible){
            errorView.setVisibility(View.VISIBLE);
            // An animated icon runs only while the error view is visible and is stopped when it
            // hides.
            if(errorIcon!=null&&errorIcon.getDrawable() instanceof AnimationDrawable){
                ((AnimationDrawable)errorIcon.getDrawable()).start();
            }
        } else {
            errorView.setVisibility(View.GONE);
            if(errorIcon!=null&&errorIcon.getDrawable() instanceof AnimationDrawable){
                ((AnimationDrawable)errorIcon.getDrawable()).stop();
            }
        }
    }
    
    public void setContentVisible(boolean visible) {
        if(contentView == null) {
            return;
        }
        
        if(visible) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the content keeps its layout space while hidden.
            contentView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void toggleLoadingAndError(boolean isError) {
        // Leaves the content view as it is, unlike the show methods.
        if (isError) {
            setErrorVisible(true);
            setLoadingVisible(false);
        } else {
            setErrorVisible(false);
            setLoadingVisible(true);
        }
    }
    
    public void showOffline() {
        showState(offlineText, offlineImage);
    }
    
    public void showState(CharSequence text, int icon) {
        // showState, showErrorState and showEmptyState run the same steps with the stored
        // actionText; showFail passes the stored text to showStateWithAction too, so all end alike
        // unless a caller gives its own action text.
        applyState(text, icon, this.actionText);
        setLoadingVisible(false);
        setErrorVisible(true);
        setContentVisible(false);
    }
    
    public void showRetry() {
        showErrorState(retryText, retryImage);
    }
    
    public void showErrorState(CharSequence text, int icon){
        applyState(text, icon, this.actionText);
        setLoadingVisible(false);
        setErrorVisible(true);
        setContentVisible(false);
    }
    
    public void showFail() {
        showStateWithAction(failText, failImage, actionText);
    }
    
    public void showStateWithAction(CharSequence text, int icon, CharSequence actionText) {
        applyState(text, icon, actionText);
        setLoadingVisible(false);
        setErrorVisible(true);
        setContentVisible(false);
    }
    
    public void showEmpty() {
        showEmptyState(emptyText, emptyImage);
    }
    
    public void showEmptyState(CharSequence text, int icon) {
        applyState(text, icon, this.actionText);
        setLoadingVisible(false);
        setErrorVisible(true);
        setContentVisible(false);
    }
    
    /**
     * Fills the views before they are made visible. Icon 0 clears the image instead of loading a
     * resource; a null or empty action text hides the action label, otherwise it shows with that
     * text.
     */
    private void applyState(CharSequence text, int icon, CharSequence actionText) {
        if (titleText != null) {
            titleText.setText(text);
        }
        if (errorIcon != null) {
            if (icon == 0) {
                errorIcon.setImageDrawable(null);
            } else {
                errorIcon.setImageResource(icon);
            }
        }
        if (actionTextView != null) {
            if(!TextUtils.isEmpty(actionText)) {
                actionTextView.setVisibility(View.VISIBLE);
                actionTextView.setText(actionText);
            } else {
                actionTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no content view, this only clears loading and error.
     */
    public void showContent(){
        setLoadingVisible(false);
        setErrorVisible(false);
        setContentVisible(true);
    }
    
    public void showLoading(){
        setLoadingVisible(true);
        setErrorVisible(false);
        setContentVisible(false);
    }
    
    /**
     * Stored so a later bind reattaches it; applied at once if the error view is already bound.
     */
    public void setContainerClickListener(View.OnClickListener listener) {
        containerClickListener = listener;
        if (errorView != null) {
            errorView.setOnClickListener(listener);
        }
    }
    
    /**
     * Same pattern for the action label: stored for bind and applied now if that view exists.
     */
    public void setActionClickListener(View.OnClickListener listener) {
        actionClickListener = listener;
        if (actionTextView != null) {
            actionTextView.setOnClickListener(listener);
        }
    }

    public void hideLoading() {
        setLoadingVisible(false);
    }
    
}
