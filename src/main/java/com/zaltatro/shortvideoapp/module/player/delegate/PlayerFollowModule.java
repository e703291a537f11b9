/*
 * Reuses the comment module's binding, click and follow logic on a second layout. It finds the
 * same roles under other view ids and adds two more panels. A hint view collapses and expands all
 * four panels with a slide and fade. The question container follows the reverse of the parent's
 * rule.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class PlayerFollowModule extends PlayerCommentModule {
    private View secondaryView;
    private View primaryView;

    public PlayerFollowModule(Activity activity, Host dataSource, int position) {
        super(activity, dataSource, position);
    }

    @Override
    protected void bindViews(View rootView) {
        // Doesn't call super, so none of the parent's ids are looked up and nicknameView stays
        // null. The parent's null checks on nicknameView cover this.
        primaryView = rootView.findViewById(R.id.m9);
        eyeModeButton = (ImageView) rootView.findViewById(R.id.m7);
        eyeModeButton.setOnClickListener(this);
        footerView = rootView.findViewById(R.id.o4);
        infoView = rootView.findViewById(R.id.o1);
        secondaryView = rootView.findViewById(R.id.pi);
        avatarView = (SVFrescoImageView) rootView.findViewById(R.id.o8);
        avatarView.setOnClickListener(this);
        followButton = (ImageView) rootView.findViewById(R.id.nx);
        followHint = (ImageView) rootView.findViewById(R.id.nz);
        followButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.nv);
        rootView.findViewById(R.id.tb).setOnClickListener(new View.OnClickListener() {
            // Belongs to this listener and starts false. The first tap slides the panels in, and
            // each later tap switches direction.
            private boolean expanded;

            @Override
            public void onClick(final View hint) {
                // Order within each branch doesn't matter: all four animations start on the same
                // tap and run their 400 ms together.
                if (!expanded) {
                    slideIn(hint, footerView);
                    slideIn(hint, secondaryView);
                    slideIn(hint, primaryView);
                    slideIn(hint, infoView);
                } else {
                    slideOut(hint, footerView);
                    slideOut(hint, primaryView);
                    slideOut(hint, secondaryView);
                    slideOut(hint, infoView);
                }
                expanded = !expanded;
            }
        });
    }

    /**
     * Makes the view visible first, then moves it from the indicator's height to its own place
     * while fading it in. Example: an indicator at y 900 and a view at y 600 give delta 300, so
     * the view starts 300 px lower and rises to 600.
     */
    public void slideIn(final View indicator, final View view) {
        view.setVisibility(View.VISIBLE);
        float delta = indicator.getY() - view.getY();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, delta, 0);
        translate.setDuration(400);
        animationSet.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(400);
        animationSet.addAnimation(alpha);
        view.startAnimation(animationSet);
    }

    /**
     * Runs the same path in reverse while fading out, and hides the view when the translate ends.
     * INVISIBLE keeps the layout space, so a later slideIn reads the same getY.
     */
    public void slideOut(final View indicator, final View view) {
        float delta = indicator.getY() - view.getY();
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, delta);
        translate.setDuration(400);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.addAnimation(translate);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(400);
        animationSet.addAnimation(alpha);
        view.startAnimation(animationSet);
    }

    @Override
    protected void updateQuestionVisibility(OpusInfo source) {
        // The opposite of the parent: the container shows only when the opus has a question, as
        // the like panel binds this container's views only then.
        View container = rootView.findViewById(R.id.rl);
        if (source.hasQuestion()) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
