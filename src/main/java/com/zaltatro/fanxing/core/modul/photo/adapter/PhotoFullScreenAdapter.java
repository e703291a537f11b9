/*
 * Pages through photos in a ViewPager, building a new PhotoFullScreenFragment from each photo's
 * url and urlThumb. setPhotos keeps the caller's list reference and refreshes the pager.
 * getItemPosition returns POSITION_NONE, so every page is rebuilt on each refresh instead of
 * keeping fragments that may show old data.
 */
package com.zaltatro.fanxing.core.modul.photo.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoFullScreenFragment;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;

import java.util.List;

public class PhotoFullScreenAdapter extends FragmentStatePagerAdapter {
    private List<PhotoInfo> photos;

    public PhotoFullScreenAdapter(BaseActivity context) {
        super(context.getSupportFragmentManager());
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (photos != null)
            return photos.size();
        else
            return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so photos is non-null whenever this
        // runs.
        PhotoInfo photo = photos.get(position);
        return PhotoFullScreenFragment.newInstance(photo.url, photo.urlThumb);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
