/*
 * Shows one of two costar panels for a multi-show recording, chosen from the clip count carried in
 * the fragment's arguments. createArguments packs the data together with a mode; onCreate reads
 * them back and adds the matching panel as a delegate.
 */
package com.zaltatro.shortvideoapp.module.multishow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.multishow.costar.CostarListPanel;
import com.zaltatro.shortvideoapp.module.multishow.costar.CostarPanel;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;

public class SVMultiShowStartFragment extends DelegateFragment {
    public static final String KEY_MODE = "SVMultiShowStartFragment:mode";
    public static final String KEY_ENTITIES = "SVMultiShowStartFragment:key_quartic_entities";

    private int mode;

    private SVMultiShowData data;

    public SVMultiShowStartFragment() {
    }

    public static Bundle createArguments(SVMultiShowData parcelable) {
        int mode;
        // Null data or at most two clips selects mode 1 (CostarPanel); three or more select mode 2
        // (CostarListPanel).
        if (parcelable == null || parcelable.getMultiShowVideoSize() <= 2) {
            mode = 1;
        } else {
            mode = 2;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ENTITIES, parcelable);
        bundle.putInt(KEY_MODE, mode);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be loaded first, because lazyInit picks the panel from mode and passes
        // data to it.
        loadArguments(getArguments());
        lazyInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.k0, container, false);
    }

    private void loadArguments(Bundle bundle) {
        if (bundle != null) {
            // A bundle without a mode falls back to 1; with no bundle at all, mode stays 0 and
            // lazyInit adds no panel.
            mode = bundle.getInt(KEY_MODE, 1);
            data = bundle.getParcelable(KEY_ENTITIES);
        }
    }

    private void lazyInit() {
        BasePresenter delegate = null;
        switch (mode) {
            case 1:
                delegate = new CostarPanel(getActivity(), data);
                break;
            case 2:
                delegate = new CostarListPanel(getActivity(), data);
                break;
            default:
                break;
        }
        // Only a recognized mode adds a delegate; any other value leaves the fragment with just
        // its layout.
        if (delegate != null) {
            ensureDelegate();
            addDelegate(delegate);
        }
    }

    @Override
    protected boolean needsListDelegate() {
        return true;
    }
}
