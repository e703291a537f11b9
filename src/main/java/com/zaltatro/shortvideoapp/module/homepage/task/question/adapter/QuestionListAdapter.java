/*
 * Lists the questions of one video and picks a row layout for each question: list, two-column
 * grid, drag grid or voice answer. Each row holder is bound with its question, the video id,
 * whether it is the last row, and the shared option listener. An order list maps display positions
 * to question indexes for the drag interaction. An observer registered in the constructor keeps
 * that list in step, rebuilding it on a full data change and moving one entry when items are
 * reported as moved.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.DragGridViewHolder;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.GridViewHolder;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.ListViewHolder;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.QuestionViewHolder;
import com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder.VoiceAnswerViewHolder;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;

import java.util.ArrayList;
import java.util.List;

//列表容器
public class QuestionListAdapter extends RecyclerView.Adapter<QuestionViewHolder> {
    private List<VideoQuestion> questions = new ArrayList<>();
    private final String videoId;

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    //用于拖拽问答题交互
    ArrayList<Integer> order = new ArrayList<>();

    public QuestionListAdapter(ArrayList<VideoQuestion> questions, String videoId) {
        super();
        this.questions = questions;
        this.videoId = videoId;
        for (int i = 0; i < questions.size(); i++) {
            order.add(i);
        }
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves one entry whatever itemCount says, after clamping the target to the list
                // bounds. For example, order [0,1,2] moved from 0 to 2 becomes [1,2] and then
                // [1,2,0].
                Integer remove = order.remove(fromPosition);
                if (remove != null) {
                    if (toPosition > order.size()) {
                        toPosition = order.size();
                    } else if (toPosition < 0) {
                        toPosition = 0;
                    }
                    order.add(toPosition, remove);
                }
            }

            @Override
            public void onChanged() {
                // Rebuilt from the current questions field, so after setQuestions the mapping
                // matches the new list's size.
                order.clear();
                for (int i = 0; i < QuestionListAdapter.this.questions.size(); i++) {
                    order.add(i);
                }
            }
        });
    }

    public List<VideoQuestion> getQuestions() {
        return questions;
    }

    private BaseQuestionAdapter.OnOptionSelectedListener optionListener;

    public void setOptionListener(BaseQuestionAdapter.OnOptionSelectedListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setQuestions(List<VideoQuestion> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    public static final int TYPE_LIST = 1;//普通单列列表
    public static final int TYPE_GRID = 2;//网格列表，每行显示2个
    public final static int TYPE_PIC_TEXT = 3;//网格，拖动问答
    public final static int TYPE_VOICE_ANSWER = 4;//单列，语音问题

    public QuestionViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GRID:
                return new GridViewHolder(parent);
            case TYPE_PIC_TEXT:
                return new DragGridViewHolder(parent);
            case TYPE_VOICE_ANSWER:
                return new VoiceAnswerViewHolder(parent);
        }
        // Any other view type, including a question type above 4, falls back to the plain list
        // holder.
        return new ListViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // The third argument is true only for the final row, for example position 4 of five
        // questions.
        holder.bind(questions.get(position), videoId, position == getItemCount() - 1);
        holder.setListener(optionListener);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public int getItemViewType(int position) {
        VideoQuestion question = questions.get(order.get(position));
        // Types above 2 are returned as they are, so they must equal TYPE_PIC_TEXT or
        // TYPE_VOICE_ANSWER to get a special holder.
        if (question.type > 2) {//拖动或语音等题型直接使用题目类型
            return question.type;
        }
        // Needs at least one option; only the first option's picture decides between list and
        // grid.
        if (TextUtils.isEmpty(question.options.get(0).pic_url)) {//选项只有文字
            return TYPE_LIST;
        }
        return TYPE_GRID;
    }
}
