/*
 * Lets the user pick a topic and returns the choice to whoever started it for a result. The topic
 * list is run by a TopicController, which gets the audio info from the intent and every lifecycle
 * callback of this activity. For a logged-in user, a permission request runs, and the reply can
 * add a button for creating a new topic. A topic created there comes back through onActivityResult
 * and is passed on to the caller under "topic". A SelectClosedEvent clears the recording session
 * cache and closes this screen.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.account.LoginManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.TopicController;
import com.zaltatro.fanxing.shortvideo.controller.impl.TopicControllerImpl;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.event.SelectClosedEvent;
import com.zaltatro.fanxing.shortvideo.topic.protocol.CreatePermissionProtocol;
import com.zaltatro.fanxing.shortvideo.topic.ui.CreateTopicActivity;

import org.json.JSONObject;

public class SelectTopicActivity extends BaseUIActivity {
    private TopicController topicController;

    /**
     * Started with request code 1000; when a topic is created the caller gets RESULT_OK with the
     * entity under "topic".
     */
    public static void start(Activity activity, TopicEntity.AudioInfo info) {
        Intent starter = new Intent(activity, SelectTopicActivity.class);
        starter.putExtra("audio_info_extra", info);
        activity.startActivityForResult(starter, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oj);
        setTitle(getString(R.string.aa1));
        // getParcelableExtra returns null when the activity was started without this extra, and
        // that null goes to the controller.
        TopicEntity.AudioInfo info = getIntent().getParcelableExtra("audio_info_extra");
        topicController = new TopicControllerImpl(this, info);
        topicController.bindView(findViewById(R.id.asx));
        topicController.init();
        // Runs after the controller is initialised, so the create button is added to a screen that
        // is already built.
        loadCreatePermission();
    }

    private void loadCreatePermission() {
        // Guests send no request, so the create button never appears for them.
        if (LoginManager.isLoggedIn()) {
            CreatePermissionProtocol protocol = new CreatePermissionProtocol(this);
            protocol.request(LoginManager.getUserId(), new ProtocolCallbacks.ProtocolCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The reply can arrive after the activity is finished, so the UI is not
                    // touched then.
                    if (isInvalid()) {
                        return;
                    }
                    // optBoolean yields false when the key is missing, leaving the button hidden.
                    boolean isAllow = jsonObject.optBoolean("allow_create");
                    if (isAllow) {
                        showCreateTopicButton();
                    }
                }

                @Override
                public void onNetworkError() {

                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (isInvalid()) {
                        return;
                    }

                }
            });
        }
    }

    private void showCreateTopicButton() {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setTextColor(getResources().getColor(R.color.gc));
        // The 30 is in pixels; it keeps the text off the right edge of the title bar.
        textView.setPadding(0, 0, 30, 0);
        textView.setText("创建话题");

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks for a newly created topic.
                CreateTopicActivity.launchCreate(SelectTopicActivity.this, 1);
            }
        });
        setTopRightView(textView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (topicController != null) {
            topicController.onActivityResume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (topicController != null) {
            topicController.onActivityRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (topicController != null) {
            topicController.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (topicController != null) {
            topicController.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topicController != null) {
            // The controller gets its destroy callback before it is released.
            topicController.onActivityDestroy();
            topicController.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is passed on; other results leave this
        // screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            TopicEntity topicEntity = data.getParcelableExtra("key_topic_entity");
            Intent intent = new Intent();
            intent.putExtra("topic", topicEntity);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void onEventMainThread(SelectClosedEvent event) {
        // The recording session cache is cleared before the screen closes.
        RecordSessionManager.getInstance().clearCache();
        finish();
    }

}
