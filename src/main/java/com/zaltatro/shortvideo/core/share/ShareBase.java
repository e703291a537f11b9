/*
 * Receives Activity results for a share manager through a headless support Fragment. The
 * constructor adds a ResultFragment to a FragmentActivity and makes itself the fragment's
 * listener. ResultFragment.onActivityResult then hands every result on to
 * ShareManager.onActivityResult. Subclasses supply the ShareManager methods.
 */
package com.zaltatro.shortvideo.core.share;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 通过一个空Fragment接收onActivityResult回调
 */
public abstract class ShareBase implements ShareManager {

	// 用于接收回调
	public static class ResultFragment extends Fragment {

		/**
		 * Set by the ShareBase constructor; while it is null, results are dropped.
		 */
		private ShareManager listener;

		public void setListener(ShareManager listener) {
			this.listener = listener;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (listener != null) {
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Only a FragmentActivity gets a result fragment; for any other Activity onActivityResult is
	 * never triggered by this class.
	 */
	public ShareBase(Activity activity) {
		// Any other Activity has no support FragmentManager, so no fragment is added and results
		// never reach this object.
		if (activity instanceof FragmentActivity) {
			FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

			ResultFragment resultFragment = new ResultFragment();
			resultFragment.setListener(this);
			// commit() runs asynchronously, so the fragment is attached only after the transaction
			// executes.
			fragmentManager.beginTransaction().add(resultFragment, "share_empty_fragment").commit();
		}
	}
}
