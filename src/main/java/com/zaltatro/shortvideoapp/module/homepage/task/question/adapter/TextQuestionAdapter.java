/*
 * Shows text options for a quiz question on top of BaseQuestionAdapter, which handles taps and
 * submission. Before an answer, each option gets the default background and its own colour. After
 * an answer, the wrong pick and the correct option are restyled with an icon and the rest turn
 * black.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;

public class TextQuestionAdapter extends BaseQuestionAdapter<TextQuestionAdapter.TextOptionViewHolder> {
    /**
     * One colour per option position, so the unanswered branch of bindText needs a position below
     * 4.
     */
    private final int[] optionColors = new int[]{R.color.zn, R.color.zo, R.color.zp, R.color.zq};

    @Override
    public TextOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TextOptionViewHolder holder, int position) {
        bindText(holder, position);
    }

    public TextOptionViewHolder createTextViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e9, parent, false);
        return new TextOptionViewHolder(view);
    }

    public void bindText(TextOptionViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView textView = holder.text;
        textView.setText(question.options.get(position).desc);
        // The icon is hidden first because a recycled holder may still show one from an earlier
        // state.
        holder.icon.setVisibility(View.GONE);
        if (answered && question.user_answer > 0) {//回答过且有用户答案
            // For example, with answer 2 and user_answer 3, position 2 is styled wrong, position 1
            // correct, and positions 0 and 3 black. If the user picked 2, the first test fails and
            // position 1 is styled correct.
            if (position == question.user_answer - 1 && question.user_answer != question.answer) {//错的
                showOptionState(holder, false);
            } else if (position == question.answer - 1) {//正确的
                showOptionState(holder, true);
            } else {
                textView.setBackgroundResource(R.drawable.a04);
                textView.setTextColor(Color.BLACK);
            }
        } else {
            textView.setBackgroundResource(R.drawable.a04);
            // The array holds colour resource ids, so each is resolved with getColor before it is
            // applied.
            textView.setTextColor(textView.getResources().getColor(optionColors[position]));
        }
    }

    void showOptionState(TextOptionViewHolder holder, boolean result) {
        if (null != holder) {
            TextView textView = holder.text;
            if (result) {
                textView.setBackgroundResource(R.drawable.a03);
                textView.setTextColor(Color.WHITE);
                holder.icon.setImageResource(R.drawable.xs);
            } else {
                textView.setBackgroundResource(R.drawable.a05);
                holder.icon.setImageResource(R.drawable.xt);
                textView.setTextColor(Color.WHITE);
            }
            // Set in both cases so the icon that bindText hid shows again once a state is drawn.
            holder.icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void updateOptionState(TextOptionViewHolder holder, boolean isSuccess) {
        showOptionState(holder, isSuccess);
    }

    class TextOptionViewHolder extends AnswerViewHolder {
        public final TextView text;
        public final ImageView icon;

        public TextOptionViewHolder(View itemView) {
            super(itemView);
            this.text = itemView.findViewById(R.id.ut);
            this.icon = itemView.findViewById(R.id.um);
        }
    }

    @Override
    public int getItemCount() {
        return question.options.size();
    }
}
