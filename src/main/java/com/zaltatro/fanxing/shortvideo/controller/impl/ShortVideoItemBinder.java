/*
 * Fills a short-video list cell from an OpusInfo: play and like counts, author,
 * keyword-highlighted title, avatar and animated cover. bindSearchItem first runs the same
 * binding, then replaces the title and author name with copies colored at the character ranges
 * listed in the search result.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchSvEntity;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class ShortVideoItemBinder {
    public static void bindItem(int position, String keyword, ShortVideoItemView view, OpusInfo opusInfo, String source) {
        if (opusInfo == null) {
            return;
        }
        if (view == null) {
            return;
        }
        view.getDistanceTv().setVisibility(View.GONE);
        // parseBoolean is true only for the text true in any letter case, so a missing or
        // different value hides both counts.
        boolean pvShow = Boolean.parseBoolean(FxConfigManager.getInstance().getString(ConfigKeys.watchCountSwitch));
        view.getLikeNumsTv().setVisibility(pvShow ? View.VISIBLE : View.GONE);
        view.getPlayNumsTv().setVisibility(pvShow ? View.VISIBLE : View.GONE);
        view.getAuthorAvatarIv().setVisibility(View.VISIBLE);
        view.getAuthorNameTv().setVisibility(View.VISIBLE);

        view.getLikeNumsTv().setText(StringUtils2.formatCount(opusInfo.likes));
        view.getPlayNumsTv().setText(StringUtils2.formatCount(opusInfo.views));
        view.getAuthorNameTv().setText(opusInfo.nick_name);

        final int color = view.getResources().getColor(R.color.sa);
        CharSequence title = StringUtils2.highlight(opusInfo.title, keyword, color);
        view.getTitleTv().setText(title);

        AvatarLoader.loadAvatarWithFallback(view.getAuthorAvatarIv(), opusInfo.img, R.drawable.zk, R.drawable.zk, "45x45");

        String gif = opusInfo.getGif();
        SVFrescoImageView coverPhotoIv = view.getCoverPhotoIv();
        Object tag = view.getTag();
        // The view's tag records the cover already loaded, so rebinding a recycled view with the
        // same gif skips reloading; a null gif on a view whose tag is null still reloads on every
        // bind.
        if (tag == null || !tag.equals(gif)) {
            view.setTag(gif);
            view.loadWebp(gif, coverPhotoIv);
            view.setWebpPath(gif);
        }
    }

    public static void bindSearchItem(int position, ShortVideoItemView view, SearchSvEntity entity, String keyword) {

        if (entity == null) {
            return;
        }
        if (view == null) {
            return;
        }
        // The SearchSvEntity is passed in as the OpusInfo; its title and nick_name are overwritten
        // below whenever they are non-empty.
        bindItem(position, null, view, entity, keyword);
        final int color = view.getResources().getColor(R.color.sa);
        if (!TextUtils.isEmpty(entity.title)) {
            SpannableString spannedTitle = new SpannableString(entity.title);
            SearchSvEntity.PosInfo posInfo = null;
            // Takes the first non-null pos entry whose filed is title; if none matches, the title
            // is set as uncolored text.
            for (int i = 0; entity.pos != null && !entity.pos.isEmpty() && i < entity.pos.size(); i++) {
                if (entity.pos.get(i) == null || !entity.pos.get(i).filed.equals("title"))
                    continue;
                posInfo = entity.pos.get(i);
                break;
            }

            if (posInfo != null) {
                for (int i = 0; i < posInfo.pos.size(); i++) {
                    SearchSvEntity.PosEntity posEntity = posInfo.pos.get(i);
                    int end = posEntity.end;
                    // An end past the text is clamped to length and a start to length - 1; setSpan
                    // throws if start ends up greater than end.
                    if (end > spannedTitle.length()) {
                        end = spannedTitle.length();
                    }
                    int start = posEntity.start;
                    if (start > spannedTitle.length()) {
                        start = spannedTitle.length() - 1;
                    }
                    // Example: for title abc, a range 5 to 9 is clamped to 2 to 3, coloring only
                    // c.
                    spannedTitle.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            view.getTitleTv().setText(spannedTitle);
        }

        if (!TextUtils.isEmpty(entity.nick_name)) {
            SpannableString spannedName = new SpannableString(entity.nick_name);
            SearchSvEntity.PosInfo posInfo = null;
            // Uses the same lookup and clamping as the title, for the entry whose filed is
            // nick_name.
            for (int i = 0; entity.pos != null && !entity.pos.isEmpty() && i < entity.pos.size(); i++) {
                if (entity.pos.get(i) == null || !entity.pos.get(i).filed.equals("nick_name"))
                    continue;
                posInfo = entity.pos.get(i);
                break;
            }

            if (posInfo != null) {
                for (int i = 0; i < posInfo.pos.size(); i++) {
                    SearchSvEntity.PosEntity posEntity = posInfo.pos.get(i);
                    int end = posEntity.end;
                    if (end > spannedName.length()) {
                        end = spannedName.length();
                    }
                    int start = posEntity.start;
                    if (start > spannedName.length()) {
                        start = spannedName.length() - 1;
                    }
                    spannedName.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            view.getAuthorNameTv().setText(spannedName);
        }
    }
}
