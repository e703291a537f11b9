/*
 * Lists audio catalogs as icon-and-name rows. Tapping a row releases the AudioPlayer singleton and
 * opens a screen for that catalog, passing on the audio mode, record duration and filter given to
 * the constructor. Catalogs with flag 1 open the singer catalogs screen, and all others open the
 * catalog detail screen with the catalog id and flag. Both use request code 1001, so results
 * return to the hosting activity.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioCatalogDetailActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsActivity;
import com.zaltatro.shortvideo.common.base.AppManager;

public class AudioCatalogAdapter extends BaseListAdapter<AudioCatalog> {

    private Activity activity;

    private int audioFilter;

    private int recordDuration;

    private int audioMode;

    /**
     * These three values are not read here; they are forwarded unchanged as intent extras on each
     * tap.
     */
    public AudioCatalogAdapter(Activity activity, int mode, int duration, int filter) {
        this.activity = activity;
        audioMode = mode;
        audioFilter = filter;
        recordDuration = duration;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogViewHolder viewHolder = null;
        // The holder is created only when a row is first inflated; a recycled row is assumed to
        // carry a CatalogViewHolder tag.
        if (convertView == null) {
            viewHolder = new CatalogViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.n_,
                    null);
            viewHolder.iconView = (ImageView) convertView
                    .findViewById(R.id.ani);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.anj);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CatalogViewHolder) convertView.getTag();
        }
        final AudioCatalog catalog = getItem(position);
        if (catalog == null) {
            return convertView;
        }
        AppManager.getImageLoader().displayImage(catalog.ico,
                viewHolder.iconView,
                R.drawable.aa_);
        viewHolder.nameText.setText(catalog.name);
        // A new listener is set on each bind so that it captures the catalog now shown in this
        // recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops any preview before leaving, so audio does not keep playing under the next
                // screen.
                AudioPlayer.getInstance().release();
                if (catalog.flag == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("title", catalog.name);
                    intent.setClass(activity, SingerCatalogsActivity.class);
                    intent.putExtra("audio_mode", audioMode);
                    intent.putExtra("cur_record_duration", recordDuration);
                    intent.putExtra("audio_filter", audioFilter);
                    activity.startActivityForResult(intent, 1001);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("title", catalog.name);
                    intent.putExtra("catalog_id", catalog.id);
                    intent.putExtra("flag", catalog.flag);
                    intent.putExtra("audio_mode", audioMode);
                    intent.putExtra("cur_record_duration", recordDuration);
                    intent.putExtra("audio_filter", audioFilter);
                    intent.setClass(activity, AudioCatalogDetailActivity.class);
                    activity.startActivityForResult(intent, 1001);

                }
                EventLogger.onEvent("dk_audio_tab_music_classify");
            }
        });
        return convertView;
    }

    static class CatalogViewHolder {
        ImageView iconView;
        TextView nameText;
    }
}
