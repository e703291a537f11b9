/*
 * Drives the owner-facing controls of the player page: a review-status label, a back button and a
 * more entry that leads to deleting the current opus. bindViews must run first, because it looks
 * up the views and sets ready, and updateStatus returns early until then. updateStatus refreshes
 * the label from the opus status and shows the more entry only to the owner on two selected
 * indexes. Clicking that entry opens a popup, tapping the popup opens a confirmation dialog, and
 * the dialog's positive button posts a delete event and asks the host to delete through event 113.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.module.player.event.OpusDeleteEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusDel;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OpusOperationPanel extends BasePlayerPage implements View.OnClickListener {
    /**
     * Host that supplies the PlaylistStore service and receives the numbered events this panel
     * raises.
     */
    private Host controller;

    private View backView;
    /**
     * Set true once bindViews has looked up the views; it keeps updateStatus from touching views
     * that are still null.
     */
    private boolean ready;
    private TextView statusText;
    private PlaylistStore playerModel;
    private View reportView;
    /**
     * Popup content, inflated on the first showMorePopup call and reused by every later popup.
     */
    private View morePopupView;

    public OpusOperationPanel(Activity activity, Host controller) {
        super(activity);
        this.controller = controller;
        playerModel = controller.getService(PlaylistStore.class);
    }

    @Override
    public void bindViews(View root) {
    	super.bindViews(root);
        statusText = (TextView) root.findViewById(R.id.are);
        boolean isEnterFromRecommend = playerModel.isLoading();
        backView = root.findViewById(R.id.ard);
        // Whether the back view is shown and clickable is decided once, at bind time, from
        // playerModel.isLoading().
        if (isEnterFromRecommend) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        } else {
            backView.setVisibility(View.GONE);
        }
        reportView = root.findViewById(R.id.arf);
        ready = true;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if(paused){
    	}
    }

    @Override
    public void updateStatus(OpusInfo opusInfo, boolean isAd, boolean isLiving) {
        super.updateStatus(opusInfo, isAd, isLiving);
        if (!ready) {
            return;
        }

        // Status 0 shows the not-approved label and 2 the under-review label, while 1 hides it;
        // any other value leaves the label as the last call set it.
        if (opusInfo.getStatus() == 0) {
            statusText.setText("审核不通过");
            statusText.setVisibility(View.VISIBLE);
        } else if (opusInfo.getStatus() == 2) {
            statusText.setText("审核中");
            statusText.setVisibility(View.VISIBLE);
        } else if(opusInfo.getStatus() == 1) {
        	statusText.setVisibility(View.GONE);
        }

        int selectedIndex  = playerModel.getSelectedIndex();
        // The more entry is hidden for every other selected index. At 115 or 126 it is shown only
        // when the opus belongs to the logged-in user, and is hidden otherwise.
        if (selectedIndex == 115 || selectedIndex == 126) {
            if(opusInfo.getKugou_id() == LoginSession.getUserId()){
                reportView.setVisibility(View.VISIBLE);
                reportView.setOnClickListener(this);
            } else {
                reportView.setVisibility(View.INVISIBLE);
            }
        } else {
            reportView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ard) {
            // The preference defaults to true, so until something stores false this branch sends
            // host event 111 instead of leaving the page.
            boolean isFirstExitShortVideo = PrefsHelper.getBoolean("is_first_exit_short_video", true);
            if (isFirstExitShortVideo) {
                controller.onEvent(111, null);
            } else {
                // Otherwise playback is paused in the store first, then the host provider is asked
                // to exit via event 101, or the activity is finished when there is no host.
                playerModel.setPaused(true);
                int position = playerModel.getPosition();
                if (controller != null) {
                    controller.getHostProvider().onEvent(101, null);
                } else {
                    getActivity().finish();
                }
            }
        }else if(id==R.id.arf){
            showMorePopup();
        }
    }
    private void showMorePopup(){
        if(morePopupView==null){
            morePopupView = activity.getLayoutInflater().inflate(R.layout.o_,null);
        }
        int width = DeviceUtils.dpToPx(activity,92.0F);
        int height = DeviceUtils.dpToPx(activity,37.0F);
        PopupWindow popupWindow = new PopupWindow(morePopupView,width,height);
        // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(reportView,0,0);
        // The listener is set again on every show because it captures this call's popupWindow; the
        // reused view would otherwise dismiss an earlier popup.
        morePopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
                popupWindow.dismiss();
            }
        });
    }

    public void showDeleteConfirm() {
        String title = activity.getResources().getString(R.string.adp);
        String message = activity.getResources().getString(R.string.ado);
        String confirm = activity.getResources().getString(R.string.b6);
        DialogUtils.showTwoButtonDialogOptions(activity, null, title, message, confirm,  false, true, new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                // Builds a one-element list holding type 1 and the current opus id, serialized to
                // JSON for the host.
                List<OpusDel> opusDelList = new ArrayList<>();
                OpusDel opusDel = new OpusDel();
                opusDel.type = 1;
                opusDel.id = opusInfo.id;
                opusDelList.add(opusDel);
                String json = JsonUtils.toJson(opusDelList);
                // The delete event goes out on EventBus before the host receives event 113, which
                // carries the JSON under extra_key_string and the bare id under extra_key_string2.
                EventBus.getDefault().post(new OpusDeleteEvent());
                Bundle bundle = new Bundle();
                bundle.putString("extra_key_string", json);
                bundle.putString("extra_key_string2", opusInfo.id);
                controller.getHostProvider().onEvent(113, bundle);

                dialog.dismiss();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

    }
}
