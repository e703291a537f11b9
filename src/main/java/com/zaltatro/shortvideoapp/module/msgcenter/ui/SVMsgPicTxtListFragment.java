/*
 * Shows the assistant list of picture-and-text messages and routes each tap to a page chosen by
 * the entity's action_type, including two kinds of appeal request sent to the server. GIF playback
 * follows the same path as the mentions list: the controller is created and given this fragment as
 * its task source in onCreate, bound to the list in onViewCreated, and switched by resume state
 * and user visibility. onData merges load-more pages through the presenter. submitAppeal shows a
 * loading dialog, sends the request through UploadAppealStatusProtocol, and turns the JSON reply
 * into a dialog, a feedback screen or a toast.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.LoadMoreAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.listplaygif.ListGifPlayController;
import com.zaltatro.fanxing.modul.listplaygif.GifPlayTask;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.song.protocol.UploadAppealStatusProtocol;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.MineFollowListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.PixTxtMsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.SVMsgPicTxtListPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SVMsgPicTxtListFragment extends SVBaseListFragment<SVMsgPixTxtEntity> implements ListGifPlayController.TaskSource {
    /**
     * Built once in createAdapter; the click handler, onData and getTasks read this instance.
     */
    private PixTxtMsgAdapter adapter;
    /**
     * The single loading dialog for submitAppeal; a new request dismisses and replaces any earlier
     * one.
     */
    private Dialog loadingDialog;
    /**
     * Created in onCreate; each use is null-checked.
     */
    private ListGifPlayController gifHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gifHelper = new ListGifPlayController();
        gifHelper.setTaskSource(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pullLayout comes from the base class, so the background is set only after
        // super.onViewCreated and only if it exists.
        if (pullLayout != null) {
            pullLayout.setBackgroundResource(R.color.go);
        }
        if (gifHelper != null && recyclerView != null) {
            gifHelper.bindRecyclerView(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause share one check, so playback depends on isResumed() and
        // getUserVisibleHint() together.
        updateGifPlayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateGifPlayState();
    }

    private void updateGifPlayState() {
        if (gifHelper != null) {
            // A resumed page that is not visible to the user, such as an off-screen pager page, is
            // paused.
            if (isResumed() && getUserVisibleHint()) {
                gifHelper.setActive(true);
            } else {
                gifHelper.pause();
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // getTasks casts the layout manager back to HorizontalLayoutManager, so the two must stay
        // the same type.
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    public LoadMoreAdapter<SVMsgPixTxtEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity>> createAdapter() {
        if (adapter == null) {
            adapter = new PixTxtMsgAdapter(4);
            adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Drops the tap when ActionThrottle.tryAcquire1s refuses it.
                    if (!ActionThrottle.tryAcquire1s()) return;
                    // Rejects -1 and positions left stale by a list change before calling getItem.
                    if (position < 0 || position >= adapter.getItemCount()) {
                        return;
                    }
                    SVMsgPixTxtEntity entity = (SVMsgPixTxtEntity) adapter.getItem(position);
                    if (entity == null) {
                        return;
                    }

                    String logId = "";
                    int btnId = entity.action_type;
                    logId = "" + entity.id;
                    // The first event is logged before any branch, with the action type and the
                    // entity id as strings, so types with no page, such as 117, are still logged.
                    EventLogger.logEvent("dk_msg_assistant_list_enter_click", btnId + "", logId);

                    // Only the topic, player and audio branches set clickId; for every other type
                    // the second event is logged with an empty id.
                    String clickId = "";
                    // 这里直接分开跳转
                    if (entity.action_type == 111) {//话题
                        // Branches that read extra return when it is null, which also skips the
                        // second event at the end.
                        if (entity.extra == null) {
                            return;
                        }
                        clickId = entity.extra.topicId;
                        PageNavigator.openTopicWithExtra(getActivity(), entity.extra.topicId, "话题");
                    } else if (entity.action_type == 112) {//opus详情
                        if (entity.extra == null) {
                            return;
                        }
                        clickId = entity.extra.videoId;
                        // The player gets a one-element list with just this video id, opened at
                        // position 0 of page 0.
                        OpusInfo info = new OpusInfo();
                        info.setId(entity.extra.videoId);
                        ArrayList<OpusInfo> entities = new ArrayList<>();
                        entities.add(info);
                        Bundle params = new Bundle();
                        params.putInt("key.from", 127);
                        params.putInt("key.position", 0);
                        params.putInt("key.page.index", 0);
                        PageNavigator.openPlayer(getActivity(), params, entities);
                    } else if (entity.action_type == 103) {//H5
                        if (entity.extra == null) {
                            return;
                        }
                        PageNavigator.openBrowserDefault(getActivity(), entity.extra.activityUrl);
                    } else if (entity.action_type == 116) {//音频详情
                        if (entity.extra == null) {
                            return;
                        }
                        clickId = entity.extra.audio_id;
                        PageNavigator.openAudioById(getActivity(), entity.extra.audio_id, "", entity.extra.user_audio_id, 8);
                    } else if (entity.action_type == 117) {
                        // no navigation for this type
                    } else if (entity.action_type == 119) {//申诉
                        // Type 1 sends no video ids; action 120 below sends type 2 with videoId
                        // and oriVideoId from extra.
                        submitAppeal(1, null, null);
                    } else if (entity.action_type == 120) {//申诉
                        if (entity.extra == null) {
                            return;
                        }
                        submitAppeal(2, entity.extra.videoId, entity.extra.oriVideoId);
                    }
                    // The second event needs extra with a non-empty event name; clickId may still
                    // be empty here.
                    if (entity.extra != null && !TextUtils.isEmpty(entity.extra.event)) {
                        EventLogger.logEvent("dk_msg_assistant_list_enter_click2", entity.extra.event, clickId);
                    }
                }
            });
        }
        return adapter;
    }

    @Override
    protected MineFollowListContract.ListPresenter createPresenter() {
        return new SVMsgPicTxtListPresenter(this, getArguments());
    }

    @Override
    public void receive(MineFollowListContract.ListPresenter presenter) {
    }

    @Override
    protected int getMsgType() {
        return 5;
    }

    @Override
    public void updateEmptyState(boolean empty) {
        super.updateEmptyState(empty);
        if (refreshOnVisible()) {
            // The empty text is replaced only when refreshOnVisible() is true.
            getStateView().setEmptyText(R.string.kx);
        }
    }

    @Override
    public void onError(boolean init, int errorCode, String errorMessage) {
        super.onError(init, errorCode, errorMessage);
    }

    @Override
    public void onData(boolean refresh, List<SVMsgPixTxtEntity> list) {
        if (!refresh && presenter != null && presenter instanceof SVMsgPicTxtListPresenter) {
            SVMsgPicTxtListPresenter ccPresenter = (SVMsgPicTxtListPresenter) presenter;
            // Load-more pages are merged with the adapter's current items before the base class
            // sees them; refresh pages pass through unchanged.
            list = ccPresenter.mergeList(adapter.getItems(), list);
        }
        super.onData(refresh, list);
        if (presenter != null && adapter != null) {
            // The footer shows once the presenter reports that no further page can load.
            adapter.setFooterShown(!presenter.canLoadMore());
        }
        playGifIfVisible(refresh);
    }

    public void playGifIfVisible(boolean refresh) {
        // Only refreshes restart playback; appended pages leave the controller as it is.
        if (refresh && gifHelper != null)
            gifHelper.onScrollIdle();
    }

    @Override
    public List<GifPlayTask> getTasks() {
        if (recyclerView == null) {
            return null;
        }
        HorizontalLayoutManager layoutManager = (HorizontalLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        // Both calls return -1 when no item is fully visible, and a negative end returns null.
        int startGifItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int endGifItem = layoutManager.findLastCompletelyVisibleItemPosition();
        if (endGifItem < 0) {
            return null;
        }
        // Example: first -1 and last 2 give the range 0 to 2; if first is past last, nothing is
        // returned.
        startGifItem = startGifItem < 0 ? 0 : startGifItem;

        if (startGifItem > endGifItem) {
            return null;
        }

        return adapter != null ? adapter.getVisibleGifItems(recyclerView, startGifItem, endGifItem) : null;
    }
    private void submitAppeal(int type, String videoId, String oriVideoId) {
        // Dismissing the earlier dialog before showing the new one keeps repeated taps from
        // stacking loading dialogs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = DialogUtils.showEmptyDialog(getContext(), false);
        UploadAppealStatusProtocol protocol = new UploadAppealStatusProtocol(getActivity());
        // The user id is turned into a string by concatenation; type, videoId and oriVideoId are
        // sent as given.
        protocol.fetchAppealStatus("" + LoginSession.getUserId(), type, videoId, oriVideoId, new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject jsonObject) {

                // The dialog is dismissed in every callback, but the field keeps its reference
                // until the next submitAppeal replaces it.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Once the fragment's view is gone, the reply is ignored and no dialog or screen
                // is opened.
                if (!viewCreated) {
                    return;
                }

                if (jsonObject == null) {
                    return;
                }
                // optInt returns 0 for a missing key, so a reply without "appealed" is treated as
                // not yet appealed.
                int appealed = jsonObject.optInt("appealed");
                if (type == 1) {
                    int forbidUpload = jsonObject.optInt("forbidUpload");
                    // With forbidUpload 1, appealed 1 shows the pending dialog and appealed 0
                    // opens the feedback screen with type 3; any other forbidUpload, including a
                    // missing key read as 0, shows the toast saying the appeal passed.
                    if (forbidUpload == 1) {//禁止上传
                        if (appealed == 1) {
                            DialogUtils.showThreeTextDialog(getContext(),
                                    "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理",
                                    "我知道了", null);
                        } else {
                            Intent intent = new Intent(getActivity(), DKFeedBackActivity.class);
                            intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils2.showToast(getActivity(), "你的申诉已经通过，可以上传视频啦~");
                    }
                } else if (type == 2) {
                    // With appealed 1, the dialog is chosen by oriAppealResult 3, 1 or 2, and any
                    // other value shows nothing; without it, the feedback screen opens with -1 and
                    // both video ids.
                    if (appealed == 1) {
                        int oriAppealResult = jsonObject.optInt("oriAppealResult");
                        if (oriAppealResult == 3) {//待审核
                            DialogUtils.showThreeTextDialog(getContext(),
                                    "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理",
                                    "我知道了", null);
                        } else if (oriAppealResult == 1) {
                            DialogUtils.showThreeTextDialog(getContext(),
                                    (CharSequence) null, "该申诉视频鉴定为原创，无须重新申诉",
                                    "确定",null);

                        } else if (oriAppealResult == 2) {
                            DialogUtils.showThreeTextDialog(getContext(),
                                    (CharSequence) null, "该申诉视频鉴定为非原创，无须重新申诉",
                                    "确定",null);
                        }
                    } else {
                        DKFeedBackActivity.startFeedback(getActivity(), -1, videoId, oriVideoId);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A network error shows a string-resource toast, while onFail shows a fixed
                // message whatever the code.
                ToastUtils2.showToast(getActivity(), R.string.t2);
            }

            @Override
            public void onFail(Integer code, String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils2.showToast(getActivity(), "请求失败");
            }
        });
    }
}
