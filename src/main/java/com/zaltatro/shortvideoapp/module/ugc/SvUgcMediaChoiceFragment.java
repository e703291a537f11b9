/*
 * Screen for picking UGC media: on creation it builds a MediaLoader bound to the host activity,
 * registers it as a fragment delegate, and gives it together with the fragment arguments to a
 * presenter, which is asked to load media whenever the fragment is shown.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.ugc.delegate.MediaLoader;
import com.zaltatro.shortvideoapp.module.ugc.presenter.MediaChoicePresenter;
import com.zaltatro.shortvideoapp.module.ugc.presenter.contract.MediaChoiceContract;

/**
 * description: ugc媒体选取页面~~
 */
public class SvUgcMediaChoiceFragment extends DelegateFragment {
    private MediaLoader mediaLoader;
    private MediaChoiceContract presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader must exist and be registered before the presenter is built, because the
        // presenter is handed this same instance.
        mediaLoader = new MediaLoader(getActivity());
        addDelegate(mediaLoader);
        presenter = new MediaChoicePresenter(mediaLoader, getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_ugc_media_choice_fragment, container, false);
    }

    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();
        // This runs on every show, not only the first, so loading repeats each time the fragment
        // becomes visible.
        presenter.loadMedia(false);
    }
}
