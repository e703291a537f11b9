/*
 * Drives the sound-effect editing screen: it loads the record session for source 5, plays its
 * merged video through the attached player view, and records timed voice effects and a reverb
 * choice into that session. attachView must run after construction, because it binds the player
 * listeners and feeds the player from the session that restoreState loaded. addEffect opens a
 * voice effect with equal start and end times, and the 60 ms progress timer stretches it while
 * playback runs. releaseEffectItem or playback completion closes it and stores it as a node. In
 * normal playback, startEffects schedules one handler message per stored node, and pausing or
 * seeking cancels or reschedules them.
 */
package com.zaltatro.shortvideoapp.module.effect.sound.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.SeekBar;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.handler.WeakHandler;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.CollectionUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.SvEditPlayView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.record.entity.AudioDJEntity;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SoundEffectHelper;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundEffectEntity;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundReverbEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Controller of the sound effect, this include the entities, ect.
 */
public class SvSoundEffectController implements FrameEditorView.ProgressListener, SoundEffectContract.SoundEffectController {

	/**
	 * Voice effects offered for adding; built once in the constructor and returned as is by
	 * getEffectEntities.
	 */
	private List<SvSoundEffectEntity> effectEntities;
	/**
	 * Reverb options whose isSelect flags updateReverbSelection rewrites from the session's first
	 * effect parameter.
	 */
	private List<SvSoundReverbEntity> reverbEntities;
	private SoundEffectContract.SoundEffectListener callback;

	private RecordSession session;
	/**
	 * Result of session.clone() taken in restoreState before any edit; saveSession hands this, not
	 * the live session, to the manager. If cloning throws, it keeps its previous value, which is
	 * null on the first call.
	 */
	private RecordSession originalSession;

	private WeakHandler handler;

	private Subscription progressSubscription;

	private SoundEffectContract.SoundEffectView view;
	private SvEditPlayView playerView;
	private SparseArray<SelectableItem> itemMap;

	/**
	 * Type of the effect being added, or -1 when none; logged with the long-press event before
	 * being reset.
	 */
	private int currentEffectType = -1;
	/**
	 * True from addEffect until releaseEffectItem or playback completion closes the open effect;
	 * while true, node messages are not scheduled and the timer extends the effect.
	 */
	private boolean addingEffect;
	/**
	 * Set by addEffect, removeEffect and setReverbType; nothing in this class clears it.
	 */
	private boolean effectChanged; // effect is changed

