/*
 * Fixed set of main bottom tabs. Each tab holds a position index, an icon resource, a name
 * resource and the fragment class to show. The setters change the enum constants themselves, so
 * any change is seen by every user of that constant for the life of the process.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;

public enum  MainTab {

    /**
     * Every constant passes -1 as its icon resource.
     */
    PLAYER(0, -1, R.string.a29, HomePageFragment.class),
    CATEGORY(1, -1, R.string.ir, MainCategoryFragment.class),
    /**
     * This entry has -1 for its index, icon and name, and a null class, so callers of getTabClass
     * must handle null.
     */
    OPENRECORD(-1, -1, -1, null),
    /**
     * MINE uses index 3, and no constant here uses index 2.
     */
    MINE(3, -1, R.string.it, SVMineHomeNestScrollFragment.class);

    private int index;
    private int resIcon;
    private int resName;
    private Class<?> clz;

    private MainTab(final int index, final int resIcon, final int resName, final Class<?> clz) {
        this.index = index;
        this.resIcon = resIcon;
        this.resName = resName;
        this.clz = clz;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getResourceIcon() {
        return resIcon;
    }

    public int getResourceName() {
        return resName;
    }

    public void setResourceName(int resName) {
        this.resName = resName;
    }

    public Class<?> getTabClass() {
        return clz;
    }

    public void setTabClass(Class<?> clz) {
        this.clz = clz;
    }
}
