/*
 * Shows a drag-to-answer picture question: option tiles sit in a two-column DragRecyclerView, and
 * a DragTouchListener lets the user drag a tile onto the question's content view. The constructor
 * connects the listener, the grid and a PicOptionAdapter. The adapter's completion hook hides the
 * content and shows a cover image. bind sets the anchor view and looks up coverImage, so it has to
 * run before completion can fire. bind also restores the cover when the stored answer matches the
 * correct one.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.BaseQuestionAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.question.adapter.PicOptionAdapter;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

public class DragGridViewHolder extends QuestionViewHolder {

    DragRecyclerView recyclerView;
    private final PicOptionAdapter adapter;
    private final DragTouchListener dragTouchListener;
    private SimpleDraweeView coverImage;

    public DragGridViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.f_, parent, false));
        recyclerView = (DragRecyclerView) itemView.findViewById(R.id.yw);

        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        // The whole item view is passed as parent so the listener can stop that parent from
        // intercepting touches while a tile is dragged.
        dragTouchListener = new DragTouchListener((ViewGroup) itemView);
        dragTouchListener.attachTo(recyclerView);

        adapter = new PicOptionAdapter();
        adapter.setCompleteListener(new BaseQuestionAdapter.OnAnswerCompleteListener() {
            @Override
            public void onAnswerComplete() {
                // The shared callback runs first, which handles the gold text and the hint, and
                // then the content is swapped for the cover. coverImage is only assigned in bind,
                // so this relies on bind having run.
                callback.onAnswerComplete();
                contentView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(VideoQuestion q, String tag, boolean skipHint) {
        super.bind(q, tag, skipHint);

        adapter.setQuestion(q, tag);
        // The base bind re-reads contentView, so the anchor is set after super.bind to point at
        // the current content view.
        dragTouchListener.setAnchorView(contentView);

        // Raising the grid keeps dragged tiles drawn above the content they are dropped on.
        recyclerView.bringToFront();

        coverImage = (SimpleDraweeView) itemView.findViewById(R.id.fc);
        FrescoImageLoader.loadUrl(coverImage,
                q.question_pic, 0, false);
        // The cover stays only when the adapter reports an answer, had_answer is positive and
        // user_answer equals answer. Every other case, including a wrong stored answer, shows the
        // content again.
        if (adapter.isAnswered() && q.had_answer > 0 && q.user_answer == q.answer) {
            contentView.setVisibility(View.INVISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getPicUrl() {
        // The base bind loads this cover picture into the content view, while question_pic goes to
        // coverImage below.
        return question.question_cover_pic;
    }

    @Override
    public void setListener(BaseQuestionAdapter.OnOptionSelectedListener listener) {
        super.setListener(listener);
        adapter.setOptionListener(listener);
    }
}
