/*
 * Lets the user create a new topic or edit an existing one (title plus description), with live
 * character counters, and returns the result to the caller through setResult. The static launchers
 * choose the mode through intent extras; onCreate reads them in readIntentExtras before initViews,
 * which relies on type and topicEntity. The submit button runs submit, which checks both fields,
 * shows a loading dialog and calls sendTopic. On success the activity returns a TopicEntity and
 * finishes. When it was opened with fromType 1 it also opens the new topic's page and posts
 * ForceRefreshTopic on EventBus.
 */
package com.zaltatro.fanxing.shortvideo.topic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.protocol.TopicCreateProtocol;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.common.event.ForceRefreshTopic;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CreateTopicActivity extends BaseUIActivity implements View.OnClickListener {

    private EditText markEdit;
    private TextView markCountView;

    private EditText titleEdit;
    private TextView titleCountView;

    private Button submitButton;

    private Dialog loadingDialog;

    /**
     * type is set from the launcher extra and picks the page title, the success toast and the
     * fallback error text. It is independent of whether topicEntity is present.
     */
    private int type;// 0 创建 1 编辑
    private TopicEntity topicEntity;
    /**
     * Only launch sets this; with the default of 0 the success path just returns a result.
     */
    private int fromType;

    /**
     * Creates a topic and also passes fromType, so a value of 1 makes the screen open the topic
     * page and post ForceRefreshTopic after creating it.
     */
    public static void launch(Activity from, int requestCode, int fromType) {
        Intent intent = new Intent(from, CreateTopicActivity.class);
        intent.putExtra("key_type", 0);
        intent.putExtra("key_from", fromType);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Leaves key_from unset, so fromType falls back to 0 and success only returns a result.
     */
    public static void launchCreate(Activity from, int requestCode) {
        Intent intent = new Intent(from, CreateTopicActivity.class);
        intent.putExtra("key_type", 0);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * The entity's id is later sent with the request, and the same object comes back in the result
     * intent after its fields are updated.
     */
    public static void launchEdit(Activity from, TopicEntity topicEntity, int requestCode) {
        Intent intent = new Intent(from, CreateTopicActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("key_topic_entity", topicEntity);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        setSwipeBackEnabled(true);
        // Must run before initViews, because initViews reads type for the title and topicEntity to
        // fill in the fields.
        readIntentExtras();
        initViews();
    }

    private void initViews() {
        InterceptLayout resizeLinearLayout = (InterceptLayout) findView(R.id.cb);
        resizeLinearLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
            @Override
            public boolean onIntercept(MotionEvent ev) {
                // Only ACTION_DOWN is checked, and the check uses raw screen coordinates to match
                // getLocationOnScreen in isTouchInView. A press outside both edit fields hides the
                // keyboard.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    boolean isTouchMarkView = isTouchInView(ev.getRawX(), ev.getRawY(), markEdit);
                    boolean isTouchTitleView = isTouchInView(ev.getRawX(), ev.getRawY(), titleEdit);
                    if (!isTouchMarkView && !isTouchTitleView) {
                        DisplayUtil.hideKeyboard(getActivity());
                    }
                }
                // Returning false never consumes the event, so children still get every touch.
                return false;
            }
        });

        if (type == 0) {
            setTitle("创建话题");
        } else {
            setTitle("编辑话题");
        }
        markEdit = (EditText) findView(R.id.ea);
        markCountView = (TextView) findView(R.id.ei);

        titleEdit = (EditText) findView(R.id.dp);
        titleCountView = (TextView) findView(R.id.e_);
        submitButton = (Button) findView(R.id.ej);
        submitButton.setOnClickListener(this);
        // The watchers are attached before the prefill below, so setText fires afterTextChanged
        // and the counters already match the edited topic's text.
        bindTextWatchers();
        if (topicEntity != null) {
            markEdit.setText(topicEntity.getMark());
            titleEdit.setText(topicEntity.getTitle());
        }
        // Focus goes to the title field and the keyboard opens for it, in both create and edit
        // mode.
        titleEdit.setFocusable(true);
        markEdit.setFocusable(true);
        titleEdit.requestFocus();
        DisplayUtil.showKeyboard(getActivity(), titleEdit);

    }

    private void bindTextWatchers() {
        markEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The counter shows the trimmed length, so "  ab " displays 2. It also switches colour
            // when the trimmed text is empty.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                int txtCount = content.length();
                if (txtCount == 0) {
                    markCountView.setTextColor(getResources().getColor(R.color.s7));
                } else {
                    markCountView.setTextColor(getResources().getColor(R.color.gt));
                }
                markCountView.setText(String.valueOf(txtCount));
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                int txtCount = content.length();
                if (txtCount == 0) {
                    titleCountView.setTextColor(getResources().getColor(R.color.s7));
                } else {
                    titleCountView.setTextColor(getResources().getColor(R.color.gt));
                }
                titleCountView.setText(String.valueOf(txtCount));
            }
        });

    }

    /**
     * The bounds test is inclusive on every edge. For a view at screen (100, 200) that is 50 wide
     * and 40 tall, x from 100 to 150 and y from 200 to 240 count as inside. A null view always
     * gives false.
     */
    private boolean isTouchInView(float evX, float evY, View childView) {
        boolean result = false;
        if (childView != null) {
            int[] location = new int[2];
            childView.getLocationOnScreen(location);
            if (evX >= location[0] && evX <= (location[0] + childView.getWidth()) && evY >= location[1]
                    && evY <= (location[1] + childView.getHeight())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        DisplayUtil.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }


    @Override
    protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
        float offset = Math.abs(positionOffset);
        // The keyboard is hidden while the swipe-back offset is in the 0.5 to 0.6 band. Each
        // scroll callback inside that band calls hideKeyboard again.
        if (offset > 0.5f && offset < 0.6f) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // Both edit fields are assigned together in initViews, so the markEdit check also stands
        // in for titleEdit.
        if (markEdit != null) {
            markEdit.clearFocus();
            titleEdit.clearFocus();
        }
        DisplayUtil.hideKeyboard(getActivity());
    }

    private void readIntentExtras() {
        type = getIntent().getIntExtra("key_type", 0);
        topicEntity = getIntent().getParcelableExtra("key_topic_entity");
        fromType = getIntent().getIntExtra("key_from", 0);
    }

    /**
     * The description is checked first, so when both fields are blank only the description prompt
     * appears. The checks use trimmed text, but sendTopic gets the untrimmed text.
     */
    private void submit() {
        String content = markEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入话题介绍");
            markEdit.requestFocus();
            return;
        }
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleEdit.requestFocus();
            ToastUtils.show(this, "请输入话题主题");
            return;
        }
        showLoading("正在提交...");
        hideKeyboard();
        // A null id is sent whenever no entity was passed in, which covers both create launchers.
        sendTopic(topicEntity == null ? null : topicEntity.getId(), titleEdit.getText().toString(),
                markEdit.getText().toString());
    }

    private void sendTopic(String id, final String topicTitle, final String content) {
        TopicCreateProtocol topicProtocol = new TopicCreateProtocol(getActivity());
        topicProtocol.request(id, topicTitle, content, new ProtocolCallbacks.ProtocolCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The callback can arrive after the activity is gone, so every branch returns
                // before touching views or the dialog.
                if (isActivityInvalid()) {
                    return;
                }
                dismissLoading();
                String id = jsonObject.optString("id");
                if (type == 0) {
                    ToastUtils.show(getActivity(), "创建话题成功");
                    // The new entity takes its id from the response's "id" field. optString gives
                    // an empty string when the field is missing.
                    TopicEntity topicEntity = new TopicEntity(id, topicTitle, content, null);
                    Intent intent = new Intent();
                    intent.putExtra("key_topic_entity", topicEntity);
                    getActivity().setResult(Activity.RESULT_OK, intent);

                    if (fromType == 1) {
                        PageLauncher.openTopic(CreateTopicActivity.this, id);
                        EventBus.getDefault().post(new ForceRefreshTopic());
                    }

                } else {
                    ToastUtils.show(getActivity(), "修改话题成功");
                    // In edit mode topicEntity is assumed non-null, since launchEdit is the
                    // launcher that sets type 1. The entity is updated in place and returned as
                    // the result.
                    topicEntity.setTitle(topicTitle);
                    topicEntity.setMark(content);
                    Intent intent = new Intent();
                    intent.putExtra("key_topic_entity", topicEntity);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                // Both modes finish after setting the result, including when a topic page was just
                // opened.
                getActivity().finish();
            }

            @Override
            public void onNetworkError() {
                if (isActivityInvalid()) {
                    return;
                }
                dismissLoading();
                ToastUtils.show(getActivity(), R.string.t2);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isActivityInvalid()) {
                    return;
                }

                dismissLoading();
                // The server's message is preferred, and a mode-specific text is used only when it
                // is null or empty.
                if (TextUtils.isEmpty(errorMessage)) {
                    if (type == 0) {
                        errorMessage = "创建话题失败，请重试！";
                    } else {
                        errorMessage = "修改话题失败，请重试！";
                    }
                }
                ToastUtils.show(getActivity(), errorMessage);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ej:
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * The dialog is created lazily and reused. The null check allows for DialogUtil returning
     * none. An empty tips value keeps the dialog's current text, and show is skipped when it is
     * already visible.
     */
    private void showLoading(String tips) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoadingDialog(getActivity());
        }
        if (loadingDialog != null) {
            TextView titleTxtv = (TextView) loadingDialog.findViewById(R.id.ra);
            if (!TextUtils.isEmpty(tips)) {
                titleTxtv.setText(tips);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Called from onDestroy as well as from every callback, so the dialog does not outlive the
     * activity.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
