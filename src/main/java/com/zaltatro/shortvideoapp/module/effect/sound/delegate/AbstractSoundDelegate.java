/*
 * Base for the panels of the sound editor. Each instance registers itself with the shared
 * controller when constructed. Clicking its title asks the controller to select the item whose id
 * the subclass returns from getItemId. The controller then calls setSelected, which restyles the
 * title and shows or hides rootView, so subclasses assign rootView in their own onViewCreated. The
 * host activity backs the context and liveness queries.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.delegate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.shortvideoapp.module.effect.sound.control.SoundEffectContract;

public abstract class AbstractSoundDelegate extends BasePresenter implements SoundEffectContract.SoundEffectPresenter {

    protected SoundEffectContract.SoundEffectController callback;
    protected TextView titleView;

    public AbstractSoundDelegate(Activity activity, SoundEffectContract.SoundEffectController callback) {
        super(activity);
        this.callback = callback;
        // Registration happens in the constructor, so the controller holds every panel before any
        // of their views exist.
        callback.addItem(this);
    }

    @Override
    public void onViewCreated(View root) {
        super.onViewCreated(root);
        titleView = findTitleView(root);
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.selectItem(getItemId());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setSelected(boolean selected) {
        if (titleView != null) {
            // The selected and unselected states use different text colors, and only the selected
            // state has a bottom drawable.
            titleView.setTextColor(getActivity().getResources().getColor(selected ? R.color.sa : R.color.sp));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, selected ? R.drawable.of : 0);
            // rootView is only toggled when a title view was found, so a subclass whose
            // findTitleView returns null leaves its panel visibility untouched.
            rootView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract TextView findTitleView(View root);

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isFinishing() {
        // A missing activity counts as finishing, so isActive reports false once the activity is
        // gone.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void attachCallback(SoundEffectContract.SoundEffectController callback) {
    }

    @Override
    public void receive(SoundEffectContract.SoundEffectController controller) {
        // receive only forwards to attachCallback, which does nothing in this class.
        attachCallback(controller);
    }

    @Override
    public boolean isActive() {
        return !isFinishing();
    }
}
