/*
 * Shows one photo page of the full-screen pager: a thumbnail URL, if given, is loaded first as a
 * quick preview, and the full image then replaces it and hides the loading view. The fullLoaded
 * and thumbLoaded flags keep a thumbnail that arrives late from covering the full image. Taps on
 * the page go to the hosting PhotoFullScreenActivity, which toggles its bars.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;

public class PhotoFullScreenFragment extends BaseFragment {
	private String imageUrl;
	private String thumbUrl;
	/**
	 * Kept on the fragment rather than the view, so they survive the view being recreated while
	 * the fragment stays.
	 */
	boolean fullLoaded = false;
	boolean thumbLoaded = false;

	public static PhotoFullScreenFragment newInstance(String imageUrl, String thumbUrl) {
		PhotoFullScreenFragment fragment = new PhotoFullScreenFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", imageUrl);
		bundle.putString("thumb", thumbUrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			imageUrl = args.getString("url");
			thumbUrl = args.getString("thumb");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.h4, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ImageView imageView = (ImageView) view.findViewById(com.umeng.umzid.R.id.image);
		final View loadingView = view.findViewById(R.id.e9);
		// Page taps reach the activity's onClick, whose last branch toggles the bars.
		if (hostActivity instanceof PhotoFullScreenActivity)
			view.setOnClickListener((PhotoFullScreenActivity) hostActivity);
		// The thumbnail is skipped once the full image has arrived, for example when the view is
		// rebuilt later.
		if (!fullLoaded && !TextUtils.isEmpty(thumbUrl)) {
			getImageLoader().loadImage(thumbUrl, new EmptyImageLoadListener() {
				@Override
				public void onLoadingComplete(String url, View view, Bitmap bitmap) {
					thumbLoaded = true;
					// A thumbnail finishing after the full image must not replace it, and a
					// detached fragment's views are no longer shown.
					if (fullLoaded || isDetached())
						return;
					imageView.setImageBitmap(bitmap);
				}
			});
		}
		getImageLoader().loadImage(imageUrl, new EmptyImageLoadListener() {

			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap) {
				fullLoaded = true;
				// A detached fragment no longer shows its views, so the result is dropped; the
				// flag is still set first.
				if (isDetached()) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * No-op base listener so callers override only onLoadingComplete.
	 */
	class EmptyImageLoadListener implements ImageLoadListener {
		@Override
		public void onLoadingStarted(String url, View view) {
		}

		@Override
		public void onLoadingFailed(String url, View view, String reason) {
		}

		@Override
		public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		}
	}
}
