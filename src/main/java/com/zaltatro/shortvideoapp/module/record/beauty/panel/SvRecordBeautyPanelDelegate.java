/*
 * Runs the beauty panel dialog on the recording screen. Beauty parameters are kept in a
 * SparseArray keyed by id, a radio group picks the active parameter, and a seek bar sets its
 * strength, which is pushed to the presenter through setFilterParam. Parameters load when the
 * presenter is received: from a preferences cache when its version is 4 or more, otherwise from
 * four built-in defaults. paramMap and paramList hold the same objects, so slider edits reach the
 * list that hide writes back to preferences. Values are re-applied when the view is built, one
 * second after onResume, and on message 41. Another tab shows a FilterListDelegate list, and a
 * third appears only when EntranceManager is enabled.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.panel;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.adapter.ListItemAdapter;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceManager;
import com.zaltatro.fanxing.shortvideo.controller.entrance.event.EntranceDataEvent;
import com.zaltatro.fanxing.shortvideo.utils.PopupController;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.filter.ui.FilterListDelegate;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.DialogDelegate;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

import java.util.ArrayList;
import java.util.List;

/**
 * description : ui - 录制界面美颜布局
 */
public class SvRecordBeautyPanelDelegate extends
        DialogDelegate<RecordContract.RecordPresenter> implements FilterContract.FilterPageListener {


    /**
     * Id of the parameter the seek bar edits; overwritten by restoreCache and by onTypeChanged.
     */
    private int currentId = 1; //默认美白
    private View panelView;
    private RadioGroup tabGroup;
    private View seekContainer;
    private RadioGroup typeGroup;
    private SeekBar intensitySeekBar;
    private TextView progressText;
    /**
     * Parameters keyed by mId, taken from the presenter and filled in loadParams; holds the same
     * instances as paramList.
     */
    private SparseArray<SvBeautyParam> paramMap;
    private FilterListDelegate bodyPanel;
    private View hintView;

    private boolean loaded = false;
    /**
     * Presenter's handler, set in receive; onResume and onDestroy use it without a null check, so
     * receive must run first.
     */
    private Handler handler;
    private PopupController sessionHelper;
    /**
     * List that saveCache serializes; it is replaced by the cached list, or built from paramMap,
     * in loadParams.
     */
    private List<SvBeautyParam> paramList;

    public SvRecordBeautyPanelDelegate(Activity activity) {
        super(activity);
    }


    @Override
    public void receive(RecordContract.RecordPresenter recordPresenter) {
        super.receive(recordPresenter);
        this.handler = recordPresenter.getHandler();
        // loadParams asks the presenter for its parameter map, so it can only run once the
        // presenter has been received.
        loadParams();
    }

    @Override
    public void bindView(View v) {
        this.hintView = v.findViewById(R.id.a2h);
    }

    @Override
    protected void initView() {
        super.initView();
        Window win = dialog.getWindow();
        // When a window exists, its attributes are set to full width and a height of 180 dp.
        if (win != null) {
            WindowManager.LayoutParams paramData = win.getAttributes();
            paramData.width = ViewGroup.LayoutParams.MATCH_PARENT;
            paramData.height = DeviceUtils.dpToPx(getContext(), 180.0f);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog, by back or an outside touch, asks the presenter to show
                // panel 0.
                presenter.showPanel(0);
            }
        });
    }

    @Override
    protected View createContentView() {
        panelView = View.inflate(getContext(), R.layout.df, null);
        // The body list delegate is created and bound only on the first call; later calls keep the
        // existing one.
        if (bodyPanel == null) {
            ListItemAdapter bodyAdapter = new ListItemAdapter(getActivity(), presenter.getFilterController());
            this.bodyPanel = new FilterListDelegate(getActivity(), bodyAdapter, presenter);
            bodyPanel.bindViews(panelView);
        }

        EntranceManager.getInstance().isEnabled();
        // Tab a17 is shown only when EntranceManager is enabled; onEventMainThread repeats this
        // check when entrance data arrives later.
        if (EntranceManager.getInstance().isEnabled())
        {
            panelView.findViewById(R.id.a17).setVisibility(View.VISIBLE);
        }
        seekContainer = panelView.findViewById(R.id.a0k);
        tabGroup = (RadioGroup) panelView.findViewById(R.id.a0n);
        typeGroup = (RadioGroup) panelView.findViewById(R.id.a1v);
        intensitySeekBar = (SeekBar) panelView.findViewById(R.id.ef);
        progressText = (TextView) panelView.findViewById(R.id.a12);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTypeChanged(checkedId);
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab a1x shows the body list and hides the slider, a0p shows the slider and hides
                // the list, and a17 hides both and logs a click event.
                if (checkedId == R.id.a1x) {
                    setBodyPanelVisible(true);
                    seekContainer.setVisibility(View.GONE);
                } else if (checkedId == R.id.a0p) {
                    setBodyPanelVisible(false);
                    seekContainer.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.a17) {
                    setBodyPanelVisible(false);
                    seekContainer.setVisibility(View.GONE);
                    EventLogger.onEvent("dk_record_beautybody_tab_click");
                }
            }
        });
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FxLogger.DEBUG) FxLogger.log("SvRecordBeautyPanelDele", "onProgressChanged: " + progress);
                // Always edits the parameter for currentId; if the map has none, only the percent
                // label changes. Setting progress from onTypeChanged also lands here and re-sends
                // a rounded value: 0.0864 becomes progress 9, which is stored back as 0.09.
                SvBeautyParam paramData = paramMap.get(currentId);
                if (paramData != null) {
                    paramData.updateValue(progress);
                    presenter.setFilterParam(paramData.mId, paramData.mType, paramData.mCurValue);
                }
                progressText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Sends every loaded value to the presenter before a type is selected.
        applyAllParams();
        // Checking the button fires onTypeChanged, which syncs currentId and the slider. A cached
        // id of 0 maps to button a13, so currentId ends up as 1.
        typeGroup.check(viewIdFromId(currentId));
        return panelView;
    }


    @Override
    public void show() {
        super.show();
        int checkedBtnId = tabGroup.getCheckedRadioButtonId();
        if (EntranceManager.getInstance().isEnabled())
        {
            // When enabled, showing the panel always switches to tab a17; the click event is
            // logged on every show either way.
            tabGroup.check(R.id.a17);
        }
        EventLogger.onEvent("dk_record_beautybody_tab_click");
    }

    @Override
    public void hide() {
        super.hide();
        // If the base class has not initialized the view yet, nothing is cached.
        if (!this.inited) {
            return;
        }
        int checkedBtnId = tabGroup.getCheckedRadioButtonId();

        saveCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bodyPanel != null)
            bodyPanel.onResume();
        // Re-applies all parameters one second after resuming; onDestroy removes the task if it is
        // still pending.
        handler.postDelayed(refreshTask, 1000);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (bodyPanel != null)
            bodyPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bodyPanel != null)
            bodyPanel.onDestroy();
        handler.removeCallbacks(refreshTask);
        if (sessionHelper != null)
            sessionHelper.dismissAll();
    }

    @Override
    public void onFilterSelected(int position) {
        if (bodyPanel != null)
            bodyPanel.onFilterSelected(position);
    }

    @Override
    public void onFilterScrolled(int position) {
    }

    /**
     * Cached entries overwrite map entries by mId, so the map and the list end up sharing objects.
     * With no cached list, or an empty one, ids 1–4 get defaults on 0..1 and every map entry is
     * appended to paramList.
     */
    private void loadParams() {
        if (paramMap == null) {
            paramMap = presenter.getBeautyParams();
        }
        restoreCache();
        if (paramList != null && !paramList.isEmpty()) {
            for (SvBeautyParam paramData : paramList) {
                if (paramData != null) {
                    paramMap.put(paramData.mId, paramData);
                }
            }
        } else {
            // Defaults for ids 1–4 are 0.0864, 0.51, 0.15 and 0.33; the type strings are what
            // setFilterParam receives.
            paramMap.put(1, new SvBeautyParam(1, 0.0864f, 0.0f, 1.0f, "美白", "ST_AR_BEAUTIFY_WHITEN_STRENGTH"));
            paramMap.put(2, new SvBeautyParam(2, 0.51f, 0.0f, 1.0f, "磨皮", "ST_AR_BEAUTIFY_SMOOTH_STRENGTH"));
            paramMap.put(3, new SvBeautyParam(3, 0.15f, 0.0f, 1.0f, "大眼", "ST_AR_MORPH_ENLARGE_EYE_RATIO"));
            paramMap.put(4, new SvBeautyParam(4, 0.33f, 0.0f, 1.0f, "瘦脸", "ST_AR_MORPH_SHRINK_FACE_RATIO"));
            if (paramList == null)
                paramList = new ArrayList<>();
            int n = paramMap.size();
            for (int i = 0; i < n; i++) {
                paramList.add(paramMap.valueAt(i));
            }
        }
    }

    private void applyAllParams() {
        // SparseArray.valueAt walks the keys in ascending order, so parameters are sent in id
        // order.
        int n = paramMap.size();
        for (int i = 0; i < n; i++) {
            SvBeautyParam paramData = paramMap.valueAt(i);
            presenter.setFilterParam(paramData.mId, paramData.mType, paramData.mCurValue);
        }
    }

    private void onTypeChanged(int checkedId) {
        // A view id that idFromViewId does not know gives 0, so currentId becomes 0 and the slider
        // does not move unless a parameter with id 0 exists.
        int typeId = idFromViewId(checkedId);
        currentId = typeId;
        SvBeautyParam param = paramMap.get(typeId);
        if (param != null) {
            int progress = param.getProgress();
            this.intensitySeekBar.setProgress(progress);
        }
    }

    private void saveCache() {
        // restoreCache reads the cache only when this stored version is 4 or more.
        PrefsUtils.put(AppManager.getApplication(), "beauty_cur_id", currentId);
        PrefsUtils.put(AppManager.getApplication(), "key_version", 4);

        // Serializes paramList, whose objects carry the slider edits made through paramMap; an
        // empty result is not written.
        String content = JsonUtils2.toJson(paramList);
        FxLogger.log("SvRecordBeautyPanelDele", "saveCache: " + content);
        if (!TextUtils.isEmpty(content)) {
            PrefsUtils.put(AppManager.getApplication(), "beauty_values", content);
        }
    }

    private void restoreCache() {
        int ver = (Integer) PrefsUtils.get(AppManager.getApplication(), "key_version", 0);
        // A missing version reads as 0, so nothing is restored and currentId keeps its initial 1.
        if (ver < 4) {
            //旧版本缓存不恢复
            return;
        }
        // A missing id reads as 0, which createContentView turns into button a13 and so into id 1.
        currentId = (Integer) PrefsUtils.get(AppManager.getApplication(), "beauty_cur_id", 0);
        String content = (String) PrefsUtils.get(AppManager.getApplication(), "beauty_values", null);

        FxLogger.log("SvRecordBeautyPanelDele", "getFromCache: " + content);
        if (!TextUtils.isEmpty(content)) {
            // The Gson TypeToken supplies the generic list type; the restored list replaces
            // paramList, and loadParams then copies its items into paramMap.
            paramList = (List<SvBeautyParam>) JsonUtils2.fromJson(content, new TypeToken<List<SvBeautyParam>>() {
            }.getType());
        }
    }


    public void onEventMainThread(EntranceDataEvent entranceData) {
        if (EntranceManager.getInstance().isEnabled()) {
            panelView.findViewById(R.id.a17).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted once per onResume and never re-posts itself.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            applyAllParams();
        }
    };

    private void setBodyPanelVisible(boolean visible) {
        if (bodyPanel != null) {
            // The body delegate takes a hidden flag, so the visibility value is inverted.
            bodyPanel.onHiddenChanged(!visible);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 41 triggers a full re-apply of parameters; other messages go only to the base
        // handler.
        switch (msg.what) {
            case 41:
                applyAllParams();
                break;
        }
    }


    /**
     * Maps the four type buttons to ids 1–4 and anything else to 0; it must stay the inverse of
     * viewIdFromId.
     */
    private int idFromViewId(int type) {
        switch (type) {
            case R.id.a13:
                return 1;
            case R.id.a0i:
                return 2;
            case R.id.a0f:
                return 3;
            case R.id.a0o:
                return 4;
        }
        return 0;
    }

    /**
     * Unknown ids fall back to button a13, so the panel never starts with no type checked.
     */
    private int viewIdFromId(int id) {
        switch (id) {
            case 1:
                return R.id.a13;
            case 2:
                return R.id.a0i;
            case 3:
                return R.id.a0f;
            case 4:
                return R.id.a0o;
        }
        return R.id.a13;
    }

}
