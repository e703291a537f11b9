/*
 * Shows a picture question whose options sit in a two-column grid fed by a PicQuestionAdapter. The
 * base holder's callback is the adapter's completion listener, so answering runs the shared gold
 * and hint handling. Each bind installs a fresh span lookup and then loads the new question into
 * the adapter.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.BaseQuestionAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.PicQuestionAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

public class GridViewHolder extends QuestionViewHolder {

    private final PicQuestionAdapter adapter;
    private final GridLayoutManager layoutManager;

    public GridViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.f_, parent, false));
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.yw);
        layoutManager = new GridLayoutManager(itemView.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PicQuestionAdapter();
        // callback is a field initialised before this constructor body runs, so it is already
        // non-null here.
        adapter.setCompleteListener(callback);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(VideoQuestion q, String tag, boolean skipHint) {
        super.bind(q, tag, skipHint);

        // The lookup reads question and the adapter's item count at layout time. Example: with no
        // question picture and two options, each option spans both columns and they stack one per
        // row. Any other case keeps two options per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (TextUtils.isEmpty(question.question_pic)
                        && adapter.getItemCount() == 2) {
                    return 2;
                } else {
                    return 1;
                }
            }

        });
        // The question is loaded after the lookup is in place, so the next layout uses the new
        // lookup.
        adapter.setQuestion(q, tag);
    }


    @Override
    public void setListener(BaseQuestionAdapter.OnOptionSelectedListener listener) {
        super.setListener(listener);
        adapter.setOptionListener(listener);
    }
}
