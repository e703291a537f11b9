/*
 * Lists poems on top of LoadMoreAdapter, each with a 1-based number, a title, an author, a face
 * image and a three-step progress row. One text colour, fixed at construction, tints the number,
 * title and author in each holder. The base class calls bindData, which casts to Poet and calls
 * bindPoet. bindPoet fills the row and enables as many step views as finish_count gives. It also
 * sets a click that opens GameWebActivity with the poem id and that count, but only when a network
 * is available.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.shortvideo.utils.FrescoImageLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.module.homepage.task.school.GameWebActivity;
import com.zaltatro.shortvideoapp.module.player.entity.ClassPoetListBean;

import java.util.ArrayList;

public class PoetListAdapter extends LoadMoreAdapter {

    private final String title;
    /**
     * Parsed in every PoetHolder constructor; a malformed value throws IllegalArgumentException
     * there.
     */
    private final String textColor;
    private final int categoryId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PoetListAdapter(ArrayList<ClassPoetListBean.Poet> items, String title, String textColor, int categoryId) {
        super(items);
        this.title = title;
        this.textColor = textColor;
        this.categoryId = categoryId;
    }

    /**
     * viewType is not consulted, so every holder created is a poem row.
     */
    public PoetHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dz, parent, false);
        return new PoetHolder(view);
    }

    class PoetHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private final TextView indexView;
        private final TextView titleView;
        private final TextView authorView;
        private final SimpleDraweeView iconView;
        private final View firstStep;
        private final View secondStep;
        private final View thirdStep;

        @Override
        public void bindData(Object data) {
            // Any item that is not a Poet throws ClassCastException here.
            bindPoet((ClassPoetListBean.Poet) data);
        }

        public PoetHolder(View view) {
            super(view);
            indexView = view.findViewById(R.id.qx);
            indexView.setTextColor(Color.parseColor(textColor));
            titleView = view.findViewById(com.umeng.umzid.R.id.title);
            titleView.setTextColor(Color.parseColor(textColor));
            authorView = view.findViewById(R.id.fp);
            authorView.setTextColor(Color.parseColor(textColor));
            iconView = view.findViewById(R.id.g2);
            firstStep = view.findViewById(R.id.a67);
            secondStep = view.findViewById(R.id.a6t);
            thirdStep = view.findViewById(R.id.a6v);
        }

        public void bindPoet(ClassPoetListBean.Poet poet) {
            // Found with an equals-based scan, so duplicate poems show the first one's number and
            // a poem that is not found shows 0.
            int index = getItems().indexOf(poet);
            indexView.setText(String.valueOf(index + 1));
            titleView.setText(poet.title);
            authorView.setText(poet.author);

            FrescoImageLoader.loadUrl(iconView, poet.face_url, R.drawable.k0, false);
            // Every branch sets all three views, which clears state left by a recycled row. Worked
            // example: finish_count 2 enables the first two and disables the third, while 0,
            // negative values or anything above 3 fall to default and disable all three.
            switch (poet.finish_count) {
                case 1:
                    firstStep.setEnabled(true);
                    secondStep.setEnabled(false);
                    thirdStep.setEnabled(false);
                    break;
                case 2:
                    firstStep.setEnabled(true);
                    secondStep.setEnabled(true);
                    thirdStep.setEnabled(false);
                    break;
                case 3:
                    firstStep.setEnabled(true);
                    secondStep.setEnabled(true);
                    thirdStep.setEnabled(true);
                    break;
                default:
                    firstStep.setEnabled(false);
                    secondStep.setEnabled(false);
                    thirdStep.setEnabled(false);
                    break;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the toast is shown and nothing opens.
                    if (!NetworkUtil.isNetworkAvailable(v.getContext())) {
                        NetworkUtil.showNoNetworkToast();
                        return;
                    }
                    Intent intent = new Intent(v.getContext(), GameWebActivity.class);
                    intent.putExtra("poet_id", poet.id);
                    // finish_count is sent unchanged, even when it falls outside 1 to 3.
                    intent.putExtra("finish_state", poet.finish_count);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
