/*
 * Clip picker that lets the user choose a range by dragging across lyric rows. setupContent loads
 * the lyric file on an IO thread with RxJava and, back on the main thread, either builds the row
 * adapter, prepares the audio and maps the entity's saved start and end to rows, or hides the
 * panel and asks the host to retry. A one-shot layout listener applies that initial row range once
 * it is known. Drag callbacks turn the selected rows into millisecond bounds, update the length
 * label and forward the clip to the base and the ClipListener. confirmSelection enforces a minimum
 * length before the base copies the range, and timeLimit arrives separately through
 * onEventMainThread.
 */
package com.zaltatro.shortvideoapp.module.cutmusic;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmusic.event.TimeLimitEvent;
import com.zaltatro.shortvideoapp.widget.lyric.ChooseLyricListView;
import com.zaltatro.shortvideoapp.widget.lyric.SvLyricAdapter;
import com.zaltatro.shortvideoapp.widget.lyric.SvLyricItemEntity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LyricCutMusicDelegate extends CutMusicDelegate {

    private SvLyricAdapter lyricAdapter;
    /**
     * Instance obtained from getInstance and released in onDestroy.
     */
    private LyricManager lyricManager = LyricManager.getInstance();
    private ChooseLyricListView lyricListView;
    private TextView selectedLengthTv;
    /** 加载歌词的订阅 */
    private Subscription subscription;

    /** 当前拖动的开始下标 */
    int firstItemPosition;

    /** 当前拖动的结束下标 */
    int lastItemPosition;

    /**
     * Rows picked by scrollToTime for the first highlight; endRow -1 means they are not computed
     * yet.
     */
    private int startRow;
    private int endRow;

    /**
     * Null until a TimeLimitEvent arrives; it then supplies the default window and the minimum
     * length.
     */
    private SvRecordTimeLimit timeLimit;

    public LyricCutMusicDelegate(Activity activity, RecordSession session) {
        super(activity, session);
    }

    public LyricCutMusicDelegate(Activity activity, AudioEntity data, int mode) {
        super(activity, data, mode);
    }


    @Override
    protected void inflateContent(View root) {
            // The stub is inflated on first use; without it the panel already in the layout is
            // reused.
            ViewStub stub = (ViewStub) root.findViewById(R.id.a25);
            if (stub != null) {
                container = stub.inflate();
            } else {
                container = root.findViewById(R.id.a22);
            }
            container.setVisibility(View.VISIBLE);

        View child = container;

        lyricListView = (ChooseLyricListView) child.findViewById(R.id.sp);
        // The list stays hidden until lyrics have loaded.
        lyricListView.setShow(false);
        selectedLengthTv = (TextView) child.findViewById(R.id.hb);
        lyricListView.setChooseCallBack(new ChooseLyricListView.ChooseCallback() {
            @Override
            public void onRangeChanged(int first, int last) {
                // Each drag change updates the highlight and the clip bounds.
                onLyricChosen(first, last);
            }

            @Override
            public void onItemDrawn(View view, int position) {
                if (view != null) {
                    // Row views carry their holder as a tag so the adapter can restyle a row as it
                    // is drawn.
                    SvLyricAdapter.LyricViewHolder viewHolder = ((SvLyricAdapter.LyricViewHolder) view.getTag(R.id.a8a));
                    if (lyricAdapter != null) {
                        lyricAdapter.updateHighlight(position, viewHolder);
                    }
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            // Stops a pending load so onLyricLoaded cannot touch the views after teardown.
            subscription.unsubscribe();
        }
        if (lyricManager != null) {
            // Releases the manager this delegate loaded lyrics through.
            lyricManager.release();
        }
        endRow = -1;
        endRow = -1;
    }

    @Override
    protected void setupContent() {
        // Resetting to -1 keeps the layout listener below waiting until scrollToTime has computed
        // the rows.
        endRow = -1;
        endRow = -1;
        final ViewTreeObserver observer = lyricListView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layouts before the rows are known pass through; the first one after applies the
                // range and removes the listener, so it runs once.
                if (endRow > 0 && startRow >= 0) {
                    lyricListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    lyricAdapter.setHighlightStart(startRow);
                    lyricAdapter.setHighlightEnd(endRow);
                    lyricAdapter.notifyDataSetInvalidated();
                    lyricListView.setSelection(startRow);
                    lyricListView.setSelectionRange(startRow, endRow);
                    lyricListView.invalidate();
                }
            }
        });

        subscription = Observable.create(new Observable.OnSubscribe<LyricData>() {
            @Override
            public void call(Subscriber<? super LyricData> subscriber) {
                // Runs on an IO thread; a null load result is passed on as null lyric data and
                // handled as a failure.
                LyricLoadResult lyricLoadResult = lyricManager.loadLyric(data.lyricPath);
                subscriber.onNext(lyricLoadResult == null ? null : lyricLoadResult.lyricData);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricData>() {
                    @Override
                    public void call(LyricData lyricData) {
                        // Delivered on the main thread, so the views can be updated directly.
                        onLyricLoaded(lyricData);
                    }
                }, new SimpleErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // The base error action runs first, then the panel falls back as it does
                        // for empty lyrics.
                        super.call(throwable);
                        onLyricError();
                    }
                });
    }

    private void onLyricLoaded(LyricData lyricData) {
        // Fewer than two rows counts as unusable, just like a failed load.
        if (lyricData == null || lyricData.getRows() == null
                || lyricData.getRows().length < 2) {
            container.setVisibility(View.GONE);

            notifyRetry();


        } else {
            lyricListView.setShow(true);
            // Prepares the player with the entity's audio path, so onPrepared follows once the
            // audio is ready.
            loadLyricFile(data);
            this.lyricAdapter = new SvLyricAdapter();
            // Partial clips build rows only within mPartStart to mPartEnd; both variants shift row
            // times by lyricAdjustMs.
            List<SvLyricItemEntity> entities =  data.is_part
                    ? SvLyricItemEntity.build(lyricData, data.lyricAdjustMs, data.mPartStart, data.mPartEnd)
                    : SvLyricItemEntity.build(lyricData, data.lyricAdjustMs);
            lyricAdapter.setData(entities);
            lyricListView.setAdapter(lyricAdapter);
            // Runs after setAdapter so that scrollToTime sees the new rows.
            scrollToTime(data.start,data.end);
        }

    }

    private void onLyricError() {
        lyricListView.setShow(false);
        container.setVisibility(View.GONE);
        notifyRetry();
    }

    private void loadLyricFile(AudioEntity data) {
        if (data == null) return;
        try {
            // An IOException is only printed; nothing else reports it.
            prepareSource(this.data.path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onLyricChosen(int firstItemPosition, int lastItemPosition) {
        // Repeated callbacks with the same pair are ignored.
        if (this.firstItemPosition != firstItemPosition || this.lastItemPosition != lastItemPosition) {
            this.firstItemPosition = firstItemPosition;
            this.lastItemPosition = lastItemPosition;
            FxLogger.log("SvCutMusicWithLyricDelegate", "onLyricChose(): firstItemPosition = " + firstItemPosition + ", lastItemPosition = " + lastItemPosition);
            // Positions past the adapter's row count are ignored.
            if (lyricAdapter != null && firstItemPosition < lyricAdapter.getCount()
                    && lastItemPosition < lyricAdapter.getCount()) {
                lyricAdapter.setHighlightStart(firstItemPosition);
                lyricAdapter.setHighlightEnd(lastItemPosition);
                long startTime = lyricAdapter.getHighlightStartMs();
                long endTime = lyricAdapter.getHighlightEndMs();
                long durationTime = endTime - startTime;
                // For example, a highlight from 12000 to 27500 ms gives 15500 ms and the label
                // "已选择15.5秒".
                String text = String.format(Locale.getDefault(), "已选择%.1f秒", durationTime / 1000f);
                selectedLengthTv.setText(text);
                int scrollState = lyricListView.getScrollState();
                // Idle is forwarded as idle; touch scroll and fling are both forwarded as touch
                // scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    onClipChanged(startTime, endTime, durationTime, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    onClipChanged(startTime, endTime, durationTime, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
            }
        }
    }

    private void scrollToTime(long start, long end) {
        // An empty or inverted range is widened to 15000 ms, or to the time limit's maximum when
        // one is set; e.g. start 3000 and end 0 become 3000 to 18000.
        if (end <= start){
            long duration=15000;
            if (timeLimit!=null){
                duration= timeLimit.getMaxMs();
            }
            end=start+duration;
        }


        // No adapter means there are no rows to map, so startRow and endRow stay unchanged.
        if (lyricAdapter == null) return;
        final String TAG = "SvCutMusicWithLyricDelegate";
        FxLogger.log(TAG, "transToPosition: start=" + start + ",end=" + end);
        List<SvLyricItemEntity> datas = lyricAdapter.getItems();
        int startPosition = -1;
        int endPosition = -1;
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            SvLyricItemEntity start_lyric = datas.get(i);
            SvLyricItemEntity end_lyric = null;
            if (i + 1 < count) {
                end_lyric = datas.get(i + 1);
            }
            // A time inside a row picks that row; a time in the gap between row i's end and row
            // i+1's end picks i+1, e.g. rows ending at 4000 and 8000 with start 4500 select the
            // second row.
            if (start_lyric.mRowStartMs <= start && start_lyric.mRowEndMs >= start) {
                FxLogger.log(TAG, "transToPosition: find start row index = " + i);
                startPosition = i;
            } else if (end_lyric != null && end_lyric.mRowEndMs > start && start_lyric.mRowEndMs < start) {
                FxLogger.log(TAG, "transToPosition: find start row index = " + i);
                startPosition = i + 1;
            }
            if (start_lyric.mRowStartMs <= end && start_lyric.mRowEndMs >= end) {
                FxLogger.log(TAG, "transToPosition: find end row index = " + i);
                endPosition = i;
            } else if (end_lyric != null && end_lyric.mRowEndMs > end && start_lyric.mRowEndMs < end) {
                FxLogger.log(TAG, "transToPosition: find end row index = " + i);
                endPosition = i + 1;
            }
            // The loop stops early once both indices are above zero; otherwise later rows may
            // still overwrite them.
            if (startPosition > 0 && endPosition > 0) {
                break;
            }
        }
        startRow = startPosition;
        endRow = endPosition;
        // An unmatched start falls back to row 0, and an unmatched end to four rows after the
        // start, e.g. start 2 and no end gives rows 2 to 6.
        if (startRow == -1) {
            startRow = 0;
        }
        if (endRow == -1) {
            endRow = startRow + 4;
        }
    }

    @Override
    public void onClipChanged(long start, long end, long duration, int scrollStateChange) {
        super.onClipChanged(start, end, duration, scrollStateChange);
        FxLogger.log("SvCutMusicWithLyricDelegate", "onClipped(): start = " + start + ", end = " + end + ", duration = " + duration + ", state = " + scrollStateChange);
        if (getUgcCallback() != null) {
            getUgcCallback().onClipChanged(start, end, duration, scrollStateChange);
        }
    }

    @Override
    protected void onPlaybackChanged() {
        if (lyricListView != null) {
            lyricListView.setPlaying(isPlaying());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        seekToStart();

        // For whole tracks the last row is stretched to the media's full duration so it can be
        // selected to the end.
        if (lyricAdapter != null && !data.is_part) {
            //到结尾
            lyricAdapter.setLastRowEndMs(getDuration());
        }

        // Playback starts only if the panel is showing, because of the base override.
        startPlayback();
    }

    @Override
    protected void confirmSelection() {
        // Despite its name, this holds the selected length in ms.
        long startMsec = endPosition - startPosition;
        if (mode == 4) {
            long minDurationMs = getMinDurationMs();
            if (startMsec < minDurationMs) {
                // The minimum is rounded up to whole seconds for the message, e.g. 12300 ms shows
                // "至少选择13.0秒".
                ToastUtils2.showToast(getActivity(), String.format(Locale.getDefault(), "至少选择%.1f秒", Math.ceil(minDurationMs * 1f / 1000f)), Toast.LENGTH_SHORT);
                return;
            }
        } else {
            if (timeLimit != null) {
                if (startMsec < timeLimit.getMinMs()) {
                    ToastUtils2.showToast(getActivity(), String.format(Locale.getDefault(), "至少选择%d秒", timeLimit.getMin()), Toast.LENGTH_SHORT);
                    return;
                }
            } else {
                // With no time limit received, five seconds is the fixed minimum.
                if (startMsec < 1000 * 5) {
                    ToastUtils2.showToast(getActivity(), "至少选择5秒", Toast.LENGTH_SHORT);
                    return;
                }
            }
        }
        super.confirmSelection();
    }

    @Override
    public boolean isLyricMode() {
        return true;
    }

    public void onEventMainThread(TimeLimitEvent event) {
        // A null event leaves the current limit in place.
        if (event == null) return;
        timeLimit = event.timeLimit;
    }
}
