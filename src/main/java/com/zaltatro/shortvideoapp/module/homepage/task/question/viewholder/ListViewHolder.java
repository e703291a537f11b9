/*
 * Shows a text-option question through a TextQuestionAdapter and picks its layout manager on the
 * first bind only. Without a question picture the options form a vertical list; with one they sit
 * in a two-column grid. Later binds keep that first choice even when the next question differs in
 * having a picture, so a holder's layout follows the first question it showed.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.BaseQuestionAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.TextQuestionAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

public class ListViewHolder extends QuestionViewHolder implements View.OnClickListener {


    protected final RecyclerView recyclerView;
    private final TextQuestionAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    public ListViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.f_, parent, false));
        recyclerView = (RecyclerView) itemView.findViewById(R.id.yw);

        adapter = new TextQuestionAdapter();
        // The base holder's shared callback handles the gold text and the hint when an answer
        // completes.
        adapter.setCompleteListener(callback);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(VideoQuestion q, String tag, boolean skipHint) {
        super.bind(q, tag, skipHint);
        // A null manager marks the first bind; after that the manager is never replaced.
        if (layoutManager == null) {
            if (TextUtils.isEmpty(q.question_pic)) {
                layoutManager = new LinearLayoutManager(itemView.getContext());
                recyclerView.setLayoutManager((LinearLayoutManager) layoutManager);
            } else {
                layoutManager = new GridLayoutManager(itemView.getContext(), 2);
                ((GridLayoutManager)  layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {

                        // Example: with a question picture and exactly two options, each option
                        // spans both columns, one per row. With three or more options, each takes
                        // a single column.
                        if (!TextUtils.isEmpty(question.question_pic)
                                && adapter.getItemCount() == 2) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }

                });
                recyclerView.setLayoutManager(layoutManager);
            }

        }

        // The adapter is filled after the manager is set, so the first layout already has a
        // manager.
        adapter.setQuestion(q, tag);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setListener(BaseQuestionAdapter.OnOptionSelectedListener listener) {
        super.setListener(listener);
        adapter.setOptionListener(listener);
    }
}
