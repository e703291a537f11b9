/*
 * Builds the fixed lists of page and tab descriptors that the home screens turn into fragments.
 * Each entry pairs a numeric id with a fragment class, and bar tabs also get a title string, icon,
 * theme id and an optional red-dot key. Each getter makes a new list and new entries, so callers
 * may change what they receive without affecting later calls. getHomeTabs reads a remote config
 * switch at call time to pick the tab for the fourth slot. findClassifyById and removeTabById then
 * work on such lists by id, and removal returns a copy instead of editing the caller's list.
 */
package com.zaltatro.shortvideoapp.module.homepage.home;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioHotListFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioNewestListFragment;
import com.zaltatro.shortvideoapp.module.homepage.category.TopicCategoryFragment;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.fragments.HomeTabFragment;
import com.zaltatro.shortvideoapp.module.homepage.home.fragments.HomeTabFragment2;
import com.zaltatro.shortvideoapp.module.homepage.home.fragments.PlayerTabFragment;
import com.zaltatro.shortvideoapp.module.homepage.home.fragments.RecommendFragment;
import com.zaltatro.shortvideoapp.module.homepage.task.question.fragment.QuestionTaskFragment;
import com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.StudyCenterFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgHomeFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFactory {
    /**
     * Two pages: id 1 is HomeTabFragment and id 2 is the mine page, whose arguments use mode 2.
     */
    public static List<FragClassifyEntity> getHomeClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();

        FragClassifyEntity recommend = new FragClassifyEntity();
        recommend.setId(1);
        recommend.setFragClass(HomeTabFragment.class);
        list.add(recommend);

        FragClassifyEntity mine = new FragClassifyEntity();
        mine.setId(2);
        mine.setFragClass(SVMineHomeNestScrollFragment.class);
        // The bundle captures the user id current at the time of the call, so a list built before
        // a login keeps the earlier value.
        mine.setBundle(SVMineHomeNestScrollFragment.createArguments(LoginSession.getUserId(), 2));
        list.add(mine);

        return list;
    }

    /**
     * Hot list as id 11 and newest list as id 12, in that order.
     */
    public static List<FragClassifyEntity> getAudioClassifies(){
        List<FragClassifyEntity> list = new ArrayList<>();
        FragClassifyEntity audioHot = new FragClassifyEntity();
        audioHot.setId(11);
        audioHot.setFragClass(AudioHotListFragment.class);
        list.add(audioHot);
        FragClassifyEntity audioNewest = new FragClassifyEntity();
        audioNewest.setId(12);
        audioNewest.setFragClass(AudioNewestListFragment.class);
        list.add(audioNewest);
        return list;
    }

    /**
     * Ids only need to be unique within one list: 12 is also the newest-audio id in
     * getAudioClassifies.
     */
    public static List<FragClassifyEntity> getSinglePlayerClassifies() {
        List<FragClassifyEntity> list = new ArrayList<>();

        FragClassifyEntity recommend = new FragClassifyEntity();
        // Writes the flag into the bundle the entity already holds, since setBundle is never
        // called for this entry.
        recommend.getBundle().putBoolean("is_single_player", true);
        recommend.setId(12);
        recommend.setFragClass(RecommendFragment.class);
        list.add(recommend);

        FragClassifyEntity mine = new FragClassifyEntity();
        mine.setId(14);
        mine.setFragClass(SVMineHomeNestScrollFragment.class);
        // Unlike getHomeClassifies, this mine entry gets no user arguments here.
        list.add(mine);

        return list;
    }

    /**
     * Returns five tabs in bar order: school, topic category, home, then question or message, then
     * mine. The first two both use id 4, so findClassifyById(list, 4) returns the school tab, and
     * removeTabById(list, 4) drops only the school tab. No entry uses id 5, so removing id 5
     * returns an equal copy.
     */
    public static List<FragTabClassifyEntity> getHomeTabs() {
        List<FragTabClassifyEntity> list = new ArrayList<>();

        FragTabClassifyEntity school = new FragTabClassifyEntity();
        school.setId(4);
        school.setFragTabNameResId(R.string.l7);
        school.setThemeId(2);
        school.setComposeDrawableResId(R.drawable.mz);
        school.setFragClass(StudyCenterFragment.class);
        list.add(school);

        FragTabClassifyEntity topicCategory = new FragTabClassifyEntity();
        topicCategory.setId(4);
        topicCategory.setFragTabNameResId(R.string.ir);
        topicCategory.setThemeId(2);
        topicCategory.setComposeDrawableResId(R.drawable.mv);
        topicCategory.setFragClass(TopicCategoryFragment.class);
        list.add(topicCategory);

        FragTabClassifyEntity home = new FragTabClassifyEntity();
        home.setId(3);
        home.setFragTabNameResId(R.string.a29);
        home.setComposeDrawableResId(R.drawable.n0);
        home.setThemeId(1);
        home.setFragClass(HomeTabFragment2.class);
        list.add(home);

        // Boolean.parseBoolean is true only for the text "true", ignoring case. A null, missing or
        // other value selects the message tab, and both branches use id 6, so code that works by
        // id treats the slot the same either way.
        if(Boolean.parseBoolean(FxConfigManager.getInstance().getString(ConfigKeys.firstTaskSwitch))){
            FragTabClassifyEntity question = new FragTabClassifyEntity();
            question.setId(6);
            question.setFragTabNameResId(R.string.l9);
            question.setComposeDrawableResId(R.drawable.n1);
            question.setThemeId(2);
            question.setFragClass(QuestionTaskFragment.class);
            list.add(question);

        }else {
            FragTabClassifyEntity msg = new FragTabClassifyEntity();
            msg.setId(6);
            msg.setFragTabNameResId(R.string.a28);
            msg.setComposeDrawableResId(R.drawable.mx);
            msg.setThemeId(2);
            msg.setFragClass(SVMsgHomeFragment.class);
            // The key that links this tab to the message-center red dot.
            msg.setRedPointConfig("message_center");
            list.add(msg);

        }

        FragTabClassifyEntity mine = new FragTabClassifyEntity();
        mine.setId(7);
        mine.setFragTabNameResId(R.string.it);
        mine.setComposeDrawableResId(R.drawable.mw);
        mine.setThemeId(2);
        mine.setFragClass(SVMineHomeNestScrollFragment.class);
        list.add(mine);
        
        return list;
    }

    /**
     * Follow (id 8, with the "sv_focus" red dot) comes before recommend (id 9), and both use theme
     * 3.
     */
    public static List<FragTabClassifyEntity> getSecondaryTabs() {
        List<FragTabClassifyEntity> list = new ArrayList<>();
        FragTabClassifyEntity follow = new FragTabClassifyEntity();
        follow.setId(8);
        follow.setFragTabNameResId(R.string.a26);
        follow.setThemeId(3);
        follow.setRedPointConfig("sv_focus");
        follow.setFragClass(PlayerTabFragment.class);
        list.add(follow);

        FragTabClassifyEntity recommend = new FragTabClassifyEntity();
        recommend.setId(9);
        recommend.setFragTabNameResId(R.string.a2_);
        recommend.setThemeId(3);
        recommend.setFragClass(RecommendFragment.class);
        list.add(recommend);
        return list;
    }

    /**
     * Linear scan that returns the first match, skips null elements and returns null when no entry
     * has the id. The wildcard type lets it take lists of FragTabClassifyEntity too.
     */
    public static FragClassifyEntity findClassifyById(List<? extends FragClassifyEntity> classifies, int id) {
        for (FragClassifyEntity entity : classifies) {
            if (entity != null && entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }
    /**
     * A null list gives null. Otherwise the list is copied and only the first entry with the id is
     * removed, so the input is never changed. For example, ids [4, 4, 3, 6, 7] with id 4 give [4,
     * 3, 6, 7], where the remaining 4 is the topic tab. Elements must be non-null up to the first
     * match, because getId is called on each one.
     */
    public static List<FragTabClassifyEntity> removeTabById(List<FragTabClassifyEntity> classifies, int id){
        if (classifies == null) return null;
        List<FragTabClassifyEntity> delTabClassifyEntities = new ArrayList<>();
        delTabClassifyEntities.addAll(classifies);
        for (int i = 0; i < delTabClassifyEntities.size(); i++){
            FragTabClassifyEntity entity = delTabClassifyEntities.get(i);
            if(entity.getId() == id){
                delTabClassifyEntities.remove(i);
                break;
            }
        }
        return delTabClassifyEntities;
    }

}
