/*
 * Presents the co-star waiting list as a two-column grid and turns its button taps into recorder
 * launches. The constructor creates the adapter with this panel as its listener, and attachView
 * inflates the stub and hands the adapter the video list, so attachView must run before anything
 * is shown. Replace and join each work on a JSON deep copy of the shared data, which leaves the
 * list the adapter shows unchanged, and each logs an event keyed by the parent video id. onDestroy
 * releases the record helper.
 */
package com.zaltatro.shortvideoapp.module.multishow.costar;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FixedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

/**
 * 双人演唱待合拍列表页/全民K歌待合拍页面
 */
public class CostarListPanel extends BasePresenter implements CostarListAdapter.ItemActionListener {
    private RecyclerView recyclerView;
    //拍摄逻辑处理
    private RecordEntranceHelper authHelper;
    private CostarListAdapter adapter;

    private SVMultiShowData data;

    public CostarListPanel(Activity activity, SVMultiShowData data) {
        super(activity);
        this.data = data;

        adapter = new CostarListAdapter();
        adapter.setItemClickListener(this);
        authHelper = new RecordEntranceHelper(activity);
    }

    @Override
    public void attachView(View view) {
        ViewStub vs = view.findViewById(R.id.ab6);
        // The inflated stub content becomes rootView and is what the base class receives as the
        // attached view.
        rootView = vs.inflate();

        super.attachView(rootView);
        // The grid is looked up from the outer view, which contains the stub's content once
        // inflated.
        recyclerView = view.findViewById(R.id.b1r);
        recyclerView.setLayoutManager(new FixedGridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);

        adapter.setData(data.videos);
    }

    @Override
    public void onReplaceRequested(int position) {
        SVMultiShowData data = SVMultiShowData.from(this.data);
        // position comes from the adapter and indexes the copied list directly; a null list yields
        // null, which skips the mode change.
        SVMultiShowVideoEntity videoEntity = data.getMultiShowVideoAt(position);

        if (videoEntity != null) {
            // The chosen entry switches to preview mode, and replace_flag set to 1 travels with
            // the copy into openRecordWithParams.
            videoEntity.mode = 2; // 预览模式
        }
        data.replace_flag = 1;

        if (authHelper != null) {
            authHelper.openRecordWithParams(0, null, null, data, 0);
        }

        EventLogger.logEvent("dk_costar_record_replace", "" + this.data.parent_video_id);
    }

    @Override
    public void onJoinRequested(SVMultiShowVideoEntity videoEntity) {
        SVMultiShowData data = SVMultiShowData.from(this.data);

        // The passed entity is discarded for a fresh preview-mode entry that carries the logged-in
        // user's nickname and id.
        videoEntity = SVMultiShowVideoEntity.from(2);
        data.addMultiShowVideo(videoEntity);
        // Set after appending, so the index equals the new size: joining three videos gives 4.
        videoEntity.video_index = data.getMultiShowVideoSize();
        if (authHelper != null) {
            authHelper.openRecordWithParams(0, null, null, data, 0);
        }

        EventLogger.logEvent("dk_costar_record_join", "" + this.data.parent_video_id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authHelper != null) {
            authHelper.release();
        }
    }

    /**
     * Plain cell taps do nothing; only the two button callbacks act.
     */
    @Override
    public void onItemClick(View v, int position) {

    }
}
