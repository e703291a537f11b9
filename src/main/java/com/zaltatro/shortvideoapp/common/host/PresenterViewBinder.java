/*
 * Holds the presenter a view class draws for. Subclasses reach it through the protected field.
 */
package com.zaltatro.shortvideoapp.common.host;

/**
 * A view class that draws for one presenter.
 */
public abstract class PresenterViewBinder implements ViewCallback {
    protected Presenter presenter;

    public PresenterViewBinder(Presenter presenter) {
        this.presenter = presenter;
    }
}
