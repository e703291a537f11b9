/*
 * A list adapter for sound effect choices, where each row shows an icon, a title and a tinted mask
 * background. getView uses the view-holder pattern, and bind sets only content and the mask tint.
 * Selection is shown separately through setItemSelected, which fades a highlight view in or out
 * with shared animations and toggles the mask.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.DataListAdapter;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundEffectEntity;

public class SvSoundEffectAdapter extends DataListAdapter<SvSoundEffectEntity> {

    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Both animations are loaded once from the application context and shared by every row.
     */
    public SvSoundEffectAdapter() {
        showAnim = AnimationUtils.loadAnimation(AppManager.getApplication(), R.anim.ae);
        hideAnim = AnimationUtils.loadAnimation(AppManager.getApplication(), R.anim.af);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EffectViewHolder holder;
        // The holder constructor stores itself as the row's tag, which the else branch and
        // setItemSelected read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.s5, parent, false);
            holder = new EffectViewHolder(convertView);
        } else {
            holder = (EffectViewHolder) convertView.getTag();
        }
        SvSoundEffectEntity entity = getItem(position);
        holder.bind(entity);
        return convertView;
    }

    /**
     * Takes the row view rather than a position; a null view, or one with no holder tag, is
     * ignored.
     */
    public void setItemSelected(View convertView, boolean selected) {
        if (convertView != null) {
            EffectViewHolder viewHolder = (EffectViewHolder) convertView.getTag();
            if (viewHolder != null) {
                updateItemState(viewHolder, selected);
            }
        }
    }

    private void updateItemState(EffectViewHolder holder, boolean enable) {
        if (holder != null) {
            // Clears any running animation, so a quick select-then-deselect starts the new
            // animation at once.
            holder.highlightView.clearAnimation();
            holder.highlightView.startAnimation(enable ? showAnim : hideAnim);
            holder.maskView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE); // 高亮的背景
        }
    }

    static class EffectViewHolder {
        ImageView icon;
        TextView title;
        View maskView;
        View highlightView;

        public EffectViewHolder(View convertView) {
            convertView.setTag(this);
            icon = (ImageView) convertView.findViewById(R.id.ql);
            title = (TextView) convertView.findViewById(R.id.b2t);
            maskView = convertView.findViewById(R.id.su); // 高亮的背景
            highlightView = convertView.findViewById(R.id.qj);
        }

        public void bind(SvSoundEffectEntity entity) {
            title.setText(entity.mDesc);
            icon.setImageResource(entity.mIconRes);
            // SRC_IN keeps the background drawable's shape and alpha but replaces its color with
            // the entity's mask color; a view with no background stays untinted.
            Drawable drawable = maskView.getBackground();
            if (drawable != null) {
                drawable.setColorFilter(maskView.getContext().getResources().getColor(entity.mMaskColorRes), PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