	public SvSoundEffectController(Context context, Bundle state) {
		// Message 0 carries an EffectNode scheduled by startEffects; the callback only logs the
		// value of session.checkAEType for it and returns false.
		handler = new WeakHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						FxLogger.log("SvSoundEffectController", "handleMessage: curAE=");
						RecordSession.EffectNode node = (RecordSession.EffectNode) msg.obj;
						if (node != null) {
							FxLogger.log("SvSoundEffectController", "handleMessage: curAE=" + session.checkAEType(node));
						}
						break;
				}
				return false;
			}
		});
		// Order matters here: the entity lists must exist before restoreState, and restoreState
		// must run before attachView or attachCallback, which both read session.
		itemMap = new SparseArray<>();
		initEffectEntities();
		initReverbEntities();
		restoreState(state);
	}

	private void initEffectEntities() {
		effectEntities = new ArrayList<>();
		effectEntities.add(new SvSoundEffectEntity(R.drawable.rz, "魔兽", 3, R.color.qn));
		effectEntities.add(new SvSoundEffectEntity(R.drawable.s0, "小黄人", 2, R.color.qo));
		effectEntities.add(new SvSoundEffectEntity(R.drawable.ry, "留声机", 1, R.color.ql));
	}

	private void initReverbEntities() {
		reverbEntities = new ArrayList<>();
		reverbEntities.add(new SvSoundReverbEntity(R.drawable.s5, "无", -1));
		reverbEntities.add(new SvSoundReverbEntity(R.drawable.qz, "录音棚", 5));
		reverbEntities.add(new SvSoundReverbEntity(R.drawable.qy, "KTV", 6));
		reverbEntities.add(new SvSoundReverbEntity(R.drawable.r0, "小剧场", 7));
		reverbEntities.add(new SvSoundReverbEntity(R.drawable.r1, "演唱会", 8));
	}

	/**
	 * add a selectable item to the item map
	 *
	 * @param item
	 */
	@Override
	public void addItem(SoundEffectContract.SoundEffectPresenter item) {
		if (item != null) {
			// Keyed by item id, so a second presenter with the same id replaces the first.
			itemMap.put(item.getItemId(), item);
		}
	}

	@Override
	public void selectItem(int itemId) {
		SelectableItem selectedItem = null;
		int size = itemMap.size();
		// Deselects every item that does not match and remembers the match; if no id matches,
		// nothing stays selected.
		for (int i = 0; i < size; i++) {
			SelectableItem item = itemMap.valueAt(i);
			if (itemId == item.getItemId()) {
				selectedItem = item;
				continue;
			}
			item.setSelected(false);
		}
		if (selectedItem != null) {
			selectedItem.setSelected(true);
		}
	}

	@Override
	public void restoreState(Bundle state) {
		// The Bundle argument is not read; state always comes from the manager's session for
		// source 5.
		RecordSession session = RecordSessionManager.getInstance().getSessionForSource(5);
		try {
			originalSession = (RecordSession) session.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// A session with music but no DJ entity gets one built from its audio path, beats, chords
		// and tonality.
		if (session.hasMusic()) {
			if (session.getDJEntity() == null) {
				AudioDJEntity entity = new AudioDJEntity();
				entity.createMusicInfo(session.getAudioPath(), session.getAudioDbeats(), session.getAudioChords(),
						session.getAudioTonality());
				session.setDJEntity(entity);
			}
		}
		session.setSrc(5);
		this.session = session;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	/**
	 * Clears items, stops the player, drops all pending handler messages, then detaches the player
	 * listeners; playerView is used directly, so attachView must have run.
	 */
	public void release() {
		if (itemMap != null) {
			itemMap.clear();
		}
		playerView.stop();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		unbindPlayerListeners();
	}

	public void onResume() {
		FxLogger.log("SvSoundEffectController", "onResume: ");
		session.setSrc(5);
		// Auto-save runs while the screen is resumed; onPause stops it after pausing playback.
		RecordSessionManager.getInstance().startAutoSave();
	}

	public void onPause() {
		pausePlay();
		RecordSessionManager.getInstance().stopAutoSave();
	}

	@Override
	public void startPlay() {
		// Rewinds only when the position equals the video duration exactly, so a finished clip
		// replays from 0.
		if (playerView.getCurrentPosition() == session.getVideoDuration()) {
			playerView.seekTo(0);
		}
		startProgressTimer();

		FxLogger.log("SvSoundEffectController", "startPlay: isAddingEffect=" + addingEffect);
		// While adding, node messages are skipped because the timer is stretching the open effect
		// live.
		if (!addingEffect) {
			startEffects();
		}
		if (playerView != null) {
			playerView.start();
		}
		if (view != null) {
			view.setPlaying(true);
			view.setCoverVisible(false);
		}
	}

	@Override
	public void pausePlay() {
		if (playerView != null) {
			playerView.pause();
		}
		if (view != null) {
			view.setPlaying(false);
		}
		// Stops the timer and drops scheduled node messages, so nothing fires while paused.
		stopProgressTimer();
		stopEffects();
	}

	/**
	 * start the added effects
	 */
	private void startEffects() {
		// Clearing first keeps a reschedule after a seek from queuing each node twice.
		stopEffects();
		long curPos = playerView.getCurrentPosition();
		for (RecordSession.EffectNode effect : session.getAENodes()) {
			// Delay is node start minus current position: a node at 3000 ms with the player at
			// 1200 ms fires after 1800 ms; a node at 500 ms gives -700, which is clamped to 0, so
			// it fires at once.
			int delayMills = (int) (effect.getStartTime() - curPos);
			FxLogger.log("SvSoundEffectController", "startAE: delta=" + delayMills);
			Message message = handler.obtainMessage(0, effect);
			handler.sendMessageDelayed(message, delayMills < 0 ? 0L : delayMills);
		}
	}

	private void stopEffects() {
		handler.removeMessages(0);
		FxLogger.log("SvSoundEffectController", "pauseAE: ");
	}

	private boolean isPlaying() {
		return playerView != null && playerView.isPlaying();
	}

	@Override
	public void attachView(SoundEffectContract.SoundEffectView view) {
		this.view = view;
		playerView = (SvEditPlayView) view.getPlayerView();
		bindPlayerListeners();
		SoundEffectHelper.getInstance().addAccompanyBackground(playerView, session);
		// The returned value is discarded.
		session.getFilterData();
		playerView.setDataSource(session.getMergePath());
	}

	@Override
	public void attachCallback(SoundEffectContract.SoundEffectListener callback) {
		this.callback = callback;

		// Reverb selection is refreshed whenever a callback is attached.
		updateReverbSelection();
	}

	private void updateReverbSelection() {
		ArrayList<EffectParam> effectParams = session.getAEParams();
		if (CollectionUtils.isEmpty(effectParams)) {
			// default to the KTV reverb
			for (SvSoundReverbEntity entity : reverbEntities) {
				entity.isSelect = entity.mEffectType == 6 ? true : false;
			}
			return;
		}
		// Otherwise the first parameter's type picks the reverb; if it matches no entity, for
		// example voice type 3, every option ends up unselected.
		final int effectType = effectParams.get(0).getmEffectType();
		for (SvSoundReverbEntity entity : reverbEntities) {
			entity.isSelect = entity.mEffectType == effectType;
		}
	}

	@Override
	public List<SvSoundEffectEntity> getEffectEntities() {
		return effectEntities;
	}

	@Override
	public List<SvSoundReverbEntity> getReverbEntities() {
		return reverbEntities;
	}

	@Override
	public List<EffectParam> getEffectParams() {
		return session.getAEParams();
	}

	/**
	 * remove the last effect
	 */
	@Override
	public void removeEffect() {
		FxLogger.log("SvSoundEffectController", "removeEffect");
		effectChanged = true;
		// get the last effect
		EffectParam effectParam = session.getCurrentAE();
		if (effectParam != null) {
			FxLogger.log("SvSoundEffectController", "getCurrentAE end time : " + effectParam.getmEndTime());
			session.removeAE(effectParam);
			// After removal the playhead moves to the end of the new last effect, or to 0 if that
			// effect is a reverb or none remain. Example: with A at 0–2000 and B at 2000–3500,
			// removing B seeks to 2000 and makes A's type current.
			EffectParam rmEffect = session.getCurrentAE();
			if (rmEffect != null) {
				if (rmEffect.isReverbMode()) {
					playerView.seekTo(0);
				} else {
					FxLogger.log("SvSoundEffectController", "after remove end time : " + rmEffect.getmEndTime());
					playerView.seekTo(rmEffect.getmEndTime());
				}
				this.currentEffectType = rmEffect.getmEffectType();
			} else {
				FxLogger.log("SvSoundEffectController", "after remove effect is empty. seek to 0");
				playerView.seekTo(0);
				this.currentEffectType = -1;
			}
		}
	}

	@Override
	public void releaseEffectItem() {
		FxLogger.log("SvSoundEffectController", "onEffectItemReleased");
		// Ignores a release that follows no addEffect, or one that comes after completion has
		// already closed the effect.
		if (!addingEffect) // not added a effect!
			return;
		addingEffect = false;
		pausePlay();
		EventLogger.logEvent("dk_recorder_sound_effects_longpress", "" + currentEffectType);
		currentEffectType = -1;
		// The current position becomes the effect's end time, and the effect is stored as a node.
		long curMills = playerView.getCurrentPosition();

		// update end time of the current effect
		updateCurrentEffect(curMills, true);

		updateProgress(curMills);
		view.setControlsEnabled(true);
	}

	/**
	 * start playing new effect
	 *
	 * @param effectType
	 */
	@Override
	public void addEffect(int effectType) {
		currentEffectType = effectType;
		addingEffect = true;
		effectChanged = true;
		// Controls stay disabled until the effect is released or playback completes.
		view.setControlsEnabled(false);

		int curPlayMills = playerView.getCurrentPosition();
		// Start and end both equal the current position; pressing at 4200 ms adds a 4200–4200
		// effect that the timer then lengthens.
		EffectParam effectParam = new EffectParam(currentEffectType, curPlayMills, curPlayMills);
		session.addAE(effectParam);
		// startPlay sees addingEffect set, so it starts the timer but schedules no node messages.
		startPlay();
	}

	@Override
	public boolean isAddingEffect() {
		return addingEffect;
	}

	@Override
	public boolean hasEditableEffect() {
		// True only when the session has effects and the last one is not in reverb mode.
		return session.hasAE() && !session.getCurrentAE().isReverbMode();
	}

	public void stopPlayback() {
		pausePlay();
		RecordSessionManager.getInstance().startAutoSave();
	}

	public void saveSession() {
		// Persists originalSession and resumes auto-save.
		RecordSessionManager.getInstance().updateSession(originalSession);
		RecordSessionManager.getInstance().startAutoSave();
	}

	public boolean isEffectChanged() {
		return effectChanged;
	}

	@Override
	public void setReverbType(int type, boolean startPlay) {
		RecordSession session = this.session;
		if (session == null) {
			return;
		}
		effectChanged = true;
		ArrayList<EffectParam> aeParams = session.getAEParams();
		// Only a reverb-mode first parameter takes the new type; with no parameters nothing
		// changes and playback is not started.
		if (!CollectionUtils.isEmpty(aeParams)) {
			EffectParam param = aeParams.get(0);
			if (param.isReverbMode()) {
				param.setmEffectType(type);
			}
			if (startPlay) {
				startPlay();
			}
		}
	}

	private void bindPlayerListeners() {
		if (playerView != null) {
			// On prepare, the view gets the duration and position, controls are enabled, and the
			// player rewinds to 0.
			playerView.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(EditPlayer player) {
					FxLogger.log("SvSoundEffectController", "onPrepared: " + playerView.getCurrentPosition() + ",total=" + session.getVideoDuration());
					if (view != null) {
						view.setDuration(session.getVideoDuration());
						view.setProgress(playerView.getCurrentPosition());
						view.setControlsEnabled(true);
					}
					playerView.seekTo(0);
				}
			});
			playerView.setOnRenderStartListener(new OnRenderStartListener() {
				@Override
				public void onRenderStart(EditPlayer player) {
					FxLogger.log("SvSoundEffectController", "onRendered: ");
					if (view != null) {
						view.setCoverVisible(false);
					}
				}
			});
			playerView.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(EditPlayer player) {
					FxLogger.log("SvSoundEffectController",
							"onCompletion: isplay=" + isPlaying() + ",isAddingEffect=" + addingEffect + ",getPlayDurationMs=" + playerView.getCurrentPosition());
					// Reaching the end while adding closes the effect at the video duration; a
					// later release is then ignored.
					if (addingEffect) {
						updateCurrentEffect(session.getVideoDuration(), true);
						addingEffect = false;
						EventLogger.logEvent("dk_recorder_sound_effects_longpress", "" + currentEffectType);
						currentEffectType = -1;
						if (view != null) {
							view.setControlsEnabled(true);
						}
					}
					// After completion the timeline shows the full duration and the player rewinds
					// to 0.
					updateProgress(session.getVideoDuration());
					playerView.seekTo(0);
				}
			});
			playerView.setOnSeekCompleteListener(new OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(EditPlayer player) {
					FxLogger.log("SvSoundEffectController", "OnSeekCompletion: ");
					view.setProgress(playerView.getCurrentPosition());
					view.notifySeekDone();
					// After a seek during normal playback, node messages are rescheduled from the
					// new position; when adding or not playing, pausePlay stops the player, the
					// timer and the messages.
					if (!addingEffect && isPlaying()) {
						startEffects();
					} else {
						pausePlay();
					}
				}
			});
		}
	}

	/**
	 * Passing null detaches each listener set in bindPlayerListeners.
	 */
	private void unbindPlayerListeners() {
		playerView.setOnPreparedListener(null);
		playerView.setOnRenderStartListener(null);
		playerView.setOnCompletionListener(null);
		playerView.setOnSeekCompleteListener(null);
	}

	@Override
	public void onStartTrackingTouch(SeekBar view) {
		// Seeks to the bar's position when a drag starts; progress changes and the end of the
		// touch are ignored.
		playerView.seekTo(view.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar view, int progress, boolean byUser) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar view) {

	}

	/**
	 * start the timer of progress
	 */
	private void startProgressTimer() {
		stopProgressTimer();
		// Observable.interval ticks every 60 ms on RxJava's computation scheduler, and ticks are
		// dropped when the subscriber falls behind.
		progressSubscription = Observable.interval(60L, TimeUnit.MILLISECONDS).onBackpressureDrop()
				.map(new Func1<Long, Integer>() {
					@Override
					public Integer call(Long time) {
						FxLogger.log("SvSoundEffectController", "call: time=" + time);
						// This mapped value is not used; the subscriber reads the position again
						// on the main thread.
						return playerView.getCurrentPosition();
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						Integer progress = playerView.getCurrentPosition();
						FxLogger.log("SvSoundEffectController", "call: getProgress=" + progress);

						// While adding and playing, each tick moves the open effect's end to the
						// current position without storing a node.
						if (isPlaying() && addingEffect) {
							updateCurrentEffect(progress, false);
						}
						updateProgress(progress);
					}
				}, new SimpleErrorAction());
	}

	/**
	 * stop the timer of progress
	 */
	private void stopProgressTimer() {
		// Runs before each new timer starts, so only one subscription is active at a time.
		if (progressSubscription != null) {
			progressSubscription.unsubscribe();
			progressSubscription = null;
		}
	}

	/**
	 * increase duration of current effect
	 *
	 * @param curMills
	 * @param lastNode true to also add the effect as a node
	 */
	private void updateCurrentEffect(long curMills, boolean lastNode) {
		if (playerView != null) {
			int curPlayMills = (int) curMills;
			// Does nothing when there is no current effect or no player view; with lastNode true
			// it also stores the effect through addAENode.
			EffectParam effectParam = session.getCurrentAE();
			if (effectParam != null) {
				effectParam.setmEndTime(curPlayMills);
				if (lastNode) {
					session.addAENode(effectParam);
				}
			}
		}
	}

	/**
	 * update progress of timeline
	 *
	 * @param progress
	 */
	private void updateProgress(long progress) {
		// Pushes the position to the view and signals seek done, so the timeline updates without a
		// real seek.
		if (view != null) {
			view.setProgress(progress);
			view.notifySeekDone();
		}
	}

}
