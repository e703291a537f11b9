/*
 * Task reward page. onViewCreated pads the header for the status bar, wires the share, close and
 * floating message buttons, creates one holder per task card and ends by calling onRetry. onRetry
 * fetches the task list asynchronously; on success it binds the cards and shows the content,
 * otherwise it shows the error. Refresh and an enabled FlaggedText event run it again. A scroll
 * listener slides the floating view sideways. Becoming visible shows a one-time notification
 * prompt and records an exposure event.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.nor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.fanxing.core.common.base.BaseLoadingFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.TaskList;
import com.zaltatro.shortvideoapp.module.player.event.FlaggedText;
import com.zaltatro.shortvideoapp.module.player.delegate.InviteSharePanel;

/**
 * 任务奖励页面Fragment
 */
public class TaskCenterFragment extends BaseLoadingFragment {
    /**
     * These are created in onViewCreated and read by bindTasks, so the first fetch has to start
     * after they exist.
     */
    private LikeTaskHolder likeHolder;
    private TaskCardHolder greatHolder;
    private TaskCardHolder weeklyHolder;
    private InviteViewHolder inviteHolder;

    /**
     * Kept as a field so the scroll listener can move it.
     */
    private View floatingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //状态栏高度
        int statusBarHeight = DeviceUtils.getStatusBarHeightFromWindow(getActivity());
        // Pads the header down by the status bar height so it is not drawn under the bar.
        view.findViewById(R.id.b79).setPadding(0, statusBarHeight, 0, 0);

        // Header share entry: logged-in users get the invite share panel and others go to login,
        // as with the invite card but without a stat event.
        view.findViewById(R.id.b72).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSession.isLoggedIn()) {
                    new InviteSharePanel(getActivity()).show();
                } else {
                    PageNavigator.openLogin(getActivity());
                }
            }
        });
        view.findViewById(R.id.acp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        floatingView = view.findViewById(R.id.b6m);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openSystemMessages(activity);
            }
        });

        ListenScrollView listenScrollView = view.findViewById(com.umeng.umzid.R.id.content);
        listenScrollView.setOnScrollChangedListener(new ListenScrollView.OnScrollChangedListener() {

            // -1 marks the value as not captured yet. The first scroll stores the laid-out x, and
            // later offsets are added to it.
            private float initialX = -1;

            @Override
            public void onScrolled(int x, int y, int oldX, int oldY) {
                if(initialX==-1){
                    initialX = floatingView.getX();
                }
                // The offset follows y but is capped at 60dp: if 60dp converts to 180px, y = 100
                // moves the view 100px right and y = 500 moves it only 180px.
                int offsetX = y>DeviceUtils.dpToPx(activity,60)?DeviceUtils.dpToPx(activity,60):y;
                floatingView.setX(initialX+offsetX);
            }
        });



        TextView topTip = view.findViewById(R.id.a81);
        // The font and big tags colour and enlarge the highlighted word through Html.fromHtml.
        topTip.setText(Html.fromHtml("完成以下<font color=\"#FFDD42\"><big>任何</big></font>一种任务，即可获得31天酷狗豪华VIP"))  ;


        likeHolder = new LikeTaskHolder(view);
        likeHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen with tab index 2 requested through the extra, then records
                // the click.
                Intent openIntent = new Intent(activity, MainFrameActivity.class);
                openIntent.putExtra("main_tabhost_homepage_index", 2);
                activity.startActivity(openIntent);
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.rewardGoLikeBtn).withLabel("去点赞按钮"));
            }
        });
        // Each TaskCardHolder receives its own card container rather than the page view, so the
        // ids the cards share stay within that card.
        greatHolder = new TaskCardHolder(view.findViewById(R.id.a72), TaskCardData.createGreatTask());
        greatHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openUploadTab(getActivity());
                // All four card buttons submit the same rewardGoLikeBtn event and differ only in
                // the label.
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.rewardGoLikeBtn).withLabel("去完成按钮"));
            }
        });
        weeklyHolder = new TaskCardHolder(view.findViewById(R.id.a7q), TaskCardData.createWeeklyTask());
        weeklyHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openUploadTab(getActivity());
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.rewardGoLikeBtn).withLabel("去发布按钮"));
            }
        });
        inviteHolder = new InviteViewHolder(view);
        inviteHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSession.isLoggedIn()) {
                    new InviteSharePanel(getActivity()).show();
                } else {
                    PageNavigator.openLogin(getActivity());
                }
                Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.rewardGoLikeBtn).withLabel("去邀请按钮"));
            }
        });


        // First load, started after all holders exist.
        onRetry();
    }

    /**
     * The prompt is shown at most once: the flag is saved before notifications are checked, so a
     * user who already has them enabled is not asked later either.
     */
    private void showNotifyPermissionDialog() {
        if((int)PrefsUtils.get(activity,"has_show_notify_permission",0)==0){
            PrefsUtils.put(activity,"has_show_notify_permission",1);
            boolean isOpenedNotify = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            if(!isOpenedNotify){
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage("为了您能更快的接收到任务奖励信息，请您打开“允许通知”权限")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                // From O, the settings page takes EXTRA_APP_PACKAGE. From Lollipop
                                // up to before O, the same action gets the package and uid under
                                // the literal keys app_package and app_uid.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra("app_package", activity.getPackageName());
                                    intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                                }
                                startActivity(intent);

                            }
                        }).create();
                dialog.show();
                // The buttons are recoloured after show(), because getButton returns them only
                // once the dialog has been shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        }

    }

    @Override
    protected void onRetry() {
        // Asynchronous. On success the cards are bound before showContent, so the content appears
        // already filled; on failure the message is passed to showError.
        ServiceLocator.getInstance().getTaskService().fetchTaskList(new ResponseCallback<BaseResponse<TaskList>>() {
            @Override
            public void onSuccess(BaseResponse<TaskList> response) {
                bindTasks(response.data);
                showContent();
            }

            @Override
            public void onFailure(int status, String error) {
                TaskCenterFragment.this.showError(error);
            }
        });
    }

    /**
     * Maps each TaskList field to its card: like, great, send_video to the weekly card, and
     * invite. The holders may clamp done inside these objects.
     */
    private void bindTasks(TaskList tasks) {
        likeHolder.bind(tasks.like);
        greatHolder.bind(tasks.great);
        weeklyHolder.bind(tasks.send_video);
        inviteHolder.bind(tasks.invite);
    }
    /**
     * Reloads the list when a FlaggedText event arrives with enabled set; other events are
     * ignored.
     */
    public void onEventMainThread(FlaggedText flaggedText) {
        if(flaggedText.enabled){
            onRetry();
        }
    }
    //可见性改变  - 页面变了回调一下接口
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time the page becomes visible; the dialog method limits the prompt itself to
        // once.
        if(isVisibleToUser){
            showNotifyPermissionDialog();
            Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.rewardPageExpose));
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull refresh reloads through the same fetch used for the first load and for retry.
        onRetry();
    }
}
