/*
 * Feeds a draft-box list that mixes saved video drafts with group header rows, building a header
 * holder or a draft holder for each row. Header rows are GroupInfo items of TYPE_TITLE; every
 * other item, including a GroupInfo left at TYPE_CONTENT, is drawn as a draft row. Draft rows show
 * title, duration, creation date and cover, set their divider lines from the neighbouring items in
 * getItems(), and open an action sheet from their delete button. User actions go out through
 * DraftActionListener: a row tap, a delete chosen in the sheet, or the shoot button on a header.
 */
package com.zaltatro.fanxing.shortvideo.draft.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.ui.ActionSheetDialog;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.VideoUtils;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.HashMap;

/**
 * 草稿箱列表适配器
 */
public class VideoDraftAdapter extends LoadMoreAdapter {

    private Context context;
    /**
     * The most recently built action sheet, shared by all draft rows; the delete action dismisses
     * whatever this field holds at the moment it fires.
     */
    private ActionSheetDialog actionDialog;

    /**
     * Receives row taps, deletes and group-shoot taps; each call site checks it for null first, so
     * passing null only silences those actions.
     */
    private DraftActionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public VideoDraftAdapter(Context context, DraftActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BaseRecyclerAdapter.BaseViewHolder<VideoDraft> buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.ju, parent, false);
            return new DraftViewHolder(view);
        } else {
            // Any view type other than 1 gets the header layout jt.
            View view = LayoutInflater.from(context).inflate(R.layout.jt, parent, false);
            return new GroupTitleViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a GroupInfo whose type is 2 (TYPE_TITLE) becomes a header; a plain VideoDraft and a
        // GroupInfo at TYPE_CONTENT both give type 1.
        if (getItems().get(position) instanceof GroupInfo) {
            if (((GroupInfo) getItems().get(position)).getType() == 2) {
                return 2;
            }
        }
        return 1;
    }

    class GroupTitleViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private TextView groupTitleView;
        private TextView actionView;


        public GroupTitleViewHolder(View itemView) {
            super(itemView);
            groupTitleView = (TextView) itemView.findViewById(R.id.aaq);
            actionView = (TextView) itemView.findViewById(R.id.jr);
        }

        @Override
        public void bindData(Object data) {
            bind((VideoDraft) data);
        }

        public void bind(final VideoDraft draft) {
            // Items that are not a GroupInfo of TYPE_TITLE leave the row's views as they were.
            if (draft instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) draft;
                if (groupInfo.getType() == GroupInfo.TYPE_TITLE) {
                    String groupTitle = groupInfo.getGroupTitle();
                    if (TextUtils.isEmpty(groupTitle)) {
                        // With no title the text is cleared and the shoot button is hidden, so a
                        // header without a title can never send onGroupShoot.
                        groupTitleView.setText("");
                        actionView.setVisibility(View.GONE);
                    } else {
                        // The group title is placed inside a fixed sentence stating that the
                        // videos below were shot with it.
                        groupTitleView.setText("以下是使用《" + groupTitle + "》拍摄的短视频");
                        actionView.setVisibility(View.VISIBLE);
                        // A new click listener is set on each bind, so a tap reports the draft
                        // this row currently shows rather than one bound before the row was
                        // recycled.
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onGroupShoot(draft);
                                }
                            }
                        });
                    }

                }
            }
        }
    }

    class DraftViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {

        SVFrescoImageView coverImage;
        TextView titleView;
        TextView durationView;
        TextView dateView;
        View deleteButton;
        float cornerRadius;
        View topDivider;
        View bottomDivider;

        public DraftViewHolder(View itemView) {
            super(itemView);
            coverImage = (SVFrescoImageView) itemView.findViewById(R.id.aas);
            titleView = (TextView) itemView.findViewById(R.id.aat);
            durationView = (TextView) itemView.findViewById(R.id.ln);
            dateView = (TextView) itemView.findViewById(R.id.lm);
            deleteButton = itemView.findViewById(R.id.lo);
            // The holder itself handles delete taps; see onClick below.
            deleteButton.setOnClickListener(this);
            // 4 dp converted to pixels for this device, used as the cover's corner radius.
            cornerRadius = DeviceUtils.dpToPx(itemView.getContext(), 4.0F);
            topDivider = (View) itemView.findViewById(R.id.aar);
            bottomDivider = (View) itemView.findViewById(R.id.aax);
        }

        @Override
        public void bindData(Object data) {
            bind((VideoDraft) data);
        }

        public void bind(final VideoDraft draft) {
            // A null draft leaves every view of the row as it was.
            if (draft != null) {
                if (draft.getSession() != null) {
                    if (!TextUtils.isEmpty(draft.getSession().getVideoTitle())) {
                        titleView.setText(draft.getSession().getVideoTitle());
                    } else {
                        // Fallback text meaning the title is empty. When the draft has no session
                        // at all, the title view is not set.
                        titleView.setText("标题为空");
                    }
                }
                updateDividers(draft);
                // The listener is replaced on each bind so a tap reports this row's current draft.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (draft != null && listener != null) {
                            listener.onItemClick(draft);
                        }
                    }
                });
                // The duration in milliseconds is read from the merged file. When that read
                // returns 0, the recorded duration is used instead. Without a session the duration
                // stays 0.
                long duration = 0;
                if (draft.getSession() != null) {
                    duration = VideoUtils.extractDuration(draft.getSession().getMergePath());
                    if (duration == 0) {
                        duration = draft.getSession().getRecordedDuration();
                    }
                }
                // Milliseconds are cut to whole seconds before formatting; for example 65,432 ms
                // becomes 65.
                durationView.setText("时长：" + NumberFormatter.formatDuration(duration / 1000));
                dateView.setText(TimeUtils.formatDate(draft.getCreateTime()));
                // The tag carries the bound draft so the delete action in onClick can read it back
                // from this button.
                deleteButton.setTag(draft);
                DraweeImageHelper.with(coverImage)
                        .placeholder(R.color.qr)
                        .load("file://" + draft.getCoverPath())
                        .rounding(RoundingParams.fromCornersRadius(cornerRadius))
                        .display();
            }
        }

        private void updateDividers(VideoDraft draft) {
            // The position comes from indexOf, so it is the first item equal to draft, and both
            // neighbours are read from getItems() rather than from the adapter position.
            int currentIndex = getItems().indexOf(draft);
            VideoDraft prev = null;
            if (currentIndex - 1 >= 0) {
                prev = (VideoDraft) getItems().get(currentIndex - 1);
            }
            VideoDraft next = null;
            if (currentIndex + 1 <= getItems().size() - 1) {
                next = (VideoDraft) getItems().get(currentIndex + 1);
            }

            // The top divider is hidden under any GroupInfo and shown under another draft; the
            // first item has no previous item and keeps its earlier visibility.
            if (prev != null) {
                if (prev instanceof GroupInfo) {
                    topDivider.setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                }
            }

            // The bottom divider is shown above any GroupInfo and hidden above another draft.
            if (next != null) {
                if (next instanceof GroupInfo) {
                    bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    bottomDivider.setVisibility(View.GONE);
                }
            }

            // The last item always shows its bottom divider. For [header, A, B, header2, C]: A has
            // both dividers hidden; B has both shown; C has its top divider hidden and, being
            // last, its bottom divider shown.
            if (currentIndex == getItems().size() - 1) {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(final View v) {
            // Only the delete button is routed here; row taps use the listener set in bind.
            if (v.getId() == R.id.lo) {
                // Map keys become the sheet's button labels; the single entry, labelled for
                // delete, maps to the callback that reports the draft.
                HashMap<String, View.OnClickListener> actions = new HashMap<String, View.OnClickListener>();
                actions.put("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionDialog.dismiss();
                        // the draft is taken from the delete button that opened the dialog
                        VideoDraft draft = (VideoDraft) v.getTag();
                        if (draft != null && listener != null) {
                            listener.onDelete(draft);
                        }
                    }
                });
                // A new dialog is built on each tap and stored in the shared field before it is
                // shown.
                actionDialog = new ActionSheetDialog(context, actions);
                actionDialog.show();
            }
        }
    }

    /**
     * Callbacks for user actions on the list; each receives the item of the row that was acted on.
     */
    public interface DraftActionListener {
        void onDelete(VideoDraft draft);

        void onItemClick(VideoDraft draft);

        void onGroupShoot(VideoDraft draft);
    }

    /**
     * Item mixed into the draft list for group headings; it extends VideoDraft so it can sit in
     * the same item list as real drafts.
     */
    public static class GroupInfo extends VideoDraft {
        public final static int TYPE_CONTENT = 1;
        public final static int TYPE_TITLE = 2;
        String groupTitle;
        /**
         * Defaults to TYPE_CONTENT, so a GroupInfo shows as a header only after
         * setType(TYPE_TITLE).
         */
        int type = TYPE_CONTENT;

        public String getGroupTitle() {
            return groupTitle;
        }

        public void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
