/*
 * Reverb panel that fills a horizontal list from the controller's reverb entities. When selected,
 * it wires item clicks to callback.setReverbType. It registers as the controller's listener after
 * its views are bound. On its first selection only, it pushes the adapter's selected reverb when
 * the controller holds no effect params yet.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.CollectionUtils;
import com.zaltatro.fanxing.shortvideo.widget.SvHorizontalListView;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.effect.sound.adapter.SvSoundReverbAdapter;
import com.zaltatro.shortvideoapp.module.effect.sound.control.SoundEffectContract;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundReverbEntity;

/**
 * 混响排布
 */
public class ReverbDelegate extends AbstractSoundDelegate implements SoundEffectContract.SoundEffectListener {

    private SvHorizontalListView reverbList;
    private TextView hintText;

    private SvSoundReverbAdapter adapter;
    private boolean firstTime = true;

    public ReverbDelegate(Activity activity, SoundEffectContract.SoundEffectController callback) {
        super(activity, callback);
    }

    @Override
    public void onViewCreated(View root) {
        super.onViewCreated(root);
        // rootView is set here so that AbstractSoundDelegate.setSelected can show or hide this
        // panel.
        rootView = root.findViewById(R.id.zj);
        bindReverbViews(root);
        callback.attachCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // The list is rewired on every selection. The long-click and action listeners are set
            // to null, so only item clicks act while this panel is shown.
            applyReverbList();
            hintText.setText("混响设置后将应用于整段视频");
        }
    }

    private void bindReverbViews(View root) {
        reverbList = (SvHorizontalListView) root.findViewById(R.id.ape);
        hintText = (TextView) root.findViewById(R.id.b43);

        adapter = new SvSoundReverbAdapter();
        // The adapter gets its data here but is attached to the list only in applyReverbList.
        adapter.setData(callback.getReverbEntities());
    }

    private void applyReverbList() {
        reverbList.setDividerWidth(DeviceUtils.dpToPx(getContext(), 18.5f));
        reverbList.setAdapter(adapter);
        reverbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes adapter.getItems directly, so the highlighted item and the
                // reverb type sent come from the same entry.
                SvSoundReverbEntity entity = adapter.getItems().get(position);
                adapter.selectItem(position);
                callback.setReverbType(entity.mEffectType, true);

            }
        });
        reverbList.setOnItemLongClickListener(null);
        reverbList.setActionListener(null);

        // 首次展示时应用当前选中的混响
        if (firstTime && CollectionUtils.isEmpty(callback.getEffectParams())) {
            // This passes false, while the click handler passes true.
            callback.setReverbType(adapter.getSelectedEntity().mEffectType, false);
        }
        // The flag is cleared on every call, so the initial default is attempted only on the first
        // selection, even if params already existed then.
        firstTime = false;
    }

    @Override
    protected TextView findTitleView(View root) {
        return (TextView) root.findViewById(R.id.a4x);
    }

    @Override
    public int getItemId() {
        // Id 3 is what a click on this panel's title hands to callback.selectItem.
        return 3;
    }
}
