/*
 * Shows audio entries in a swipe list and starts their preview, download and recording. The row
 * kind depends on the view mode: an audio row with cover, titles, a play or progress icon and
 * action buttons; a media tile in mode 6; or one hint row when mode 6 has no items. Tapping an
 * audio row selects it, opens its right view through the attached SwipeListView, and then either
 * hands the entry back to the AudioPlayer singleton if it is the current audio, or releases the
 * player and downloads the entry, showing progress until playback. The buttons pass the entry to
 * RecordMaterialDownloadManager for recording, to the cut-music screen or to a collection page.
 * setListView must be called before audio rows are bound, because binding and clicks use the list
 * view in most modes.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.TimeUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.core.widget.CircleProgress;
import com.zaltatro.fanxing.shortvideo.download.AudioListener;
import com.zaltatro.fanxing.shortvideo.download.NoOpAudioListener;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.song.helper.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmusic.CutMusicFragment;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.List;

public class AudioAdapter extends BaseListAdapter<AudioEntity> {
    /**
     * Used to inflate audio rows, read strings, convert dp sizes and host downloads and
     * navigation; its isFinishing state gates playback after a download.
     */
    private Activity activity;
    /**
     * When this is 2, the sing-high badge is hidden on every audio row.
     */
    private int sourceType;
    /**
     * All downloads, recording starts and error toasts or dialogs go through this manager.
     */
    private RecordMaterialDownloadManager downloadManager;
    /**
     * Attached only to the hint row; audio rows get their own click listeners in bindItem.
     */
    private ItemClickListener itemClickListener;
    /**
     * Needed to open and close row right views, to find rows by tag and to forward clicks in mode
     * 8.
     */
    private SwipeListView listView;

    /**
     * Page 0 shows the collect icon and opens the collection page; page 1 sends the collect tap to
     * the cut-music screen after a download; it also picks the replace button label.
     */
    private int pageType;

    // Selected item position, kept separately for view modes 1 to 4
    private int localPosition = -1;

    private int searchPosition = -1;

    /**
     * While this stays -1 in mode 3, getView keeps auto-opening same-style rows.
     */
    private int sameStylePosition = -1;

    private int mode4Position = -1;

    /**
     * Starts at 3. Modes 1 to 4 keep a selection, 5 and 8 show one action button instead of the
     * swipe container, and 6 switches to media tiles.
     */
    private int viewMode;

    /**
     * Set to false once the selected row in mode 3 is not same-style. Nothing in this class sets
     * it back to true.
     */
    private boolean autoScroll = true;

    /**
     * Default text of the hint row, shown while headerTextEnabled is true.
     */
    static String emptyMessage = "没有发现本地音频/视频\n本地媒体支持mp3/m4a/mp4/mov格式";

    /**
     * Permission notice that replaces the hint text when headerTextEnabled is false.
     */
    static String storagePermissionTip = "晨星乐园请求存储空间权限用于保存下载视频及缓存视频。\n请在【设置-应用-晨星乐园-权限】中开启存储空间权限，以正常使用晨星乐园功能";

    /**
     * The hint row stays hidden until updateHeader makes it visible.
     */
    private boolean headerVisible = false;
    private boolean headerTextEnabled = true;
    /**
     * Passed to each media holder and used as the cover of audio items.
     */
    private Uri defaultCoverUri;

    /**
     * Text highlighted in titles; set by the two search data methods and empty for plain lists.
     */
    private String keyword;

    /**
     * Left padding of the row content, 10dp.
     */
    private int horizontalPadding;

    /**
     * Right padding of the row content: 40dp by default, 106dp in mode 5 and 80dp in mode 8 to
     * make room for the action button. In modes 1 to 4 the selected row also adds the right view
     * width.
     */
    private int rightPadding;

    /**
     * Applied only when a hint row is first inflated, so later changes skip recycled hint rows.
     */
    private int minItemHeight;

    /**
     * Paddings are converted from dp once here, using the activity's display density.
     */
    public AudioAdapter(Activity activity, int pageType, RecordMaterialDownloadManager downloadManager) {
        this.activity = activity;
        this.pageType = pageType;
        this.viewMode = 3;
        this.downloadManager = downloadManager;
        this.horizontalPadding = DeviceUtils.dpToPx(activity, 10.0F);
        this.rightPadding = DeviceUtils.dpToPx(activity, 40.0F);
    }

    private int catalogFlag;

    /**
     * Only modes 5 and 8 change rightPadding, and nothing here restores it, so a later switch to
     * another mode keeps the wider value.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        if (viewMode == 5) {
            this.rightPadding = DeviceUtils.dpToPx(this.activity, 106.0F);
        } else if (viewMode == 8) {
            this.rightPadding = DeviceUtils.dpToPx(this.activity, 80.0F);
        }
    }

    /**
     * Redraws every row so the hint row picks up the new visibility and text.
     */
    public void updateHeader(boolean visible, boolean textEnabled) {
        this.headerVisible = visible;
        this.headerTextEnabled = textEnabled;
        notifyDataSetChanged();
    }

    /**
     * Set this before the first hint row is inflated; rows that already exist keep their old
     * minimum height.
     */
    public void setMinItemHeight(int height) {
        this.minItemHeight = height;
    }

    public int getViewMode() {
        return this.viewMode;
    }

    /**
     * The position is not used. In mode 6 every row is a media tile (0) when there are items, and
     * the single extra row is the hint (2) when the list is empty; all other modes use audio rows
     * (1).
     */
    public int getItemViewType(int position) {
        if (this.viewMode == 6) {
            return super.getCount() != 0 ? 0 : 2;
        }
        return 1;
    }

    /**
     * Together with getItemViewType, mode 6 with zero items reports one row, and that row is drawn
     * as the hint.
     */
    public int getCount() {
        int count = super.getCount();
        FxLogger.log("AudioAdapter", "getCount: " + count);
        // In view mode 6 an empty list still shows one hint row
        if ((count == 0) && (this.viewMode == 6))
            return count + 1;
        return count;
    }

    /**
     * Each branch reuses convertView only when its tag holds the matching holder type, so views
     * from another row kind, left over after a mode change, are inflated again.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            HeaderViewHolder headerHolder;
            if ((convertView != null) && (convertView.getTag() != null) && ((convertView.getTag() instanceof HeaderViewHolder))) {
                headerHolder = (HeaderViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sf, parent, false);
                int minHeight = this.minItemHeight;
                if (minHeight > 0) {
                    convertView.setMinimumHeight(minHeight);
                }
                headerHolder = new HeaderViewHolder(convertView);
                convertView.setTag(headerHolder);
            }
            // Set on every bind so that a newly set itemClickListener also reaches recycled hint
            // rows.
            convertView.setOnClickListener(this.itemClickListener);
            headerHolder.applyState(this.headerVisible, this.headerTextEnabled);
            return convertView;
        }
        if (viewType == 0) {
            MediaViewHolder mediaHolder;
            if ((convertView != null) && (convertView.getTag() != null) && ((convertView.getTag() instanceof MediaViewHolder))) {
                mediaHolder = (MediaViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sd, parent, false);
                mediaHolder = new MediaViewHolder(convertView, this.defaultCoverUri);
                convertView.setTag(mediaHolder);
            }
            if (mediaHolder != null) {
                mediaHolder.bind(position, ((AudioEntity) getItem(position)).mUgcMediaEntity);
            }
            return convertView;
        }

        AudioViewHolder audioHolder;
        if ((convertView != null) && (convertView.getTag() != null) && ((convertView.getTag() instanceof AudioViewHolder))) {
            audioHolder = (AudioViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.nc, null);
            audioHolder = new AudioViewHolder(convertView);
            convertView.setTag(audioHolder);
        }
        final AudioEntity audio = (AudioEntity) getItem(position);
        // A null entry returns the row unbound.
        if (audio == null) {
            return convertView;
        }
        bindItem(audioHolder, audio, position);

        // In mode 3, while auto-open is on and no row is selected, the first same-style row bound
        // is selected and opened. This is posted so it runs after the current layout pass. The
        // header count is added because list positions include headers: item 2 with one header
        // opens list row 3.
        if ((this.autoScroll) && (audio.isSameStyle()) && (this.viewMode == 3) && (this.sameStylePosition == -1)) {
            this.listView.post(new Runnable() {
                public void run() {
                    AudioAdapter.this.setSelectedPosition(position);
                    AudioAdapter.this.listView.openItem(position + AudioAdapter.this.listView.getHeaderViewsCount(), AudioAdapter.this.viewMode);
                }
            });
        }
        // Once the selected row is no longer same-style, auto-open stops for good.
        if ((this.viewMode == 3) && (this.sameStylePosition == position) && (!audio.isSameStyle()) && (this.autoScroll)) {
            this.autoScroll = false;
        }
        // Resource 0 clears the collect icon on pages other than 0.
        int collectIcon = 0;
        if (this.pageType == 0) {
            collectIcon = R.drawable.af6;
        }
        audioHolder.collectButton.setImageResource(collectIcon);

        // Page 0 picks one of two labels depending on whether the entry is same-style; every other
        // page uses a third label.
        audioHolder.replaceButton.setText(this.pageType == 0 ? (audio.isSameStyle() ? this.activity.getString(R.string.a_z) : this.activity.getString(R.string.aa8)) : this.activity.getString(R.string.a9e));

        return convertView;
    }

    /**
     * Swaps the play icon for the progress ring and keeps the value in the holder.
     */
    private void showProgress(AudioViewHolder holder, int progress) {
        holder.playIcon.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.animateTo(progress);
        holder.progress = progress;
    }

    /**
     * Restores the idle play icon and hides the ring; it does nothing for a null holder and leaves
     * holder.progress unchanged.
     */
    private void showPlayIcon(AudioViewHolder holder) {
        if (holder != null) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.a_g);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all four slots first, so at most one mode holds a selection; modes outside 1 to 4
     * leave every slot at -1.
     */
    private void setSelectedPosition(int position) {
        localPosition = -1;
        searchPosition = -1;
        sameStylePosition = -1;
        mode4Position = -1;
        if (viewMode == 1) {
            localPosition = position;
        } else if (viewMode == 2) {
            searchPosition = position;
        } else if (viewMode == 3) {
            sameStylePosition = position;
        } else if (viewMode == 4) {
            mode4Position = position;
        }
    }

    /**
     * Modes outside 1 to 4 return -1, so bindItem never treats a row as selected.
     */
    private int getSelectedPosition() {
        return viewMode == 1 ? localPosition :
                viewMode == 2 ? searchPosition :
                        viewMode == 3 ? sameStylePosition :
                                viewMode == 4 ? mode4Position : -1;
    }

    /**
     * Uses the hash first, then the filename hash; a null entity or one with neither gives an
     * empty string. The key is set as the row's view tag and is compared with the player's current
     * audio.
     */
    private String getEntityKey(AudioEntity audio) {
        if (audio != null) {
            if (!TextUtils.isEmpty(audio.hash)) {
                return audio.hash;
            }
            if (!TextUtils.isEmpty(audio.getFilenameHash())) {
                return audio.getFilenameHash();
            }
        }
        return "";
    }

    /**
     * Finds each visible entry's row by its key tag and the holder stored under R.id.anu, then
     * shows the idle icon. Runs before a new tap so the previously playing row does not keep its
     * playing icon.
     */
    private void resetVisibleIcons() {
        if (listView == null) {
            return;
        }
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            if (i < getCount()) {
                AudioEntity tempData = (AudioEntity) getItems().get(i);
                View view = listView.findViewWithTag(getEntityKey(tempData));
                if (view != null) {
                    Object tag = view.getTag(R.id.anu);
                    if (tag != null && tag instanceof AudioViewHolder) {
                        AudioViewHolder holder = (AudioViewHolder) tag;
                        if (holder != null) {
                            holder.playIcon.setVisibility(View.VISIBLE);
                            holder.playIcon.setImageResource(R.drawable.a_g);
                            holder.progressView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty entity key never matches, because both keys must be equal and non-empty. Only the
     * icon resource differs between the cases. Progress is reset to -1 so no ring state carries
     * over.
     */
    private void refreshPlayState(AudioViewHolder holder, AudioEntity entity) {
        AudioEntity currentAudio = AudioPlayer.getInstance().getCurrentAudio();
        String playingKey = getEntityKey(currentAudio);
        String entityKey = getEntityKey(entity);
        if (!TextUtils.isEmpty(entityKey)
                && TextUtils.equals(entityKey, playingKey)) {
            // currentAudio is non-null here, since a null entry would give an empty key that
            // cannot equal the non-empty entityKey.
            if (currentAudio.isPlaying) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.a_h);
                holder.progressView.setVisibility(View.GONE);
                holder.progress = -1;
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setImageResource(R.drawable.a_g);
                holder.progressView.setVisibility(View.GONE);
                holder.progress = -1;
            }
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.a_g);
            holder.progressView.setVisibility(View.GONE);
            holder.progress = -1;
        }
    }

    /**
     * Called on every audio-row bind. It sets padding by mode, tags the row, fills text and cover,
     * recreates the listeners for this holder, entry and position, then syncs the play icon.
     */
    private void bindItem(AudioViewHolder holder, final AudioEntity audio, final int position) {
        if (viewMode == 5) {
            holder.contentView.setPadding(horizontalPadding, 0, rightPadding, 0);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionContainer.setVisibility(View.GONE);
        } else if (viewMode == 8) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.contentView.setPadding(horizontalPadding, 0, rightPadding, 0);
            holder.actionContainer.setVisibility(View.GONE);
            TextView textView = holder.actionButton;
            holder.collectButton.setVisibility(View.GONE);
            holder.singHighBadge.setVisibility(View.GONE);
            textView.setText("确定");
            textView.setMinEms(4);
            textView.setMinHeight(DeviceUtils.dpToPx(activity, 30f));
            textView.setPadding(0, 0, 0, 0);
        } else {
            holder.actionButton.setVisibility(View.GONE);
            holder.actionContainer.setVisibility(View.VISIBLE);
            // The selected row is opened and its content is padded by the right view's width as
            // well, so the swiped-in buttons do not cover the text.
            if (getSelectedPosition() == position) {
                listView.openRightView(holder.root);
                holder.contentView.setPadding(horizontalPadding, 0, rightPadding + listView.getRightViewWidth(), 0);
            } else {
                listView.closeRightView(holder.root);
                holder.contentView.setPadding(horizontalPadding, 0, rightPadding, 0);
            }
        }

        // The holder is stored under a resource key and the entity key under the plain tag (set
        // below); resetVisibleIcons reads both.
        holder.root.setTag(R.id.anu, holder);

        String audioKey = getEntityKey(audio);

        // Type 3 entries use the song fields for title, subtitle and cover, while other types use
        // the audio fields. The subtitle joins name and duration with a space, as "Name 03:20",
        // and starts with a space when only the duration exists.
        boolean isSong = audio.audio_type == 3;
        String title = isSong ? audio.song_name : audio.audio_name;
        String subtitle = "";
        if (isSong) {
            if (!TextUtils.isEmpty(audio.nick_name)) {
                subtitle += audio.nick_name;
            }
            if (!TextUtils.isEmpty(audio.user_audio_duration)) {
                subtitle += " " + audio.user_audio_duration;
            }
        } else {
            if (!TextUtils.isEmpty(audio.author_name)) {
                subtitle += audio.author_name;
            }
            if (!TextUtils.isEmpty(audio.duration)) {
                subtitle += " " + audio.duration;
            }
        }
        String coverPath = null;
        if (isSong) {
            coverPath = audio.img;
        } else {
            coverPath = audio.cover;
        }
        holder.root.setTag(audioKey);

        // The cover path is cached in the image view's tag, so a recycled row bound to the same
        // cover is not reloaded.
        String tag = (String) holder.coverView.getTag();
        if (TextUtils.isEmpty(tag) || !tag.equals(coverPath)) {
            AppManager.getImageLoader().displayImage(coverPath, holder.coverView, R.drawable.zk);
            holder.coverView.setTag(coverPath);
        }

        // Only the first exact, case-sensitive match is coloured: a fixed amber colour in mode 8
        // and a theme colour otherwise.
        if (TextUtils.isEmpty(keyword)) {
            holder.titleText.setText(title);
        } else {
            SpannableString spannableString = new SpannableString(title);
            int start = title.indexOf(keyword);
            if (start != -1) {
                int highlightColor = viewMode == 8 ? Color.parseColor("#FFFFAA00") : ContextCompat.getColor(activity, R.color.qs);
                spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.titleText.setText(spannableString);
        }

        holder.artistText.setText(subtitle);

        // The key is read from the view's tag and matched case-insensitively against the hash or
        // filename hash of the listed entries; the tap is ignored if no entry matches.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = (String) v.getTag();
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                AudioEntity audioEntity = null;
                for (AudioEntity entity: getItems()) {
                    if (key.equalsIgnoreCase(entity.hash) || key.equalsIgnoreCase(entity.getFilenameHash())) {
                        audioEntity = entity;
                        break;
                    }
                }
                if (audioEntity == null) {
                    return;
                }
                resetVisibleIcons();
                // Mode 5 rows never take a selection or open their right view.
                if (viewMode != 5) {
                    setSelectedPosition(position);
                    listView.openItem(position + listView.getHeaderViewsCount(), viewMode);
                }
                // If this entry is already the player's current audio, it is handed back with
                // false instead of being downloaded again, and play or pause is logged from its
                // isPlaying state. Otherwise the player is released and a download starts; its
                // listener shows the ring from 0, updates it on progress and acts on the result
                // code.
                AudioEntity currentAudio = AudioPlayer.getInstance().getCurrentAudio();
                if (getEntityKey(currentAudio).equals(getEntityKey(audio))) {
                    AudioPlayer.getInstance().switchTo(currentAudio, false);
                    refreshPlayState(holder, audio);
                    EventLogger.logEvent(currentAudio.isPlaying ? "dk_audio_tab_music_play" : "dk_audio_tab_music_pause", String.valueOf(viewMode));
                } else {
                    AudioPlayer.getInstance().release();
                    downloadManager.startDownload(audioEntity, new AudioListener() {
                        @Override
                        public void onClear() {
                            showProgress(holder, 0);
                        }

                        @Override
                        public void onProgress(int progress) {
                            showProgress(holder, progress);
                        }

                        @Override
                        public void onAudioChanged(AudioEntity entity, int code, int error) {
                            // Code 1 means the download is ready, so playback starts unless the
                            // activity is finishing. Code 4 only restores the icon. Any other code
                            // also shows an error toast.
                            if (code == 1) {
                                // The finishing check keeps playback from starting once the screen
                                // is closing.
                                if (!activity.isFinishing()) {
                                    AudioPlayer.getInstance().switchTo(audio, true);
                                    boolean isPlaying = audio.isPlaying;
                                    refreshPlayState(holder, audio);
                                    EventLogger.onEvent(isPlaying ? "dk_audio_tab_music_play" : "dk_audio_tab_music_pause");
                                }
                            } else if (code == 4) {
                                showPlayIcon(holder);
                            } else {
                                showPlayIcon(holder);
                                if (downloadManager != null) {
                                    downloadManager.showErrorToast(activity, code, error);
                                }
                            }
                        }
                    });
                }
            }
        });

        // Limited to one tap per second by ActionThrottle. Marks the entry as a replacement,
        // downloads it for the topic, then starts recording on code 1 or shows an error dialog on
        // any other code.
        holder.replaceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActionThrottle.tryAcquire1s()) {
                    audio.fromReplaceAudio = true;
                    downloadManager.downloadForTopic(activity, audio, new NoOpAudioListener() {
                        @Override
                        public void onClear() {
                            showPlayIcon(holder);
                        }

                        @Override
                        public void onAudioChanged(AudioEntity audio, int code, int error) {
                            if (code == 1) {
                                if (downloadManager != null) {
                                    downloadManager.startRecord(activity, audio);
                                }
                            } else {
                                if (downloadManager != null) {
                                    downloadManager.showErrorDialog(activity, code, error, null);
                                }
                            }
                        }
                    });
                    if (pageType == 0) {
                        if (!audio.isSameStyle()) {
                            EventLogger.logEvent("dk_audio_tab_music_record", String.valueOf(viewMode));
                        }
                    }
                    if (viewMode == 2) {
                        EventLogger.onEvent("dk_audio_tab_search_used");
                    }
                }
            }
        });

        // In mode 8 the tap goes to the list's item click listener as if the row was chosen. In
        // other modes it runs the same download-then-record flow as the replace button, but with
        // fromReplaceAudio set to false.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActionThrottle.tryAcquire1s()) {
                    if (viewMode == 8) {
                        AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
                        if (listener != null) {
                            listener.onItemClick(listView, v, position, getItemId(position));
                        }
                    } else {
                        audio.fromReplaceAudio = false;
                        downloadManager.downloadForTopic(activity, audio, new NoOpAudioListener() {
                            @Override
                            public void onClear() {
                                showPlayIcon(holder);
                            }

                            @Override
                            public void onAudioChanged(AudioEntity audio, int code, int error) {
                                if (code == 1) {
                                    if (downloadManager != null) {
                                        downloadManager.startRecord(activity, audio);
                                    }
                                } else {
                                    if (downloadManager != null) {
                                        downloadManager.showErrorDialog(activity, code, error, null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // Page 0 opens the collection page; page 1 downloads the entry and then opens the
        // cut-music screen with the manager's video duration; other page types ignore the tap.
        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActionThrottle.tryAcquire1s()) {
                    if (pageType == 0) {
                        PageNavigator.openAudioCollection(activity, audio, 1);
                    } else if (pageType == 1) {
                        downloadManager.downloadForTopic(activity, audio, new NoOpAudioListener() {
                            @Override
                            public void onClear() {
                                showPlayIcon(holder);
                            }

                            @Override
                            public void onAudioChanged(AudioEntity audio, int code, int error) {
                                if (code == 1) {
                                    CutMusicFragment.start(activity, audio, downloadManager.getVideoDuration());
                                } else {
                                    if (downloadManager != null) {
                                        downloadManager.showErrorDialog(activity, code, error, null);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        // The badge follows isSingHigh except for source type 2 or mode 8, where it is always
        // hidden.
        if (holder.singHighBadge != null) {
            if (sourceType == 2 || viewMode == 8) {
                holder.singHighBadge.setVisibility(View.GONE);
            } else {
                holder.singHighBadge.setVisibility(audio.isSingHigh() ? View.VISIBLE : View.GONE);
            }
        }

        // Run last so that a recycled row shows the player's current state for this entry.
        refreshPlayState(holder, audio);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * The mark of the catalog whose songs are listed (AudioCatalog.flag).
     */
    public void setCatalogFlag(int catalogFlag) {
        this.catalogFlag = catalogFlag;
    }

    public void setListView(SwipeListView listView) {
        this.listView = listView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The keyword is stored before the list is replaced, so rows bound from the new data highlight
     * it.
     */
    public void setSearchData(String keyword, List<AudioEntity> list) {
        this.keyword = keyword;
        setData(list);
    }

    /**
     * Updates the keyword and appends rows; rows already shown keep their old highlight until they
     * are bound again.
     */
    public void appendSearchData(String keyword, List<AudioEntity> list) {
        this.keyword = keyword;
        addData(list);
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Holds the views of one audio row. progress is -1 when no download ring is active.
     */
    public static class AudioViewHolder {

        public int progress;
        View root;
        public ImageView coverView;
        public ImageView playIcon;
        public CircleProgress progressView;
        public TextView titleText;
        public TextView artistText;
        public TextView replaceButton;
        public ImageView collectButton;
        public View contentView;
        public View singHighBadge;
        public TextView actionButton;
        public View actionContainer;

        public AudioViewHolder(View convertView) {
            this.root = convertView.findViewById(R.id.anu);
            this.coverView = (ImageView) convertView.findViewById(R.id.anw);
            this.playIcon = (ImageView) convertView.findViewById(R.id.anx);
            this.progressView = (CircleProgress) convertView.findViewById(R.id.any);
            this.titleText = (TextView) convertView.findViewById(R.id.ao0);
            this.artistText = (TextView) convertView.findViewById(R.id.ao2);
            this.replaceButton = (TextView) convertView.findViewById(R.id.ao4);
            this.collectButton = (ImageView) convertView.findViewById(R.id.ao5);
            this.contentView = convertView.findViewById(R.id.anz);
            this.singHighBadge = convertView.findViewById(R.id.ao1);
            this.actionButton = (TextView) convertView.findViewById(R.id.mu);
            this.actionContainer = convertView.findViewById(R.id.ao3);
        }

    }

    /**
     * Holds the hint row shown in mode 6 when there are no items; its text starts as the
     * empty-list message.
     */
    private static class HeaderViewHolder {
        View root;
        View bannerView;
        TextView textView;

        public HeaderViewHolder(View headerView) {
            this.root = headerView;
            this.bannerView = headerView.findViewById(R.id.e5);
            this.textView = (TextView) headerView.findViewById(R.id.e6);
            this.textView.setText(emptyMessage);
        }

        /**
         * Hides the whole row when visible is false and chooses between the empty-list text and
         * the permission notice.
         */
        public void applyState(boolean visible, boolean textEnabled) {
            this.root.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.textView.setText(textEnabled ? emptyMessage : storagePermissionTip);
        }
    }

    /**
     * Holds one media tile. maxDurationMs is one hour; for longer items formatDuration is called
     * with true, so 4,000,000 ms passes true and 3,000,000 ms passes false.
     */
    static class MediaViewHolder {
        public static int maxDurationMs = 3600000;

        View root;

        Uri audioUri;

        TextView durationText;

        SVFrescoImageView coverImage;

        TextView titleText;

        View audioIcon;

        float cornerRadius;

        public MediaViewHolder(View view, Uri uri) {
            this.root = view;
            this.audioUri = uri;
            this.coverImage = (SVFrescoImageView) view.findViewById(R.id.a20);
            this.durationText = (TextView) view.findViewById(R.id.a1r);
            this.titleText = (TextView) view.findViewById(R.id.a55);
            this.audioIcon = view.findViewById(R.id.a58);
            this.cornerRadius = DeviceUtils.dpToPx(view.getContext(), 4f);
        }

        /**
         * Audio items show the audio icon and their name and use the shared audio cover; other
         * items leave the title blank and load their own cover. Every cover is rounded with a 4dp
         * corner radius.
         */
        public void bind(int position, SvUgcMediaEntity mediaEntity) {
            boolean isAudio = mediaEntity.isAudio();
            this.audioIcon.setVisibility(isAudio ? View.VISIBLE : View.GONE);
            this.titleText.setText(isAudio ? mediaEntity.mName : "");
            this.durationText.setText(TimeUtils.formatDuration(mediaEntity.mDuration, mediaEntity.mDuration > maxDurationMs));
            Uri uri = mediaEntity.getCoverUri();
            if (mediaEntity.isAudio()) {
                uri = audioUri;
            }
            DraweeImageHelper.with(coverImage).load(uri).placeholder(R.color.sb).roundingParams(RoundingParams.fromCornersRadius(cornerRadius)).show();
        }
    }

    public interface ItemClickListener extends View.OnClickListener {
    }
}
