package com.zaltatro.shortvideoapp.module.effect.sound.control;

import com.zaltatro.shortvideo.common.frame.FrameView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundEffectEntity;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundReverbEntity;

import java.util.List;

/**
 * Sound effect : contract, the view, presenter, controller ...
 */
public interface SoundEffectContract {

	/**
	 * callback attached to the controller
	 */
	interface SoundEffectListener {
	}

	/**
	 * interface define basic operation of the view
	 */
	interface SoundEffectView {

		/**
		 * get player view
		 */
		EditPlayerView getPlayerView();

		/**
		 * While an effect is being added the controls stay disabled; they come back on release or
		 * once the player is prepared.
		 */
		void setControlsEnabled(boolean enabled);

		void notifySeekDone();

		void setProgress(long progress);

		void setPlaying(boolean playing);

		void setCoverVisible(boolean visible);

		void setDuration(long duration);
	}

	/**
	 * interface for presenter
	 */
	interface SoundEffectPresenter extends FrameView<SoundEffectController>, SelectableItem {

		boolean isFinishing();

		void attachCallback(SoundEffectController callback);
	}

	/**
	 * Controller for the sound effect screen; attachView must come before playback or effect
	 * calls, since those use the player taken from the view.
	 */
	interface SoundEffectController extends StateRestorable, EffectItemListener, ItemSelectListener {

		/**
		 * attach a view to this controller, this is must operation before other operations
		 *
		 * @param view
		 */
		void attachView(SoundEffectView view);

		/**
		 * The callback is stored, and attaching it also syncs the reverb selection with the
		 * session.
		 */
		void attachCallback(SoundEffectListener callback);

		void addItem(SoundEffectPresenter presenter);

		/**
		 * play the exits effect
		 */
		void startPlay();

		/**
		 * pause the effect
		 */
		void pausePlay();

		boolean isAddingEffect();

		List<SvSoundEffectEntity> getEffectEntities();

		List<SvSoundReverbEntity> getReverbEntities();

		List<EffectParam> getEffectParams();

		boolean hasEditableEffect();

		/**
		 * Only changes the first session effect when that one is in reverb mode.
		 */
		void setReverbType(int reverbType, boolean play);
	}
}
