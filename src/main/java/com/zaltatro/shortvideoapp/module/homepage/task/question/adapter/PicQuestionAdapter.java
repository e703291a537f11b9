/*
 * Shows picture options for a quiz question on top of BaseQuestionAdapter, which handles taps and
 * submission. This class inflates the option layout, loads each option image and draws a correct
 * or wrong icon through updateOptionState. On rebinding after an answer, only the user's pick and
 * the correct option get an icon.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;

public class PicQuestionAdapter extends BaseQuestionAdapter<PicQuestionAdapter.ImageQuestionViewHolder> {

    @Override
    public ImageQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPictureViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageQuestionViewHolder holder, int position) {
        bindPicture(holder, position);
    }

    /**
     * 图片 item
     */

    public ImageQuestionViewHolder createPictureViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e5, parent, false);
        return new ImageQuestionViewHolder(view);
    }

    public void bindPicture(ImageQuestionViewHolder holder, final int position) {
        // Called first so the base adapter records the correct option's holder before any state is
        // drawn.
        super.onBindViewHolder(holder, position);
        FrescoImageLoader.loadUrl(holder.picture, question.options.get(position).pic_url, 0, false);
        // For example, with answer 3 and user_answer 1, position 0 shows the wrong icon and
        // position 2 the correct one; when the user was right, the first branch draws the correct
        // icon.
        if (answered && question.user_answer > 0) {//回答过且有用户答案
            if (question.user_answer == position + 1) { //回答过
                showOptionState(holder, question.user_answer == question.answer);
            } else if (question.answer == position + 1) {
                showOptionState(holder, true);
            }
        }
    }

    void showOptionState(ImageQuestionViewHolder holder, boolean result) {
        if (null != holder) {
            holder.icon.setVisibility(View.VISIBLE);
            if (result) {//答对了
                holder.icon.setImageResource(R.drawable.xs);
            } else {//答错了
                holder.icon.setImageResource(R.drawable.xt);
            }
        }
    }

    @Override
    void updateOptionState(ImageQuestionViewHolder holder, boolean isSuccess) {
        showOptionState(holder, isSuccess);
    }

    class ImageQuestionViewHolder extends AnswerViewHolder {
        private final SimpleDraweeView picture;
        private final ImageView icon;

        public ImageQuestionViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.qs);
            icon = itemView.findViewById(com.umeng.umzid.R.id.icon);
        }
    }

    @Override
    public int getItemCount() {
        // With a question picture at most two options show, otherwise up to four: five options
        // give 2 or 4, and three options without a picture give 3.
        int max = !TextUtils.isEmpty(question.question_pic) ? 2 : 4;
        return Math.min(question.options.size(), max);
    }
}
